/*
 * The lexer's cursor over the characters of a source text. peek looks ahead of the cursor without
 * moving it and gives '\0' past the end; take cuts the next characters off as a String.
 */
package de.quanefen.muckefuk.lexer;

public class LexerIterator {
	private final CharSequence text;
	private int index = 0;
	
	public LexerIterator(CharSequence text) {
		this.text = text;
	}
	
	public int index() {
		return index;
	}
	
	public int remaining() {
		return text.length() - index;
	}
	
	public char peek(int drift) {
		return drift < remaining() ? text.charAt(index + drift) : '\0';
	}
	
	public boolean startsWith(String s) {
		return s.length() <= remaining() && s.contentEquals(text.subSequence(index, index + s.length()));
	}
	
	/**
	 * Moves past whitespace and tells whether any character is left.
	 */
	public boolean skipWhitespace() {
		while(remaining() > 0 && Character.isWhitespace(peek(0))) {
			index++;
		}
		return remaining() > 0;
	}
	
	public String take(int length) {
		String s = text.subSequence(index, index + length).toString();
		index += length;
		return s;
	}
}
