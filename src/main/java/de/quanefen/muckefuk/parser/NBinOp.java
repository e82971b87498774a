/*
 * Operator node whose operands are attached after creation, while parseExpr orders operators by
 * level.
 */
package de.quanefen.muckefuk.parser;

/**
 * Binary Operator
 */
public class NBinOp extends ASTNode {
  public int token;
  public String name;
  public boolean parenthesized = false;
    
  public ASTNode lhs;
  public ASTNode rhs;

  public NBinOp(int token, String name) {
    this.token = token;
    this.name = name;
  }
}
