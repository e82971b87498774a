/*
 * Integer value node that stores its int in NValue and compares and tests equality by that number.
 */
package de.quanefen.muckefuk.parser;

/**
 * Int AST Node
 */
public class NInt extends NValue {

  public NInt(int value) {
    super(value, "int");
  }

  public NInt(NInt other) {
    super(other.value(), "int");
  }
  
  public int value() { return (Integer) value; }

  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof NInt)) {
      return false;
    }
    final NInt other = (NInt) obj;
    return other.value() == this.value();
  }

  @Override
  public int compareTo(ASTNode o) {
    // Other node types compare as 0 instead of failing.
    if (!(o instanceof NInt)) {
      return 0;
    }
    return Integer.compare(value(), ((NInt) o).value());
  }

  @Override
  public ASTNode copy() {
    return new NInt(this);
  }
}
