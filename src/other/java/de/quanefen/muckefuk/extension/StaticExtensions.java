/*
 * Maps each extension's id to its instance and routes evaluation, keyword lookup and extension
 * lookup through that map. The static block registers seven extensions with ids spaced 256 apart.
 * Nodes and tokens find their handler through the extension number they report.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.parser.ASTNode;

import java.util.HashMap;

public class StaticExtensions {
    private static HashMap<Integer, IExtension> map = new HashMap<>();

    static {
        register(new EnumExt(256));
        register(new IfStatementExt(512));
        register(new MatchStatementExt(768));
        register(new LoopStatementExt(1024));
        register(new WhileStatementExt(1280));
        register(new UntilStatementExt(1536));
        register(new ForStatementExt(1792));
    }

    private static void register(IExtension ext) {
        // Duplicate ids are caught only when Java assertions are enabled; otherwise put replaces
        // the earlier extension.
        assert !map.containsKey(ext.id());
        map.put(ext.id(), ext);
    }

    public static ASTNode eval(Interpreter ip, ASTNode node) {
        IExtension ext = map.get(node.extension());
        assert ext.canEval(node);
        return ext.eval(ip, node);
    }

    public static IToken findToken(CharSequence name) {
        // HashMap iteration order is unspecified and the first non-null hit wins. If two
        // extensions shared a keyword name, the token returned could vary.
        for (IExtension ext : map.values()) {
            IToken token = ext.findToken(name);
            if (null != token) {
                return token;
            }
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
