/*
 * Adds a for-in loop to the language. parse reads the for keyword, a type-3 token, one or more
 * loop names, the in keyword, an expression, a type-4 token and then a block or single statement,
 * and builds an NForStatement from them. eval walks either a Java Iterable or an NObject defining
 * hasNext and next. It assigns each item to the loop names, runs the body, and stops early on
 * break or return.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.interpreter.NReturnValue;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NBreak;
import de.quanefen.muckefuk.parser.NContinue;
import de.quanefen.muckefuk.parser.NFunctionDef;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;
import java.util.Iterator;

public class ForStatementExt implements IExtension {
    private final int ID;

    private final IToken FOR;
    private final IToken[] tokens;

    public ForStatementExt(int ID) {

        this.ID = ID;
        // The keyword's token id is derived from the extension ID, so an extension with ID 10
        // gives for the id 11.
        this.FOR = new TToken("for", ID+1);
        this.tokens = new IToken[] {FOR};
    }

    @Override
    public boolean canEval(ASTNode node) {
        return node instanceof NForStatement;
    }

    @Override
    public ASTNode eval(Interpreter i, ASTNode node) {
        ASTNode ret = null;
        NForStatement fs = (NForStatement)node;

        ASTNode name = fs.name;

        ASTNode expr = i.evalName(i.runASTNode(fs.expr));

        // The Iterable test comes first, so a value that is both Iterable and an NObject is walked
        // through Java iteration.
        if (expr instanceof Iterable) {
            Iterator<ASTNode> it = ((Iterable) expr).iterator();
            while (it.hasNext()) {
                i.runAssignment(name, it.next());
                ret = i.runStatementBlock(fs.block);
                // continue just moves on to the next item. break ends the loop with a null result,
                // and a return value is handed up unchanged.
                if (ret instanceof NContinue) continue;
                else if (ret instanceof NBreak) {
                    return null;
                }
                else if (ret instanceof NReturnValue) {
                    return ret;
                }
            }
        }
        else if (expr instanceof NObject) {
            NObject nobj = (NObject)expr;
            // The object must define both names as functions bound with passObjectToFunction, as
            // BridgeUnpackedConstructor sets for public instance methods, so each call receives
            // nobj.
            NFunctionDef hasNext = (NFunctionDef)nobj.nametable.get("hasNext");
            NFunctionDef next = (NFunctionDef)nobj.nametable.get("next");

            assert(hasNext.passObjectToFunction);
            assert(next.passObjectToFunction);

            // hasNext must return an NBool; it is called before every item, and next runs only
            // after it answers true.
            while (((NBool)i.runFunctionCall(hasNext, nobj, null)).value()) {
                ASTNode loopItem = i.runFunctionCall(next, nobj, null);
                i.runAssignment(name, loopItem);

                ret = i.runStatementBlock(fs.block);
                if (ret instanceof NContinue) continue;
                else if (ret instanceof NBreak) {
                    return null;
                }
                else if (ret instanceof NReturnValue) {
                    return ret;
                }
            }



        }
        else Err.Error(expr,  "not an iterable");

        return null;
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

    /**
     * Collects names until the in keyword, skipping one type-2 token after each name. A single
     * name is returned on its own, and two names separated by a type-2 token give a two-element
     * ASTNodeList. No names before in gives an empty list.
     */
    private ASTNode parseList(Parser p, TokenIterator tx) {
        ASTNodeList nlist = new ASTNodeList();

        while (!tx.curr().name().equals("in")) {
            NName name = (NName)p.parseWord(tx);
            nlist.add(name);
            if (tx.curr().type() == 2) tx.next();
        }
        if (nlist.size() == 1) return nlist.get(0);
        else return nlist;
    }

    @Override
    public ASTNode parse(Parser p, TokenIterator tx, ParseType pt) {
        NForStatement forstatnode = new NForStatement(ID);

        // These asserts check the token shape only when assertions are enabled; the tx.next()
        // calls advance either way.
        assert(tx.curr().equals(FOR));
        tx.next();
        assert(tx.curr().type() == 3);
        tx.next();

        forstatnode.name = parseList(p, tx);

        assert(tx.curr().name().equals("in"));
        tx.next();

        forstatnode.expr = p.parseExpr(tx);

        assert(tx.curr().type() == 4);
        tx.next();

        // statement block
        if (tx.curr().type() == 5) {
            forstatnode.block = p.parseStatementBlock(tx);
        }
        // else single statement
        else {
            // A single statement is wrapped in a one-element list, so eval runs both forms the
            // same way.
            forstatnode.block = new ASTNodeList();
            ASTNode stat = p.parseStatement(tx);
            forstatnode.block.add(stat);
        }

        return forstatnode;
    }

    /**
     * Loop node filled in by parse. name holds an NName or a list of names, expr holds the
     * iterated expression and block holds the body. extension() reports the creating extension's
     * ID.
     */
    public static class NForStatement extends ASTNode {
        public final int ID;

        public ASTNode name;
        public ASTNode expr;
        public ASTNodeList block;

        public NForStatement(int ID) {
            this.ID = ID;
        }
        @Override
        public int extension() {
            return ID;
        }
    }
}
