/*
 * Int literal token (type 61); value is the number its digits spell.
 */
package de.quanefen.muckefuk.lexer;

public class TInt extends TToken {
	public final int value;
	
	public TInt(String name, int index) {
		super(name, 61, index);
		value = Integer.parseInt(name);
	}
}
