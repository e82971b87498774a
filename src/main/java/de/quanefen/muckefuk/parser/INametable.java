/*
 * Contract for a table from names to nodes with lookup, update, removal and reset.
 */
package de.quanefen.muckefuk.parser;

/**
 * Look up table for names
 */
public interface INametable {
  public ASTNode get(String name);
  public void put(String name, ASTNode object);
  public boolean contains(String name);
  public ASTNode remove(String name);
  public void clear();
}
