/*
 * Return node; expr stays null for a return with no value.
 */
package de.quanefen.muckefuk.parser;

/**
 * Return statement
 */
public class NReturn extends ASTNode {
  public ASTNode expr = null;
}
