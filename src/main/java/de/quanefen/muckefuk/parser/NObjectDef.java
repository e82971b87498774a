/*
 * Node for a braced block of statements; the copy constructor shares the block list instead of
 * duplicating it.
 */
package de.quanefen.muckefuk.parser;

/**
 * Object AST Node
 */
public class NObjectDef extends ASTNode {
  public ASTNodeList block = null;

  public NObjectDef() { }
  public NObjectDef(NObjectDef o) {
    block = o.block;
  }

  @Override
  public ASTNode copy() {
    assert false : "Cannot copy NObjectDef";
    return null;
  }
}
