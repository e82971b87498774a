/*
 * Base of the value nodes: value holds the Java value the subclasses cast, type the name that the
 * builtin type returns. toString gives the value's text, as print shows it.
 */
package de.quanefen.muckefuk.parser;

/**
 * Value AST Node
 */
public abstract class NValue extends ASTNode {
  public Object value;
  public String type;

  public NValue(Object value, String type) {
    this.value = value;
    this.type = type;
  }

  public NValue(String type) {
    this(null, type);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
