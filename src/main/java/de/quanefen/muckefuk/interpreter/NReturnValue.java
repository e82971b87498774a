/*
 * Return signal holding the returned node, or null for a bare return.
 */
package de.quanefen.muckefuk.interpreter;

import de.quanefen.muckefuk.parser.ASTNode;

public class NReturnValue extends ASTNode {
	public ASTNode value = null;
	
	public NReturnValue(ASTNode value) {
		this.value = value;
	}
}
