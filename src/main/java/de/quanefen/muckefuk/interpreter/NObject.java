/*
 * Script-level object whose members live in its own Nametable; copy() duplicates every member
 * through Nametable's copy constructor.
 */
package de.quanefen.muckefuk.interpreter;

import de.quanefen.muckefuk.parser.ASTNode;

/** Object (for example in Lua: a row of table with a name, accessible via name) */
public class NObject extends ASTNode {
	public Nametable nametable = null;
	
	public NObject() {
		nametable = new Nametable();
	}
	
	public NObject(NObject original) {
		nametable = new Nametable(original.nametable);
	}
	
	/**
	 * Shares the given table instead of copying it.
	 */
	public NObject(Nametable nametable) {
		this.nametable = nametable;
	}
	
	@Override
	public ASTNode copy() {
		return new NObject(this);
	}
}
