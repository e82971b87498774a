/*
 * Runs a `loop` statement that repeats a block either a fixed, literal number of times or without
 * end. parse turns the keyword, an optional count and a body into an NLoopStatement. eval later
 * executes that node through the Interpreter and reads the NBreak, NContinue or NReturnValue
 * result of each pass to decide whether to stop.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NReturnValue;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TInt;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBreak;
import de.quanefen.muckefuk.parser.NContinue;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;

public class LoopStatementExt implements IExtension {
    private final int ID;

    private final IToken LOOP;

    private final IToken[] tokens;

    public LoopStatementExt(int id) {
        this.ID = id;
        // The keyword token is built with id + 1 and is the only entry in tokens, which findToken
        // searches by name.
        this.LOOP = new TToken("loop", id + 1);
        this.tokens = new IToken[]{LOOP};
    }

    @Override
    public boolean canEval(ASTNode node) {
        return node instanceof NLoopStatement;
    }

    @Override
    public ASTNode eval(Interpreter ip, ASTNode node) {
        NLoopStatement loop = (NLoopStatement) node;
        ASTNode ret = null;

        // A negative count means repeat until the block yields a break or a return value. This
        // includes the default -1 that remains when no count was parsed.
        if (loop.count < 0) {
            while (true) {
                ret = ip.runStatementBlock(loop.block);
                if (ret instanceof NContinue) continue;
                if (ret instanceof NBreak) {
                    ret = null;
                    break;
                }
                // A return value is passed up unchanged so it can leave the enclosing function. A
                // break ends only this loop, and the statement itself then yields null.
                if (ret instanceof NReturnValue) {
                    return ret;
                }
            }
        } else {
            // With count 0 the body never runs. With count 3 it runs three times unless a pass
            // breaks or returns early.
            for (int i = 0; i < loop.count; ++i) {
                ret = ip.runStatementBlock(loop.block);
                if (ret instanceof NContinue) continue;
                if (ret instanceof NBreak) {
                    ret = null;
                    break;
                }
                if (ret instanceof NReturnValue) {
                    return ret;
                }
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
    public ASTNode parse(Parser parser, TokenIterator it, ParseType type) {
        NLoopStatement n = new NLoopStatement(ID);

        assert it.curr().equals(LOOP);
        it.next();

        // The count is optional: a literal int is read only when a type 3 token follows the
        // keyword, and a type 4 token must close it. Err.AssertTrue reports a non-literal count
        // against the offending token.
        if (it.curr().type() == 3) {
            it.next();

            Err.AssertTrue(
                it.curr().type() == 61,
                    it.curr(),
                    "must be a literal int value"
            );

            n.count = ((TInt) it.curr()).value;

            it.next();

            assert it.curr().type() == 4;
            it.next();
        }

        // A type 5 token starts a full block. Otherwise a single statement is wrapped in a
        // one-element list, so eval always runs an ASTNodeList.
        if (it.curr().type() == 5) {
            n.block = parser.parseStatementBlock(it);
        }
        else {
            n.block = new ASTNodeList();
            n.block.add(parser.parseStatement(it));
        }

        return n;
    }

    public static class NLoopStatement extends ASTNode {
        public final int ID;

        /**
         * -1 marks the unbounded form, and parse overwrites it only when a count is given.
         */
        public int count = -1;

        public ASTNodeList block;

        public NLoopStatement(int id) {
            super();
            this.ID = id;
        }

        @Override
        public int extension() {
            return this.ID;
        }
    }
}
