/*
 * String value node over a CharSequence, equal by the stored sequence's equals and ordered by its
 * text.
 */
package de.quanefen.muckefuk.parser;

/**
 * String AST Node
 */
public class NString extends NValue {

  public NString(CharSequence seq) {
    super(seq, "str");
  }

  public NString(NString other) {
    super(other.value(), "str");
  }

  public CharSequence value() { return (CharSequence) value; }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof NString)) {
      return false;
    }
    final NString other = (NString) obj;
    return other.value().equals(this.value());
  }

  @Override
  public int compareTo(ASTNode o) {
    if (!(o instanceof NString)) {
      return 0;
    }
    // Both sides go through toString, so any CharSequence orders by character codes; other node
    // types compare as 0.
    return value().toString().compareTo(((NString) o).value().toString());
  }

  @Override
  public ASTNode copy() {
    return new NString(this);
  }
}
