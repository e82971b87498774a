/*
 * A lexed token: its type number, its text and its own TokenInfo. extension() is the type with the
 * low 8 bits cleared, the id of the extension that owns a keyword, or 0 for every base token.
 */
package de.quanefen.muckefuk.lexer;

public interface IToken {
	public int type();
	
	public String name();
	
	public TokenInfo info();
	
	public int extension();
}
