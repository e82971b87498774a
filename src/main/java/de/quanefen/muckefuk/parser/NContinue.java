/*
 * Stateless marker node; parseWord returns its one shared instance for token type 32.
 */
package de.quanefen.muckefuk.parser;

/**
 * continue marker
 */
public class NContinue extends ASTNode {
  private NContinue() {}
  
  private final static NContinue instance = new NContinue();
  public static NContinue getInstance() { return instance; }
}
