/*
 * Builds the interpreter's predefined operators and system calls and copies them into a given name
 * table. Each one is an NFunctionDef whose bindingExtern does the work.
 */
package de.quanefen.muckefuk.binding;

import de.quanefen.muckefuk.interpreter.Nametable;
import de.quanefen.muckefuk.parser.NFunctionDef;

public class BuiltinBindings {
	/**
	 * Filled once on the first initAll and reused by every later call; def requires it to be
	 * non-null.
	 */
	private static Nametable cache = null;
	
	//Adds an external binding to cache
	private static void def(String ident, IBindingExternal binding) {
		// Each identifier must be defined only once; the assertion catches a duplicate only when
		// assertions are enabled.
		assert(!cache.contains(ident));
		
		NFunctionDef func = new NFunctionDef();
		func.bindingExtern = binding;
		cache.put(ident, func);
	}
	
	//Adds all bindings to given Nametable
	public static void initAll(Nametable nt) {
        if(cache == null) {
        	cache = new Nametable();
        	
        	initSys();
            initOperator();
		}
        
        nt.putAll(cache);
	}
	
	//Operator bindings like + or ==
	private static void initOperator() {
		def("+", new Operator.Add());
		def("-", new Operator.Sub());
		def("*", new Operator.Mul());
		def("/", new Operator.Div());
		def("%", new Operator.Mod());
		def("&&", new Operator.LogicAnd());
		def("||", new Operator.LogicOr());
		def("<", new Operator.LessThan());
		def(">", new Operator.GreaterThan());
		def("==", new Operator.Equal());
		def("!=", new Operator.NotEqual());
		def("<=", new Operator.LesserOrEqual());
		def(">=", new Operator.GreaterOrEqual());
		// Operators are bound by their symbol text, such as "+" or ",", plus the named unary forms
		// neg and not.
		def(",", new Operator.Comma());
		def("neg", new Operator.Neg());
		def("not", new Operator.Not());
	}
	
	//System bindings like import or print
	private static void initSys() {
		def("copy", new Sys.Copy());
		def("if_null", new Sys.IfNull());
		def("isnull", new Sys.IsNull());
		def("print", new Sys.Println());
		def("range", new Sys.Range());
		def("import", new Sys.Import());
		def("import_static", new Sys.ImportStatic());
		def("export", new Sys.Export());
		def("use", new Sys.Use());
		def("type", new Sys.Type());
	}
}
