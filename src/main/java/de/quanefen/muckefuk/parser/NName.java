/*
 * Identifier node holding the raw token text the parser read.
 */
package de.quanefen.muckefuk.parser;

/**
 * Name/Variable
 */
public class NName extends ASTNode {
  public String value;

  public NName(String str) {
    value = str;
  }
}
