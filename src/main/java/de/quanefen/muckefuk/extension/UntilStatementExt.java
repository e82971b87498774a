/*
 * Runs an `until` statement, which repeats a body as long as its condition is false. parse reads
 * the keyword, a condition expression framed by tokens of type 3 and 4, and a body. eval
 * re-evaluates the condition before each pass and stops on a true condition, a break or a return
 * value.
 */
package de.quanefen.muckefuk.extension;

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

public class UntilStatementExt implements IExtension {
    private final int ID;

    private final IToken UNTIL;

    private final IToken[] tokens;

    public UntilStatementExt(int id) {
        ID = id;
        UNTIL = new TToken("until", id + 1);
        tokens = new IToken[]{UNTIL};
    }

    @Override
    public boolean canEval(ASTNode node) {
        return node instanceof NUntilStatement;
    }

    @Override
    public ASTNode eval(Interpreter ip, ASTNode node) {
        NUntilStatement until = (NUntilStatement) node;

        ASTNode ret = null;
        // The condition is tested before every pass, so a condition that is already true skips the
        // body entirely. Its result must be an NBool, or the cast throws ClassCastException.
        while (!((NBool) (ip.runASTNode(until.condition))).value()) {
            ret = ip.runStatementBlock(until.block);
            if (ret instanceof NContinue) continue;
            if (ret instanceof NBreak) {
                ret = null;
                break;
            }
            // A return value propagates out unchanged. A break ends just this loop, after which
            // the statement yields null.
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
        return ID;
    }

    @Override
    public ArrayList<IToken> parse(LexerIterator it) {
        assert false : "TODO implement";
        return null;
    }

    @Override
    public ASTNode parse(Parser p, TokenIterator it, ParseType type) {
        NUntilStatement n = new NUntilStatement(ID);

        assert it.curr().equals(UNTIL);
        it.next();

        // These checks are plain Java asserts, so they run only when assertions are enabled.
        assert it.curr().type() == 3;
        it.next();

        n.condition = p.parseExpr(it);

        assert it.curr().type() == 4;
        it.next();

        // A single-statement body is wrapped in a one-element list so eval can treat both forms
        // alike.
        if (it.curr().type() == 5) {
            n.block = p.parseStatementBlock(it);
        }
        else {
            n.block = new ASTNodeList();
            n.block.add(p.parseStatement(it));
        }

        return n;
    }

    public static class NUntilStatement extends ASTNode {
        public final int ID;

        public ASTNode     condition;

        public ASTNodeList block;

        public NUntilStatement(int id) {
            super();
            this.ID = id;
        }

        @Override
        public int extension() {
            return this.ID;
        }
    }
}
