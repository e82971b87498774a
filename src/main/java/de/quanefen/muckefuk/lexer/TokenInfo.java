/*
 * Where a token stands: the file it came from, stamped by Loader after lexing, and the character
 * index of its start, which Err turns into line and column.
 */
package de.quanefen.muckefuk.lexer;

public class TokenInfo {
	public String filepath = null;
	public int index = 0;
}
