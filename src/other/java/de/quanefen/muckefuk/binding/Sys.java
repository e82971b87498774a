/*
 * Built-in functions that scripts can call, each an IBindingExternal whose execute gets the
 * running Interpreter, a receiver and the already evaluated arguments, and returns a result or
 * null. Several of them change interpreter state. Export appends names to e.export, while Import,
 * ImportStatic and Use add entries to the nametable on top of the interpreter's stack, so what
 * they add depends on which scope is current when they run. Arguments are cast without checks, so
 * an argument of the wrong type throws ClassCastException.
 */
package de.quanefen.muckefuk.binding;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.ModuleLoader;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.interpreter.Nametable;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NEnum;
import de.quanefen.muckefuk.parser.NFunctionDef;
import de.quanefen.muckefuk.parser.NInt;
import de.quanefen.muckefuk.parser.NString;
import de.quanefen.muckefuk.parser.NValue;
import de.quanefen.muckefuk.struct.RangeIterator;

import java.util.ArrayList;

public class Sys {

	public static class Copy implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			// Only the first argument is copied and any extra ones are ignored; calling with no
			// arguments throws ArrayIndexOutOfBoundsException.
			return ((ASTNode) args[0]).copy();
		}

	}

	public static class Export implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			// The list is created on the first call that passes at least one name, so an empty
			// call leaves a null e.export null; names pile up across calls and duplicates are
			// kept.
			if (args.length > 0 && e.export == null) e.export = new ArrayList<>();
			for (int i = 0; i < args.length; i++) {
				String s = ((NString) args[i]).value().toString();
				e.export.add(s);
			}
			return null;
		}

	}

	public static class IfNull implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			assert (args[1] != null);
			// The assert runs only with -ea; without it a null fallback is returned as is when the
			// first argument is null.
			return (args[0] != null) ? args[0] : args[1];
		}

	}

	public static class Import implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			Nametable nt = e.peekNT();
			for (int i = 0; i < args.length; i++) {
				String s = ((NString) args[i]).value().toString();
				// Modules go into the current top nametable; a false result is reported at the name
				// and ends the script.
				boolean b = ModuleLoader.importModule(s, nt);
				Err.AssertTrue(b, (ASTNode) args[i], "Failed to import " + s);
			}
			return null;
		}

	}

	public static class ImportStatic implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			Nametable nt = e.peekNT();
			for (int i = 0; i < args.length; i++) {
				String s = ((NString) args[i]).value().toString();
				// Same loop as Import, but each name goes through importStaticModule.
				boolean b = ModuleLoader.importStaticModule(s, nt);
				Err.AssertTrue(b, (ASTNode) args[i], "Failed to import " + s);
			}
			return null;
		}

	}

	public static class IsNull implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			// Only a Java null counts here, so NBool.FALSE or an empty string gives FALSE.
			if (args[0] == null) return NBool.TRUE;
			else return NBool.FALSE;
		}

	}

	public static class Println implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			for (int i = 0; i < args.length; i++) {
				// Values print through toString with single spaces between them: the arguments 1
				// and "a" print "1 a" and then a newline, and a null prints "null".
				if (i > 0) System.out.print(" ");
				System.out.print(args[i]);
			}
			System.out.println();
			return null;
		}

	}

	public static class Range implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			// One, two or three NInt arguments go straight to the matching RangeIterator
			// constructor; zero or more than three arguments return null.
			if (args.length == 1) {
				int i1 = ((NInt) args[0]).value();
				return new RangeIterator(i1);
			} else if (args.length == 2) {
				int i1 = ((NInt) args[0]).value();
				int i2 = ((NInt) args[1]).value();
				return new RangeIterator(i1, i2);
			} else if (args.length == 3) {
				int i1 = ((NInt) args[0]).value();
				int i2 = ((NInt) args[1]).value();
				int i3 = ((NInt) args[2]).value();
				return new RangeIterator(i1, i2, i3);
			} else {
				return null;
			}
		}

	}

	public static class Type implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			assert (args.length == 1);
			Object o = args[0];
			// Checks run in order and the first match wins, so an NBridgeObject, being an NObject,
			// reports "object". Unmatched values report their Java class name, and null reports
			// "null".
			if (o instanceof NValue) {
				return new NString(((NValue) o).type);
			} else if (o instanceof ASTNodeList) {
				return new NString("tuple");
			} else if (o instanceof NObject) {
				return new NString("object");
			} else if (o instanceof NFunctionDef) {
				return new NString("function-definition");
			} else if (o instanceof NEnum) {
				return new NString("enum");
			} else {
				return new NString(o == null ? "null" : o.getClass().getName());
			}
		}

	}

	public static class Use implements IBindingExternal {

		@Override
		public Object execute(Interpreter e, Object self, Object[] args) {
			Nametable nt = e.peekNT();
			for (int i = 0; i < args.length; i++) {
				// Each argument's members are copied into the current scope, from left to right.
				nt.putAll(((NObject) args[i]).nametable);
			}
			return null;
		}

	}

}
