/*
 * A Java-implemented function that works on syntax tree nodes: it takes an optional node plus an
 * argument node list and returns a node.
 */
package de.quanefen.muckefuk.binding;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;

public interface IBindingInternal {
    /** 
     * @param node nullable
     * @param args not nullable
     */
	public ASTNode execute(Interpreter iter, ASTNode node, ASTNodeList args);
}
