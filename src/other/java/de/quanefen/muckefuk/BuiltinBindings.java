/*
 * Builds a shared table of built-in functions once, on the first initAll call: system helpers such
 * as print, import and export, and operators keyed by their symbols. Each one is an NFunctionDef
 * holding an external binding. Every initAll call then copies the whole table into the given name
 * table.
 */
package de.quanefen.muckefuk;

import de.quanefen.muckefuk.binding.IBindingExternal;
import de.quanefen.muckefuk.binding.Operator;
import de.quanefen.muckefuk.binding.Sys;
import de.quanefen.muckefuk.interpreter.Nametable;
import de.quanefen.muckefuk.parser.NFunctionDef;

public class BuiltinBindings {
    /**
     * Null means not yet built; initAll fills it on first use and keeps it afterwards.
     */
    private static Nametable cache = null;

    private static void def(String identifier, IBindingExternal binding) {
        // Duplicate identifiers are caught only with assertions enabled; otherwise a later def
        // replaces the earlier one.
        assert !cache.contains(identifier);
        NFunctionDef tmp = new NFunctionDef();
        tmp.bindingExtern = binding;
        cache.put(identifier, tmp);
    }

    public static void initAll(Nametable eval) {
        if (cache == null) {
            // The table must exist before initSys and initOperator run, since def writes into it.
            cache = new Nametable();
            initSys();
            initOperator();
        }
        // Runs on every call, so names in eval that match a built-in are replaced by the built-in.
        eval.putAll(cache);
    }

    private static void initOperator() {
        def("+", new Operator.Add());
        def("-", new Operator.Sub());
        def("*", new Operator.Mul());
        def("/", new Operator.Div());
        def("%", new Operator.Mod());
        def("&", new Operator.BitAnd());
        def("|", new Operator.BitOr());
        def("&&", new Operator.LogicAnd());
        def("||", new Operator.LogicOr());
        def("<", new Operator.LessThan());
        def(">", new Operator.GreaterThan());
        def("==", new Operator.Equal());
        def("!=", new Operator.NotEqual());
        def("<=", new Operator.LesserOrEqual());
        def(">=", new Operator.GreaterOrEqual());
        def(",", new Operator.Comma());
        // Unary minus and negation get word names, keeping them apart from the binary "-" and from
        // "!=".
        def("neg", new Operator.Neg());
        def("not", new Operator.Not());
    }

    private static void initSys() {
        def("copy", new Sys.Copy());
        def("if_null", new Sys.IfNull());
        def("isnull", new Sys.IsNull());
        def("print", new Sys.Println());
        def("range", new Sys.Range());
        def("import", new Sys.Import());
        def("import_static", new Sys.ImportStatic());
        def("export", new Sys.Export());
    }
}
