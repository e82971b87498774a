/*
 * Pairs a Nametable with its enclosing scope; lookups follow parent links until null.
 */
package de.quanefen.muckefuk.interpreter;

/** Scope with reference to parent */
public class Scope {
	public Nametable nt = null;
	public Scope parent = null;
	
	
	public Scope(Scope parent) {
		nt = new Nametable();
		this.parent = parent;
	}
	
	public Scope(Nametable table, Scope parent) {
		nt = table;
		this.parent = parent;
	}
}
