/*
 * Splits a source text into tokens, separated by whitespace: words, int and string literals and
 * symbols, the longest symbol first. A word that an extension knows becomes that extension's
 * keyword; func, return, continue, break, true and false have their own types; any other word is
 * a name. A character that starts no token becomes a one-character name, for the parser or the
 * interpreter to report. The list always ends with an end token at the text's length.
 */
package de.quanefen.muckefuk.lexer;

import de.quanefen.muckefuk.extension.StaticExtensions;

import java.util.List;

public class Lexer {
	private static final TToken[] KEYWORDS = {
		new TToken("func", 30), new TToken("return", 31), new TToken("continue", 32),
		new TToken("break", 33), new TToken("true", 34), new TToken("false", 35),
	};
	
	private static final TToken[] PUNCTUATION = {
		new TToken("(", 3), new TToken(")", 4), new TToken("{", 5), new TToken("}", 6), new TToken(";", 8),
	};
	
	public static void parse(CharSequence text, List<IToken> tokens) {
		LexerIterator it = new LexerIterator(text);
		while(it.skipWhitespace()) {
			tokens.add(nextToken(it));
		}
		tokens.add(new TToken(TToken.EOF.name, TToken.EOF.type, text.length()));
	}
	
	private static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}
	
	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
	
	private static IToken nextToken(LexerIterator it) {
		final int start = it.index();
		final char c = it.peek(0);
		int length = 1;
		
		if(Character.isLetter(c) || c == '_') {
			while(isWordChar(it.peek(length))) {
				length++;
			}
			return word(it.take(length), start);
		}
		
		if(isDigit(c)) {
			while(isDigit(it.peek(length))) {
				length++;
			}
			return new TInt(it.take(length), start);
		}
		
		if(c == '"') {
			while(length < it.remaining() && it.peek(length) != '"') {
				length++;
			}
			// Without a closing quote the quote starts no token.
			if(length < it.remaining()) {
				return new TString(it.take(length + 1), start);
			}
		}
		
		TToken symbol = longestSymbol(it, TToken.OPS, longestSymbol(it, PUNCTUATION, null));
		if(symbol != null) {
			return new TToken(it.take(symbol.name.length()), symbol.type, start);
		}
		return new TToken(it.take(1), 60, start);
	}
	
	private static TToken longestSymbol(LexerIterator it, TToken[] symbols, TToken best) {
		for(TToken t : symbols) {
			if(it.startsWith(t.name) && (best == null || t.name.length() > best.name.length())) {
				best = t;
			}
		}
		return best;
	}
	
	private static IToken word(String word, int start) {
		IToken keyword = StaticExtensions.findToken(word);
		if(keyword != null) {
			return new TToken(keyword.name(), keyword.type(), start);
		}
		for(TToken t : KEYWORDS) {
			if(t.name.equals(word)) {
				return new TToken(word, t.type, start);
			}
		}
		return new TToken(word, 60, start);
	}
}
