/*
 * Key and value joined by the operator ':'; std.Map and std.Object are built from pairs.
 */
package de.quanefen.muckefuk.parser;

/**
 * Pair AST Node
 */
public class NPair extends ASTNode {
  public ASTNode key = null;
  public ASTNode value = null;

  public NPair() { }

  public NPair(ASTNode key, ASTNode value) {
    this.key = key;
    this.value = value;
  }
}
