/*
 * Implements built-in functions of the language as IBindingExternal objects called with evaluated
 * arguments. Import, ImportStatic and Use write into the interpreter's current name table from
 * peekNT. Export appends names to `interpreter.export`, which ModuleLoader reads once a module
 * script has finished running. The others compute values: copies, null checks, printing, ranges
 * and type names.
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
import de.quanefen.muckefuk.parser.NPair;
import de.quanefen.muckefuk.parser.NString;
import de.quanefen.muckefuk.parser.NValue;
import de.quanefen.muckefuk.struct.RangeIterator;

import java.util.ArrayList;

public class Sys {
	public static class Copy implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			// The argument must be an ASTNode; the result is whatever that node's copy() produces.
			return ((ASTNode)args[0]).copy();
		}
	}

	public static class Export implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			// The list is created on first use, and calls made later in the same script add to it.
			if(args.length > 0 && interpreter.export == null) {
				interpreter.export = new ArrayList<>();
			}
			for(int i=0; i<args.length; i++) {
				String s = ((NString) args[i]).value().toString();
				interpreter.export.add(s);
			}
			return null;
		}
	}

	public static class IfNull implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args[1] != null);
			// Returns the first argument unless it is null, so `ifnull(null, 5)` gives 5.
			return (args[0] == null) ? args[1] : args[0];
		}
	}
	
	public static class Import implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			// Imports land in the current scope; each name is imported in turn, so names imported
			// before a failing one stay bound.
			Nametable target = interpreter.peekNT();
			for(int i=0; i<args.length; i++) {
				String module = ((NString) args[i]).value().toString();
				boolean success = ModuleLoader.importModule(module, target);
				// A failed import is reported at the module name and ends the script.
				Err.AssertTrue(success, (ASTNode) args[i], "Failed to import " + module);
			}
			return null;
		}
	}

	public static class ImportStatic implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			// Uses the flattened form, so `a.b.c` binds member `c` and `a.b.*` binds every
			// exported name directly into the current scope.
			Nametable target = interpreter.peekNT();
			for(int i=0; i<args.length; i++) {
				String module = ((NString) args[i]).value().toString();
				boolean success = ModuleLoader.importStaticModule(module, target);
				Err.AssertTrue(success, (ASTNode) args[i], "Failed to import " + module);
			}
			return null;
		}
	}
	
	public static class IsNull implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			return (args[0] == null) ? NBool.TRUE : NBool.FALSE;
		}
	}
	
	public static class Println implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			for(int i=0; i<args.length; i++) {
				if(i > 0) System.out.print(" ");
				// print uses String.valueOf, so a null argument prints as `null`.
				System.out.print(args[i]);
			}
			
			// A newline is printed even when there are no arguments, giving an empty line.
			System.out.println();
			return null;
		}
	}

	public static class Range implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			// Generate Range-Object
			int r = ((NInt)args[0]).value();
			return new RangeIterator(r);
		}
	}
	
	public static class Type implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			assert(args.length == 1);

			// The first matching branch wins, so an NValue reports its own type field before any
			// later check runs.
			Object o = args[0];
			if(o instanceof NValue) {
				return new NString(((NValue)o).type);
			}
			else if(o instanceof ASTNodeList) {
				return new NString("tuple");
			}
			else if(o instanceof NPair) {
				return new NString("pair");
			}
			else if(o instanceof NObject) {
				return new NString("object");
			}
			else if(o instanceof NFunctionDef) {
				return new NString("function-definition");
			}
			else if(o instanceof NEnum) {
				return new NString("enum");
			}
			else {
				// Values of other types report their Java class name, and null reports "null".
				return new NString(o == null ? "null" : o.getClass().getName());
			}
		}
	}
	
	public static class Use implements IBindingExternal {
		@Override
		public Object execute(Interpreter interpreter, Object thisObject, Object[] args) {
			Nametable target = interpreter.peekNT();
			for(int i=0; i<args.length; i++) {
				// Each argument must be an NObject; its names are copied into the current scope,
				// so after importing `a.b`, using `b` makes its members plain names.
				NObject object = (NObject) args[i];
				target.putAll(object.nametable);
			}
			return null;
		}
	}
	
}
