/*
 * Implements a `match` statement that evaluates one value and runs the body of the first case
 * whose pattern fits it. parse reads the subject expression and a list of cases, each a pattern
 * and a body separated by a type 10 token followed by a type 25 token. eval tries the patterns in
 * order through matchNodes, which handles wildcards, name bindings, element-wise list patterns,
 * NBinOp tokens 12 and 19, and plain equality. Names bound by the winning pattern live in a
 * Nametable that is pushed only while that case's body runs.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.Nametable;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBinOp;
import de.quanefen.muckefuk.parser.NEnum;
import de.quanefen.muckefuk.parser.NInt;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.NString;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;

public class MatchStatementExt implements IExtension {
    private final int         ID;
    private final IToken      MATCH;
    private final IToken[] tokens;

    public MatchStatementExt(int id) {
        this.ID = id;
        this.MATCH = new TToken("match", id + 1);
        this.tokens = new IToken[]{MATCH};
    }

    @Override
    public boolean canEval(ASTNode node) {
        return node instanceof NMatchStatement;
    }

    @Override
    public ASTNode eval(Interpreter ip, ASTNode node) {
        NMatchStatement match = (NMatchStatement) node;

        // The subject is evaluated once and resolved with evalName, so every pattern is compared
        // against the value rather than a name.
        ASTNode target = ip.runASTNode(match.elem);
        target = ip.evalName(target);

        for (MatchCase ma : match.cases) {
            // Each case gets a fresh table, so bindings made while a pattern partly matched and
            // then failed never reach a later case.
            Nametable nt = new Nametable();
            if (matchNodes(ip, ma.lhs, target, nt)) {
                // The table is pushed just around the body and popped before returning, so the
                // bindings are visible only inside this case. The body's result is resolved with
                // evalName before the pop, while the bindings still exist.
                ip.pushNT(nt);
                ASTNode ret = ip.runStatementBlock(ma.rhs);
                ret = ip.evalName(ret);
                ip.popNT();
                return ret;
            }
        }

        // No case matched, so the error is reported against the statement node. If Err.Error
        // returns, the statement yields null.
        Err.Error(match, "Value could not be matched");

        return null;
    }

    /**
     * Walks a tree of NBinOp nodes with token 19, descending into any operand that is itself such
     * a node and evaluating every other operand. Each evaluated value is compared with the target
     * via equals, left side before right, and the walk returns on the first hit. These operands
     * are only compared, so a name or _ inside them neither binds nor acts as a wildcard the way
     * it does in matchNodes.
     */
    private boolean evalOr(Interpreter ip, NBinOp expr, ASTNode target) {
        if (expr.lhs instanceof NBinOp
                && ((NBinOp) expr.lhs).token == 19)
        {
            if (evalOr(ip, (NBinOp) expr.lhs, target)) return true;
        }
        else {
            ASTNode res = ip.runASTNode(expr.lhs);
            if (res.equals(target)) return true;
        }

        if (expr.rhs instanceof NBinOp
                && ((NBinOp) expr.rhs).token == 19)
        {
            if (evalOr(ip, (NBinOp) expr.rhs, target)) return true;
        }
        else {
            ASTNode res = ip.runASTNode(expr.rhs);
            if (res.equals(target)) return true;
        }

        return false;
    }

    /**
     * Inclusive range check, lhs <= target <= rhs. For example, with 1..5 both 1 and 5 match and 6
     * does not. Integer and string bounds are taken as literals, while enum bounds are evaluated
     * first; bounds of another type than the target never match.
     */
    private boolean evalRange(Interpreter ip, NBinOp expr, ASTNode target) {
        if (target instanceof NInt && expr.lhs instanceof NInt && expr.rhs instanceof NInt) {
            NInt lhs = (NInt) expr.lhs;
            NInt rhs = (NInt) expr.rhs;
            NInt val = (NInt) target;
            return lhs.compareTo(val) <= 0 && val.compareTo(rhs) <= 0;
        }
        if (target instanceof NString && expr.lhs instanceof NString && expr.rhs instanceof NString) {
            NString lhs = (NString) expr.lhs;
            NString rhs = (NString) expr.rhs;
            NString val = (NString) target;
            return lhs.compareTo(val) <= 0 && val.compareTo(rhs) <= 0;
        }
        if (target instanceof NEnum) {
            NEnum lhs = (NEnum) (ip.runASTNode(expr.lhs));
            NEnum rhs = (NEnum) (ip.runASTNode(expr.rhs));
            NEnum val = (NEnum) target;
            return lhs.compareTo(val) <= 0 && val.compareTo(rhs) <= 0;
        }
        return false;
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

    /**
     * A wildcard is a pattern that evaluates to an NName whose text is exactly _.
     */
    private boolean isWildcard(ASTNode node) {
        if (node instanceof NName) {
            String name = ((NName) node).value;
            return name.equals("_");
        }
        return false;
    }

    /**
     * Returns whether the pattern lhsNode fits the value rhs, adding any names it binds to nt.
     * Tokens 12 and 19 are checked on the unevaluated pattern, before runASTNode, so those
     * operators are handed to evalRange and evalOr instead of being computed.
     */
    private boolean matchNodes(
            Interpreter ip, ASTNode lhsNode, ASTNode rhs, Nametable nt)
    {
        if (lhsNode instanceof NBinOp) {
            switch (((NBinOp) lhsNode).token) {
                case 12 -> {
                    return evalRange(ip, (NBinOp) lhsNode, rhs);
                }
                case 19 -> {
                    return evalOr(ip, (NBinOp) lhsNode, rhs);
                }
            }
        }

        ASTNode lhs = ip.runASTNode(lhsNode);

        // The wildcard check must come before the name case, otherwise _ would be bound as an
        // ordinary variable.
        if (isWildcard(lhs)) {
            return true;
        }

        // Put variable into nametable and declare it as matching:
        if (lhs instanceof NName) {
            nt.put(((NName) lhs).value, rhs);
            return true;
        }

        // Match lists element by element if their sizes match:
        if (lhs instanceof ASTNodeList
                && rhs instanceof ASTNodeList)
        {
            ASTNodeList lhsNodeList = (ASTNodeList) lhs;
            ASTNodeList rhsNodeList = (ASTNodeList) rhs;

            if (lhsNodeList.size() != rhsNodeList.size()) return false;

            // Elements are matched recursively into the same table. For example, a pattern list
            // holding name x and int 2 matches a list of 5 and 2 and binds x to 5. The same
            // pattern against 5 and 3 fails on the second element.
            for (int i = 0; i < lhsNodeList.size(); ++i) {
                if (!matchNodes(ip, lhsNodeList.get(i), rhsNodeList.get(i), nt)) {
                    return false;
                }
            }
            return true;
        }

        // Any other pattern, such as a literal, matches only when equals reports it equal to the
        // value. A list pattern against a non-list value also ends up here.
        return lhs.equals(rhs);
    }

    @Override
    public ArrayList<IToken> parse(LexerIterator it) {
        assert false : "TODO implement";
        return null;
    }

    @Override
    public ASTNode parse(Parser p, TokenIterator it, ParseType type) {
        NMatchStatement stmt = new NMatchStatement(ID);

        assert it.curr().equals(MATCH);
        // The statement node takes the keyword token's info, and eval reports its no-match error
        // against this node.
        stmt.info(it.curr().info());
        it.next();

        assert it.curr().type() == 3;
        it.next();

        stmt.elem = p.parseExpr(it);

        assert it.curr().type() == 4;
        it.next();

        // The case list sits between a type 5 token and a type 6 token, and parseCases stops at
        // the type 6 token without consuming it.
        assert it.curr().type() == 5;
        it.next();

        parseCases(p, it, stmt.cases);

        assert it.curr().type() == 6;
        it.next();

        return stmt;
    }

    private void parseCases(
            Parser p, TokenIterator it, ArrayList<MatchCase> cases)
    {
        // Each pass consumes exactly one case, and the loop ends when a type 6 token is current.
        while (it.curr().type() != 6) {
            // Collect the pattern tokens up to the case separator
            ArrayList<IToken> leftList = new ArrayList<>();
            // Pattern tokens are gathered up to the two-token separator, type 10 followed by type
            // 25. A type 10 token that is not followed by type 25 stays part of the pattern.
            while (it.curr().type() != 10
                    || it.peekNext().type() != 25)
            {
                leftList.add(it.curr());
                it.next();
            }

            assert it.curr().type() == 10;
            assert it.peekNext().type() == 25;

            it.next();
            it.next();

            // The pattern is parsed from its own iterator over just the collected tokens, so
            // parseExpr cannot read past the separator into the body.
            TokenIterator lhsIt = new TokenIterator(leftList);
            lhsIt.next();

            MatchCase ma = new MatchCase();
            ma.lhs = p.parseExpr(lhsIt);
            ma.rhs = null;

            // A body is either a full block or a single statement wrapped in a one-element list.
            if (it.curr().type() == 5) {
                ma.rhs = p.parseStatementBlock(it);
            }
            else {
                ma.rhs = new ASTNodeList();
                ma.rhs.add(p.parseStatement(it));
            }

            cases.add(ma);
        }
    }

    /**
     * Holds one case: lhs is the pattern parsed as an expression, and rhs is the statements run
     * when it matches.
     */
    private static class MatchCase {
        public ASTNode lhs = null;
        public ASTNodeList rhs = null;
    }

    public static class NMatchStatement extends ASTNode {
        public final int ID;

        public ASTNode elem = null;

        public ArrayList<MatchCase> cases = new ArrayList<>();

        public NMatchStatement(int id) {
            super();
            this.ID = id;
        }

        @Override
        public int extension() {
            return ID;
        }
    }
}
