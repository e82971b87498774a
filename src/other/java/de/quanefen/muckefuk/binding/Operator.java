/*
 * Implements the built-in operators registered by BuiltinBindings. Each nested class is an
 * IBindingExternal that receives its operands as args: two for binary operators and one for neg
 * and not. It returns a new NInt, a shared NBool or an ASTNodeList. Arithmetic and logic accept
 * only NInt or NBool operands, comparisons defer to NValue.compareTo, and equality defers to the
 * left operand's equals.
 */
package de.quanefen.muckefuk.binding;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NInt;
import de.quanefen.muckefuk.parser.NValue;

public class Operator {

  public static class Add implements IBindingExternal {
    @Override
    public ASTNode execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;
      ASTNode left = (ASTNode) args[0];
      ASTNode right = (ASTNode) args[1];

      if (left instanceof NInt && right instanceof NInt) {
        NInt iLeft = (NInt) left;
        NInt iRight = (NInt) right;

        int iRes = iLeft.value() + iRight.value();
        return new NInt(iRes);
      }

      // Err.Error prints the location and exits the process, so the lines after it are not
      // reached.
      Err.Error(left, "cannot add");
      assert (false);
      return null;
    }
  }

  public static class Sub implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;

      if (args[0] instanceof NInt && args[1] instanceof NInt) {
        NInt iLeft = (NInt) args[0];
        NInt iRight = (NInt) args[1];

        int iRes = iLeft.value() - iRight.value();
        return new NInt(iRes);
      }

      // With assertions disabled, a non-int operand makes Sub return null to the interpreter.
      assert (false);
      return null;
    }
  }

  public static class Mul implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;

      if (args[0] instanceof NInt && args[1] instanceof NInt) {
        NInt iLeft = (NInt) args[0];
        NInt iRight = (NInt) args[1];

        // Multiplication wraps on int overflow just like addition.
        int iRes = iLeft.value() * iRight.value();
        return new NInt(iRes);
      }

      assert (false);
      return null;
    }
  }

  public static class Div implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;

      if (args[0] instanceof NInt && args[1] instanceof NInt) {
        NInt iLeft = (NInt) args[0];
        NInt iRight = (NInt) args[1];

        // Java int division truncates toward zero: 7 / 2 is 3 and -7 / 2 is -3, and a zero divisor
        // throws ArithmeticException.
        int iRes = iLeft.value() / iRight.value();
        return new NInt(iRes);
      }

      assert (false);
      return null;
    }
  }

  public static class Mod implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;

      if (args[0] instanceof NInt && args[1] instanceof NInt) {
        NInt iLeft = (NInt) args[0];
        NInt iRight = (NInt) args[1];

        // The remainder takes the sign of the left operand: -7 % 3 is -1 and 7 % -3 is 1.
        int iRes = iLeft.value() % iRight.value();
        return new NInt(iRes);
      }

      assert (false);
      return null;
    }
  }

  public static class LogicAnd implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;

      // Both operands arrive already as values, so no short-circuit happens here; true && false
      // gives NBool.valueOf(false).
      if (args[0] instanceof NBool && args[1] instanceof NBool) {
        NBool iLeft = (NBool) args[0];
        NBool iRight = (NBool) args[1];

        boolean bRes = iLeft.value() && iRight.value();
        return NBool.valueOf(bRes);
      }

      assert (false);
      return null;
    }
  }

  public static class LogicOr implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;

      if (args[0] instanceof NBool && args[1] instanceof NBool) {
        NBool iLeft = (NBool) args[0];
        NBool iRight = (NBool) args[1];

        boolean bRes = iLeft.value() || iRight.value();
        return NBool.valueOf(bRes);
      }

      assert (false);
      return null;
    }
  }

  public static class LessThan implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;
      // The cast throws ClassCastException if an operand is not an NValue; the ordering is
      // whatever NValue.compareTo defines.
      final NValue left = ((NValue) args[0]);
      final NValue right = ((NValue) args[1]);
      return NBool.valueOf(left.compareTo(right) < 0);
    }
  }

  public static class GreaterThan implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;
      final NValue left = ((NValue) args[0]);
      final NValue right = ((NValue) args[1]);
      return NBool.valueOf(left.compareTo(right) > 0);
    }
  }

  public static class Equal implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;
      // Equality uses the left operand's equals, so the result depends on how that node class
      // overrides it.
      return NBool.valueOf(args[0].equals(args[1]));
    }
  }

  public static class NotEqual implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;
      // NotEqual is the exact negation of Equal's equals test.
      return NBool.valueOf(!args[0].equals(args[1]));
    }
  }

  public static class LesserOrEqual implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;
      final NValue left = ((NValue) args[0]);
      final NValue right = ((NValue) args[1]);
      return NBool.valueOf(left.compareTo(right) <= 0);
    }
  }

  public static class GreaterOrEqual implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;
      final NValue left = ((NValue) args[0]);
      final NValue right = ((NValue) args[1]);
      return NBool.valueOf(left.compareTo(right) >= 0);
    }
  }

  // Usually , results in instance of ASTNodeList
  public static class Comma implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 2;

      // Builds comma lists left to right: for a, b, c the first call makes [a, b], and the second
      // appends c to that open list, giving [a, b, c].
      if (args[0] instanceof ASTNodeList) {
        ASTNodeList nvl = (ASTNodeList) args[0];
        
        //Add if not closed. Otherwise create new list
        if(!nvl.closed) {
          nvl.add((ASTNode) args[1]);
          return nvl;
        }
      }

      // A closed list as the left operand is not extended; it becomes the first element of a new
      // two-element list, which nests it.
      ASTNodeList al = new ASTNodeList();
      al.add((ASTNode) args[0]);
      al.add((ASTNode) args[1]);
      return al;
    }
  }

  public static class Neg implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 1;
      if (args[0] instanceof NInt) {
        NInt n = (NInt) args[0];
        // Negating Integer.MIN_VALUE overflows back to Integer.MIN_VALUE under Java int rules.
        int val = -n.value();
        return new NInt(val);
      }

      assert (false);
      return null;
    }
  }

  public static class Not implements IBindingExternal {
    @Override
    public Object execute(Interpreter iter, Object self, Object[] args) {
      assert args.length == 1;

      if (args[0] instanceof NBool) {
        NBool b = (NBool) args[0];
        // Returns the shared NBool constants rather than new instances.
        return b.value() ? NBool.FALSE : NBool.TRUE;
      }

      assert (false);
      return null;
    }
  }

}
