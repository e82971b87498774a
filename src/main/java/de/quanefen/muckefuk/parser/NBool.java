/*
 * Boolean value node limited to two shared instances, so each true or false in the tree is the
 * same object.
 */
package de.quanefen.muckefuk.parser;

/**
 * Boolean AST Node
 */
public class NBool extends NValue {

  private NBool(boolean value) {
    super(value, "bool");
  }
  
  public static final NBool TRUE = new NBool(true);
  public static final NBool FALSE = new NBool(false);
  
  public static NBool valueOf(boolean value) {
    return value ? TRUE : FALSE;
  }
  
  public boolean value() { return (Boolean) value; }

  
  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof NBool)) {
      return false;
    }
    final NBool other = (NBool) obj;
    return other.value() == this.value();
  }

  @Override
  public int compareTo(ASTNode o) {
    // Any other node type compares as 0; false sorts before true.
    if (!(o instanceof NBool)) {
      return 0;
    }
    return Boolean.compare(value(), ((NBool) o).value());
  }
}
