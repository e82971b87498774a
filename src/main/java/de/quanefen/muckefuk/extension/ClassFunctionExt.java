/*
 * Adds a "cfunc" keyword token to the language. When the parser hands that keyword over, it parses
 * an ordinary function definition and marks it to receive the object it is called on. It adds no
 * evaluation or lexing of its own: canEval always answers false, and the other eval and lexer
 * parse hooks only assert.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.NFunctionDef;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.TToken;

import java.util.ArrayList;

public class ClassFunctionExt implements IExtension {
    private final IToken[] tokens;
    private final int ID;
    private final IToken CFUNC;

    public ClassFunctionExt(int id) {
        ID = id;
        // The token id is one above the extension id, so extension id 40 yields a cfunc token with
        // id 41.
        CFUNC = new TToken("cfunc", id + 1);
        tokens = new IToken[]{CFUNC};
    }

    @Override
    public int id() {
        return ID;
    }

    @Override
    public IToken findToken(CharSequence string) {
        for (IToken token : tokens) {
            if (token.name().equals(string)) {
                return token;
            }
        }
        return null;
    }

    @Override
    public boolean canEval(ASTNode context) {
        return false;
    }

    @Override
    public ASTNode eval(Interpreter eval, ASTNode context) {
        assert false;
        return null;
    }

    @Override
    public ArrayList<IToken> parse(LexerIterator lit) {
        assert false;
        return null;
    }

    @Override
    public ASTNode parse(Parser parser, TokenIterator it, ParseType ptype) {
        NFunctionDef func = parser.parseFunctionDef(it);
        // The flag is set after parsing, so the definition is otherwise the same as a plain
        // function.
        func.passObjectToFunction = true;
        return func;
    }
}
