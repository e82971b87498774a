/*
 * A Java-implemented function, called with the interpreter, an optional receiver and its argument
 * array.
 */
package de.quanefen.muckefuk.binding;

import de.quanefen.muckefuk.interpreter.Interpreter;

public interface IBindingExternal {
    /** 
     * @param self nullable
     * @param args not nullable
     */
	public Object execute(Interpreter iter, Object self, Object[] args);
}
