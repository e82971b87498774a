/*
 * Stores names and their bound syntax nodes in a hash map, one entry per name. Putting an existing
 * name replaces its previous node.
 */
package de.quanefen.muckefuk.interpreter;

import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.INametable;

import java.util.HashMap;
import java.util.Map;

public class Nametable implements INametable {
    
    private HashMap<String,ASTNode> map;
    
    public Nametable() {
        map = new HashMap<String, ASTNode>();
    }
    
    /**
     * Builds an independent table from another one by calling copy() on each bound node instead of
     * sharing the node references.
     */
    public Nametable(Nametable nt) {
        map = new HashMap<String, ASTNode>();
        for (Map.Entry<String, ASTNode> e : nt.map.entrySet()) {
            map.put(e.getKey(), e.getValue().copy());
        }
    }
    
    @Override
    public void clear() {
        map.clear();
    }
    
    @Override
    public boolean contains(String name) {
        return map.containsKey(name);
    }
    
    @Override
    public ASTNode get(String name) {
        return map.get(name);
    }
    
    @Override
    public void put(String name, ASTNode node) {
        this.map.put(name, node);
    }
    
    /**
     * Adds every entry of the other table by reference. On duplicate names, the other table's node
     * wins.
     */
    public void putAll(Nametable nt) {
        this.map.putAll(nt.map);
    }
    
    @Override
    public ASTNode remove(String name) {
        return this.map.remove(name);
    }
}
