/*
 * Value node for one enumeration member, identified by its owning object and its position. Members
 * are ordered only against members with an equal parent; any other comparison throws a
 * RuntimeException through hiddenThrow.
 */
package de.quanefen.muckefuk.parser;

import de.quanefen.muckefuk.interpreter.NObject;

public class NEnum extends NValue {
  public final NObject parent;
  public final int order;
  
  public NEnum(NObject parent, int o) {
    super("enum");
    this.parent = parent;
    this.order = o;
  }

  @Override
  public int compareTo(ASTNode other) {
    if ((other instanceof NEnum) && parent.equals(((NEnum) other).parent)) {
      return Integer.compare(order, ((NEnum) other).order);
    } else {
      hiddenThrow(new RuntimeException("Bad comparison"));
      return 1;
    }
  }

  /**
   * Throws checked exceptions as unchecked exceptions
   * @param <E>
   * @param exception
   * @throws E 
   */
  public static <E extends Throwable> void hiddenThrow(Throwable exception) throws E {
    // The cast to E is unchecked and erased, so any Throwable leaves here without the caller
    // declaring it.
    throw (E) exception;
  }
}
