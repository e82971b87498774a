/*
 * Maps names to syntax tree nodes for scopes and objects. Lookups, puts and removals pass straight
 * to a HashMap, so putting an existing name replaces its entry.
 */
package de.quanefen.muckefuk.interpreter;

import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.INametable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Nametable implements INametable {
	private HashMap<String, ASTNode> map = new HashMap<String, ASTNode>();
	
	public Nametable() {}

	/**
	 * Calls copy() on every value, unlike putAll, which shares the same nodes.
	 */
	public Nametable(Nametable nt) {
		for(Map.Entry<String, ASTNode> e : nt.map.entrySet()) {
			map.put(e.getKey(), e.getValue().copy());
		}
	}
	
	@Override
	public void clear() {
		map.clear();
	}
	
	/* Check if entry exists */
	@Override
	public boolean contains(String name) {
		return map.containsKey(name);
	}
	
	/* Get parser node by name (null if not found) */
	@Override
	public ASTNode get(String name) {
		return map.get(name);
	}
	
	/* Put node with name into table */
	@Override
	public void put(String name, ASTNode elem) {
		map.put(name, elem);
	}
	
	/* Put a whole table into this table */
	public void putAll(Nametable table) {
		map.putAll(table.map);
	}
	
	/* Remove element by name (and return old value) */
	@Override
	public ASTNode remove(String name) {
		return map.remove(name);
	}

	/**
	 * Live entry set of the underlying map.
	 */
	public Set<Map.Entry<String, ASTNode>> entries() {
		return map.entrySet();
	}
}
