/*
 * Holds a whole parsed program as one root list that receives each top-level statement.
 */
package de.quanefen.muckefuk.parser;

/**
 * Abstract Syntax Tree
 */
public class AST {
  public ASTNodeList root;
  
  public AST() {
    root = new ASTNodeList();
  }
  
}
