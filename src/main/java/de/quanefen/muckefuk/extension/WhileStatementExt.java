/*
 * Runs a `while` statement, the mirror of the until form: the body repeats as long as the
 * condition evaluates to true. parse builds an NWhileStatement from the keyword, a condition
 * between tokens of type 3 and 4, and a block or single statement. eval tests the condition before
 * each pass and stops on false, a break or a return value.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NReturnValue;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NBreak;
import de.quanefen.muckefuk.parser.NContinue;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;

public class WhileStatementExt implements IExtension {
    private final int        ID;
    private final IToken     WHILE;
    private final IToken[] tokens;

    public WhileStatementExt(int id) {
        this.ID = id;
        this.WHILE = new TToken("while", id + 1);
        this.tokens = new IToken[]{WHILE};
    }

    @Override
    public boolean canEval(ASTNode node) {
        return node instanceof NWhileStatement;
    }

    @Override
    public ASTNode eval(Interpreter ip, ASTNode node) {
        NWhileStatement loop = (NWhileStatement) node;

        ASTNode ret = null;
        // A false condition on the first test means zero passes. The condition must evaluate to an
        // NBool, otherwise the cast throws ClassCastException.
        while (((NBool) (ip.runASTNode(loop.condition))).value()) {
            ret = ip.runStatementBlock(loop.block);
            if (ret instanceof NContinue) continue;
            if (ret instanceof NBreak) {
                ret = null;
                break;
            }
            // An NReturnValue is handed back unchanged so it can leave the enclosing function.
            // Both a break and normal termination make the statement yield null.
            if (ret instanceof NReturnValue) {
                return ret;
            }
        }

        return null;
    }

    @Override
    public IToken findToken(CharSequence name) {
        for (IToken token : tokens) {
            if (token.name().equals(name)) return token;
        }
        return null;
    }

    @Override
    public int id() {
        return this.ID;
    }

    @Override
    public ArrayList<IToken> parse(LexerIterator it) {
        assert false : "TODO implement";
        return null;
    }

    @Override
    public ASTNode parse(Parser p, TokenIterator it, ParseType type) {
        NWhileStatement n = new NWhileStatement(ID);

        assert it.curr().equals(WHILE);
        it.next();

        // The opening type 3 token is checked through Err.AssertTrue and reported against the
        // current token. The closing token is checked only by a Java assert.
        Err.AssertTrue(it.curr().type() == 3, it.curr(), "[message]");
        it.next();

        n.condition = p.parseExpr(it);

        assert it.curr().type() == 4;
        it.next();

        // A body without a type 5 token is wrapped as a one-statement list.
        if (it.curr().type() == 5) {
            n.block = p.parseStatementBlock(it);
        }
        else {
            n.block = new ASTNodeList();
            n.block.add(p.parseStatement(it));
        }

        return n;
    }

    public static class NWhileStatement extends ASTNode {
        public final int ID;

        public ASTNode     condition;

        public ASTNodeList block;

        public NWhileStatement(int id) {
            super();
            this.ID = id;
        }

        @Override
        public int extension() {
            return this.ID;
        }
    }
}
