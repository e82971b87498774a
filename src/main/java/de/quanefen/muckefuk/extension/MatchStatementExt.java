/*
 * Adds a match statement to the language. parse turns the match token, a subject expression and a
 * list of pattern-to-body cases into an NMatchStatement, and eval runs the first case whose
 * pattern fits the evaluated subject. matchNodes checks each pattern: a bare name binds the
 * subject part to that name, "_" matches anything, lists match element by element, and other
 * values match by equals. The bindings of the chosen case live in a fresh Nametable that is pushed
 * only while that case's body runs.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.Nametable;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;

public class MatchStatementExt implements IExtension {
    /**
     * One case: the pattern expression, and the statements run when it matches; a single-statement
     * body is stored as a one-element list.
     */
    private static class MatchCase {
        public ASTNode lhs = null;
        public ASTNodeList rhs = null;
    }

    public static class NMatchStatement extends ASTNode {
        public final int ID;

        public NMatchStatement(int ID) {
            this.ID = ID;
        }

        public ASTNode elem = null;
        public ArrayList<MatchCase> cases = new ArrayList<>();

        /**
         * Returns the id of the extension that built the node, which StaticExtensions uses to
         * route evaluation back to this class.
         */
        public int extension() { return this.ID; }
    };

    private final IToken[] tokens;
    private final int ID;
    private final IToken MATCH;

    public MatchStatementExt(int extensionID) {
        this.ID = extensionID;
        // The keyword token gets the extension id plus one; with the id 1 << 10 registered in
        // StaticExtensions, that is 1025.
        MATCH = new TToken("match", extensionID + 1);

        tokens = new IToken[] {
            MATCH
        };
    }

    public boolean canEval(ASTNode node) {
        return node instanceof NMatchStatement;
    }

    public ASTNode eval(Interpreter ip, ASTNode node) {
        NMatchStatement n = (NMatchStatement) node;
        // The subject is evaluated once, before any case is tried, and names in it are resolved so
        // patterns compare against values.
        ASTNode elem = ip.evalName(ip.runASTNode(n.elem));

        for(var case_ : n.cases) {
            // Each case starts with an empty table, so names bound by a case that fails partway
            // through are discarded.
            Nametable nt = new Nametable();
            if (matchNodes(ip, case_.lhs, elem, nt)) {
                ip.pushNT(nt);
                var v = ip.evalName(ip.runStatementBlock(case_.rhs));
                ip.popNT();
                return v;
            }
        }

        // Reached only when no case matches: this fails if assertions are enabled, otherwise the
        // statement yields null.
        assert false;
        return null;
    }

    private void extractCases(Parser parser, TokenIterator iterator, ArrayList<MatchCase> dest) {
        while(iterator.curr().type() != 6) {
            // Collect the pattern tokens up to the token pair 10, 24 that separates pattern and body
            ArrayList<IToken> tokens = new ArrayList<>();
            // Scanning stops only at a type 10 token immediately followed by a type 24 token; a
            // lone 10 or 24 stays part of the pattern.
            while(iterator.curr().type() != 10 || iterator.peekNext().type() != 24) {
                tokens.add(iterator.curr());
                iterator.next();
            }

            // Skip the separator pair
            assert iterator.curr().type() == 10;
            assert iterator.peekNext().type() == 24;
            iterator.next();
            iterator.next();

            // Parsing the pattern from its own iterator keeps parseExpr from reading past the
            // separator into the body.
            TokenIterator i2 = new TokenIterator(tokens);
            i2.next();

            MatchCase case_ = new MatchCase();
            case_.lhs = parser.parseExpr(i2);
            case_.rhs = null;
            if (iterator.curr().type() == 5) {
                // Statement block
                case_.rhs = parser.parseStatementBlock(iterator);
            } else {
                // Single statement
                case_.rhs = new ASTNodeList();
                // Wrapping the single statement lets eval run every body through
                // runStatementBlock.
                case_.rhs.add(parser.parseStatement(iterator));
            }

            dest.add(case_);
        }
    }

    @Override
    public IToken findToken(CharSequence s) {
        for(var t : tokens)
            if (t.name().equals(s))
                return t;

        return null;
    }

    @Override
    public int id() { return ID; }

    private boolean matchNodes(Interpreter ip, ASTNode lhs_, ASTNode elem, Nametable dest) {
        // The pattern is run but names are not resolved, so an NName pattern reaches the name
        // branches below instead of being looked up.
        var lhs = ip.runASTNode(lhs_);
        if (lhs instanceof NName && ((NName)lhs).value.equals("_"))
            return true;

        if (lhs instanceof NName) {
            String name = ((NName)lhs).value;
            if (name.equals("_"))
                return true;

            // A plain name always matches and binds the whole subject part, so a case whose
            // pattern is just a name catches every subject that reaches it.
            dest.put(name, elem);
            return true;
        }

        if (lhs instanceof ASTNodeList && elem instanceof ASTNodeList) {
            ASTNodeList a = (ASTNodeList) lhs;
            ASTNodeList b = (ASTNodeList) elem;
            if(a.size() != b.size())
                return false;

            for(int i = 0; i < a.size(); i++){
                // Example: a pattern list of name x and value 2 against a subject list of 5 and 2
                // binds x to 5, then compares 2 with 2 and matches; against 5 and 3 it fails at
                // the second element.
                if (!matchNodes(ip, a.get(i), b.get(i), dest))
                    return false;
            }

            return true;
        }

        return lhs.equals(elem);
    }

    @Override
    public ArrayList<IToken> parse(LexerIterator iterator) {
        assert false : "TODO implement";
        return null;
    }

    @Override
    public ASTNode parse(Parser parser, TokenIterator iterator, ParseType parseType) {
        NMatchStatement n = new NMatchStatement(ID);

        // Required token order: the match token, type 3, the subject, type 4, type 5, then cases
        // up to type 6, which is consumed last.
        assert iterator.curr().equals(MATCH); iterator.next();
        assert iterator.curr().type() == 3; iterator.next();
        n.elem = parser.parseExpr(iterator);
        assert iterator.curr().type() == 4; iterator.next();
        assert iterator.curr().type() == 5; iterator.next();

        extractCases(parser, iterator, n.cases);

        assert iterator.curr().type() == 6; iterator.next();
        return n;
    }
}
