/*
 * Stateless marker node; parseWord returns its one shared instance for token type 33.
 */
package de.quanefen.muckefuk.parser;

/**
 * break marker
 */
public class NBreak extends ASTNode {
  private NBreak() {}
  
  private final static NBreak instance = new NBreak();
  public static NBreak getInstance() { return instance; }
}
