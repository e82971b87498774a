/*
 * Call node; args stays null when the parentheses are empty.
 */
package de.quanefen.muckefuk.parser;

/**
 * Function Call
 */
public class NFunctionCall extends ASTNode {
  public ASTNode name = null;
  public ASTNode args = null;

  public NFunctionCall() { }
}
