/*
 * Base node that carries the token info used in error messages. Both info setters return the node
 * itself, so creating a node and tagging it can be chained in one expression. copy gives back this
 * same instance, so subclasses with their own per-instance data override it.
 */
package de.quanefen.muckefuk.parser;

import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.TokenInfo;

/**
 * Node of the Abstract Syntax Tree
 */
public class ASTNode implements Comparable<ASTNode> {
  public TokenInfo info;
    
  public ASTNode() {
    this.info = null;
  }
  
  public TokenInfo info() {
    return info;
  }
  
  /**
   * Sets the TokenInfo which belongs to the current token which created this ASTNode
   * @param i
   * @return 
   */
  public ASTNode info(IToken i) {
    info = i.info();
    return this;
  }
  
  /**
   * Sets the TokenInfo for use in error messages etc.
   * @param i
   * @return 
   */
  public ASTNode info(TokenInfo i) {
    info = i;
    return this;
  }
  
  public ASTNode copy() {
    return this;
  }
  
  @Override
  public int compareTo(ASTNode o) {
    return 0;
  }
  
  /**
   * pointer offset to data extension
   * @return 
   */
  public int extension() {
    return 0;
  }
  
}
