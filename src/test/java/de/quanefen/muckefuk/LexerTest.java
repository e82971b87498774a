package de.quanefen.muckefuk;

import static org.junit.Assert.assertEquals;

import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.Lexer;
import de.quanefen.muckefuk.lexer.TInt;
import de.quanefen.muckefuk.lexer.TString;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

/** The lexing rules that the parser's and the extensions' token types rest on. */
public class LexerTest {
	private static List<IToken> lex(String text) {
		List<IToken> tokens = new ArrayList<>();
		Lexer.parse(text, tokens);
		return tokens;
	}

	private static String show(String text) {
		return lex(text).stream().map(Object::toString).collect(Collectors.joining("|"));
	}

	@Test
	public void lexingRules() {
		// longest symbol first; => is = then >
		assertEquals("22 ==|10 =|26 >=|24 >|10 =|24 >|17 &&|19 |||23 !=|27 <=|25 <|7 :|11 .|2 ,|1 EOF",
				show("== = >= > => && || != <= < : . ,"));
		assertEquals("60 a|10 =|24 >|61 1|8 ;|1 EOF", show("a=>1;"));
		// keywords, extension keywords (id + 1, else id + 2) and names
		assertEquals("30 func|31 return|32 continue|33 break|34 true|35 false|513 if|514 else|2305 cfunc"
				+ "|60 in|60 self|60 global|60 new|60 _x1|1 EOF",
				show("func return continue break true false if else cfunc in self global new _x1"));
		assertEquals(512, lex("else").get(0).extension());
		assertEquals(0, lex("+").get(0).extension());
		// a character that starts no token, and an unclosed quote, become one-character names
		assertEquals("60 @|60 \"|60 a|1 EOF", show("@ \"a"));
	}

	@Test
	public void literalsAndIndexes() {
		List<IToken> t = lex("ab 42\n\"hi there\"(");
		assertEquals(42, ((TInt) t.get(1)).value);
		assertEquals("hi there", ((TString) t.get(2)).value);
		int[] index = {0, 3, 6, 16, 17};
		for (int i = 0; i < index.length; i++) {
			assertEquals(index[i], t.get(i).info().index);
		}
		assertEquals(1, t.get(4).type());
	}
}
