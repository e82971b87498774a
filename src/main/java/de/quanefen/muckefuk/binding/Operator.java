/*
 * Implements the language's operators as IBindingExternal objects, each taking already-evaluated
 * operands in `args` and returning a new value or tuple. Arithmetic accepts only NInt pairs and
 * computes with Java int rules. Comparisons go through NValue.compareTo, and equality through the
 * operands' own equals. Comma builds tuples as ASTNodeList. Wrong operand types end in an assert
 * and a null result, except in Add, which reports through Err.Error first.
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
	/**
	 * Add is the only operator here that reports a type mismatch through Err.Error, at the left
	 * operand's node.
	 */
	public static class Add implements IBindingExternal {
		@Override
		public ASTNode execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);

			ASTNode astLhs = (ASTNode)args[0];
			ASTNode astRhs = (ASTNode)args[1];

			if(!(astLhs instanceof NInt && astRhs instanceof NInt)) {
				Err.Error(astLhs, "cannot add");
				assert(false);
				return null;
			}

			NInt lhs = (NInt)astLhs;
			NInt rhs = (NInt)astRhs;
			
			// Java int addition wraps on overflow, so Integer.MAX_VALUE + 1 yields
			// Integer.MIN_VALUE.
			int res = lhs.value() + rhs.value();

			return new NInt(res);
		}
	}
	
	/**
	 * Comma joins operands into a flat tuple; `1,2` gives [1,2], and a tuple on either side has
	 * the other operand added to it.
	 */
	public static class Comma implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);

			// If args[0] is a ASTNodeList:
			//   Add args[1] to args[0].children
			//   return args[0]
			// If args[1] is a ASTNodeList:
			//   Add args[0] to a new ASTNodeList.children
			//   Add elements of args[1] to the new ASTNodeList.children
			//   return new ASTNodeList
			// Else
			//   Add args[0] to a new ASTNodeList.children
			//   Add args[1] to a new ASTNodeList.children
			//   return new ASTNodeList

			if(args[0] instanceof ASTNodeList) {
				// The left tuple is changed in place and returned, so for `(1,2),3` the same list
				// becomes [1,2,3].
				ASTNodeList tuple = (ASTNodeList) args[0];
				tuple.add((ASTNode)args[1]);
				return tuple;
			}
			else if(args[1] instanceof ASTNodeList) {
				// The right tuple is copied behind the new first element, so for `1,(2,3)` a new
				// list [1,2,3] is returned and args[1] is left unchanged.
				ASTNodeList tuple = (ASTNodeList) args[1];
				ASTNodeList newTuple = new ASTNodeList();
				newTuple.add((ASTNode)args[0]);
				for(int i=0; i<tuple.size(); i++) {
					newTuple.add(tuple.get(i));
				}
				return newTuple;
			}
			else if(args[0] instanceof ASTNodeList && args[1] instanceof ASTNodeList) {
				assert(false); // '(1,2),(3,4)' are nested tuples. Use '{(1,2),(3,4)}' for a tuple of tuples.
				return null;
			}
			else {
				// Two plain values start a new two-element tuple.
				ASTNodeList tuple = new ASTNodeList();
				tuple.add((ASTNode)args[0]);
				tuple.add((ASTNode)args[1]);
				return tuple;
			}
		}
	}
	
	public static class Div implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);

			if(args[0] instanceof NInt && args[1] instanceof NInt) {
				NInt lhs = (NInt)args[0];
				NInt rhs = (NInt)args[1];
				// Java int division truncates toward zero, so -7 / 2 gives -3, and a zero divisor
				// throws ArithmeticException.
				int res = lhs.value() / rhs.value();
				return new NInt(res);
			}
			else {
				assert(false);
				return null;
			}
		}
	}

	public static class Equal implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);
			// No type check is made, so operands of any type compare through the left operand's
			// equals.
			return NBool.valueOf(args[0].equals(args[1]));
		}
	}

	public static class GreaterOrEqual implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);
			// Both operands are cast to NValue, so any other type throws ClassCastException; the
			// ordering comes only from NValue.compareTo.
			return NBool.valueOf(((NValue)args[0]).compareTo((NValue)args[1]) >= 0);
		}
	}

	public static class GreaterThan implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);
			return NBool.valueOf(((NValue)args[0]).compareTo((NValue)args[1]) > 0);
		}
	}

	public static class LesserOrEqual implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);
			return NBool.valueOf(((NValue)args[0]).compareTo((NValue)args[1]) <= 0);
		}
	}

	public static class LessThan implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);
			// Same scheme as the other comparisons, but true only when compareTo is negative.
			return NBool.valueOf(((NValue)args[0]).compareTo((NValue)args[1]) < 0);
		}
	}

	public static class LogicAnd implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);

			// Both operands arrive already evaluated, so this only combines two values and never
			// skips evaluating the right side.
			if(args[0] instanceof NBool && args[1] instanceof NBool) {
				NBool lhs = (NBool)args[0];
				NBool rhs = (NBool)args[1];
				return NBool.valueOf(lhs.value() && rhs.value());
			}
			else {
				assert(false);
				return null;
			}
		}
	}

	public static class LogicOr implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);

			if(args[0] instanceof NBool && args[1] instanceof NBool) {
				NBool lhs = (NBool) args[0];
				NBool rhs = (NBool) args[1];
				return NBool.valueOf(lhs.value() || rhs.value());
			}
			else {
				assert(false);
				return null;
			}
		}
	}

	public static class Mod implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);

			if(args[0] instanceof NInt && args[1] instanceof NInt) {
				NInt lhs = (NInt)args[0];
				NInt rhs = (NInt)args[1];
				// The sign follows the left operand, so -7 % 3 gives -1 and 7 % -3 gives 1.
				int res = lhs.value() % rhs.value();
				return new NInt(res);
			}
			else {
				assert(false);
				return null;
			}
		}
	}

	public static class Mul implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);

			if(args[0] instanceof NInt && args[1] instanceof NInt) {
				NInt lhs = (NInt)args[0];
				NInt rhs = (NInt)args[1];
				// Int multiplication wraps on overflow in the same way as addition.
				int res = lhs.value() * rhs.value();
				return new NInt(res);
			}
			else {
				assert(false);
				return null;
			}
		}
	}

	public static class Neg implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 1);

			if(args[0] instanceof NInt) {
				// Negating Integer.MIN_VALUE overflows and yields Integer.MIN_VALUE again.
				int res = -((NInt)args[0]).value();
				return new NInt(res);
			}
			else {
				assert(false);
				return null;
			}
		}
	}

	public static class Not implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 1);

			if(args[0] instanceof NBool) {
				// The shared NBool constants are returned rather than new objects.
				return ((NBool) args[0]).value() ? NBool.FALSE : NBool.TRUE;
			}
			else {
				assert(false);
				return null;
			}
		}
	}

	public static class NotEqual implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);
			// This is the exact negation of Equal, so it uses the same equals rules.
			return NBool.valueOf(!args[0].equals(args[1]));
		}
	}

	public static class Sub implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 2);

			if(args[0] instanceof NInt && args[1] instanceof NInt) {
				NInt lhs = (NInt)args[0];
				NInt rhs = (NInt)args[1];
				int res = lhs.value() - rhs.value();
				return new NInt(res);
			}
			else {
				assert(false);
				return null;
			}
		}
	}
}
