/*
 * String literal token (type 62); name is the source text with its quotes, value the text between
 * them.
 */
package de.quanefen.muckefuk.lexer;

public class TString extends TToken {
	public final String value;
	
	public TString(String name, int index) {
		super(name, 62, index);
		value = name.substring(1, name.length() - 1);
	}
}
