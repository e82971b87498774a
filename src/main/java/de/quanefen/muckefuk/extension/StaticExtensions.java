/*
 * Holds one instance of each language extension in a static map keyed by its id, and routes work
 * to them. Nodes are dispatched through the id their extension() returns, tokens through their
 * extension() value, and keyword lookup asks every extension in turn. Registration happens once,
 * in the static initializer.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.parser.ASTNode;

import java.util.HashMap;

public class StaticExtensions {
    private static HashMap<Integer, IExtension> map;

    static {
        map = new HashMap<>();
        // The ids are 256, 512, 768, up to 2304, all distinct multiples of 256, so the duplicate
        // check in register passes for each one.
        register(new EnumExt(1 << 8));
        register(new IfStatementExt((1 << 9)));
        register(new WhenStatementExt((1 << 9) | (1 << 8)));
        register(new MatchStatementExt((1 << 10)));
        register(new LoopStatementExt((1 << 10) | (1 << 8)));
        register(new WhileStatementExt((1 << 10) | (1 << 9)));
        register(new UntilStatementExt((1 << 10) | (1 << 9) | (1 << 8)));
        register(new ForStatementExt((1 << 11)));
        register(new ClassFunctionExt((1 << 11) | (1 << 8)));
    }

    private static void register(IExtension ext) {
        assert !map.containsKey(ext.id());
        map.put(ext.id(), ext);
    }

    public static ASTNode eval(Interpreter ip, ASTNode node) {
        // An id with no registered extension yields null here, and the canEval call then throws
        // NullPointerException.
        IExtension ext = map.get(node.extension());
        assert ext.canEval(node);
        return ext.eval(ip, node);
    }

    public static IToken findToken(CharSequence name) {
        // HashMap iteration order is unspecified, so if two extensions offered the same keyword,
        // which one is returned is not fixed.
        for(var ext : map.values()) {
            IToken t = ext.findToken(name);
            if (t != null)
                return t;
        }

        return null;
    }

    public static IExtension getExtensionByNode(ASTNode node) {
        IExtension ext = map.get(node.extension());
        assert ext.canEval(node);
        return ext;
    }

    public static IExtension getExtensionByToken(IToken token) {
        return map.get(token.extension());
    }
}
