/*
 * Adds if and else to the language. parse builds an NIfStatement holding the condition, the true
 * branch and an optional false branch. An else if is stored as a nested NIfStatement that is the
 * only element of the false branch, so a chain becomes nested nodes. eval runs the condition and
 * then at most one branch, returning that branch's result, or null when none runs.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;

public class IfStatementExt implements IExtension {
    private final int ID;

    private final IToken IF;
    private final IToken ELSE;
    private final IToken[] tokens;

    public IfStatementExt(int ID) {
        this.ID = ID;
        // Keyword ids follow the extension ID: with ID 20, if gets 21 and else gets 22.
        this.IF = new TToken("if", ID+1);
        this.ELSE = new TToken("else", ID+2);
        this.tokens = new IToken[] {IF, ELSE};
    }

    @Override
    public boolean canEval(ASTNode node) {
        return node instanceof NIfStatement;
    }

    @Override
    public ASTNode eval(Interpreter in, ASTNode node) {
        ASTNode ret = null;
        NIfStatement is = (NIfStatement)node;
        ASTNode cond = in.evalName(in.runASTNode(is.condition));

        // A condition that is not an NBool is treated like false: the else branch runs if there is
        // one, and no error is raised.
        if (cond instanceof NBool) {
            NBool ncond = (NBool) cond;

            if (ncond.value()) {
                ret = in.runStatementBlock(is.istrue);
            }
            else {
                if (is.isfalse != null) ret = in.runStatementBlock(is.isfalse);
            }
        }
        else {
            if (is.isfalse != null) ret = in.runStatementBlock(is.isfalse);
        }

        // The chosen branch's runStatementBlock result is passed back to the caller unchanged.
        return ret;
    }

    @Override
    public IToken findToken(CharSequence charSequence) {
        for (IToken token : tokens){
            if (token.name().equals(charSequence)) return token;
        }
        return null;
    }

    @Override
    public int id() {
        return ID;
    }

    @Override
    public ArrayList<IToken> parse(LexerIterator lx) {
        assert false : "TODO implement";
        return null;
    }

    @Override
    public ASTNode parse(Parser p, TokenIterator tx, ParseType pt) {
        NIfStatement ifnd = new NIfStatement(ID);

        assert(tx.curr().equals(IF));
        tx.next();
        assert(tx.curr().type() == 3);
        tx.next();

        ifnd.condition = p.parseExpr(tx);
        assert(tx.curr().type() == 4);
        tx.next();

        if (tx.curr().type() == 5) {
            ifnd.istrue = p.parseStatementBlock(tx);
        }
        // single statement without block
        else {
            if (ifnd.istrue == null) ifnd.istrue = new ASTNodeList();

            // The ParseType decides how a branch without a block is read: as a statement, or as an
            // expression under ParseType.Expression.
            if (pt == ParseType.Statement) {
                ifnd.istrue.add(p.parseStatement(tx));
            }
            else if (pt == ParseType.Expression) {
                ifnd.istrue.add(p.parseExpr(tx));
            }
            else {
                assert(false); // should never happen
            }
        }

        // else is optional and only looked for while tokens remain; any other token leaves isfalse
        // null.
        if (tx.hasNext()) {
            if (tx.curr().equals(ELSE)) {
                tx.next();

                if (tx.curr().equals(IF)) {
                    if (ifnd.isfalse == null) ifnd.isfalse = new ASTNodeList();
                    // The recursion parses the following if with the same ParseType. For example,
                    // if A X else if B Y else Z gives an outer node whose isfalse holds one inner
                    // node, and that inner node's isfalse holds Z.
                    ifnd.isfalse.add(parse(p, tx, pt)); // recursive parse next if token
                }
                else if (tx.curr().type() == 5) {
                    ifnd.isfalse = p.parseStatementBlock(tx);
                }
                // single statement without block
                else {
                    if (ifnd.isfalse == null) ifnd.isfalse = new ASTNodeList();

                    if (pt == ParseType.Statement) {
                        ifnd.isfalse.add(p.parseStatement(tx));
                    }
                    else if (pt == ParseType.Expression) {
                        ifnd.isfalse.add(p.parseExpr(tx));
                    }
                    else {
                        assert(false); // should never happen
                    }
                }
            }

        }

        return ifnd;
    }

    /**
     * Node built by parse; isfalse stays null when there is no else, and eval checks for that.
     */
    public static class NIfStatement extends ASTNode {
        public final int ID;

        public ASTNode condition;
        public ASTNodeList istrue;
        public ASTNodeList isfalse;

        public NIfStatement(int ID) {
            this.ID = ID;
        }

        @Override
        public int extension() {
            return ID;
        }
    }
}
