/*
 * Adds a when statement with two forms. When a subject follows the when token, eval compares the
 * evaluated subject with each case value, or with any element of a list value. Without a subject,
 * each case is a condition that must evaluate to a boolean. Cases are tried in order, the first
 * hit runs its body, and "_" matches without being evaluated. parse builds an NWhenStatement whose
 * cases extractCases reads the same way as in the match extension, but no names are ever bound.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.Err;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;

public class WhenStatementExt implements IExtension {
    /**
     * One case: a value or condition, and the statements it runs; a single statement is stored as
     * a one-element list.
     */
    public static class NWhenCase {
        public ASTNode lhs;
        public ASTNodeList rhs;

        public NWhenCase() {
            lhs = null;
            rhs = null;
        }
    }

    public static class NWhenStatement extends ASTNode {
        public final int ID;

        public NWhenStatement(int ID) {
            this.ID = ID;
        }

        public ASTNode elem = null;
        public ArrayList<NWhenCase> cases = new ArrayList<>();

        /**
         * Returns the id that StaticExtensions uses to dispatch evaluation of this node back to
         * this extension.
         */
        public int extension() { return this.ID; }
    };

    private final IToken[] tokens;
    private final int ID;
    private final IToken WHEN;

    public WhenStatementExt(int extensionID) {
        this.ID = extensionID;
        // The keyword token uses the id plus one; registered as (1 << 9) | (1 << 8) = 768, it gets
        // 769.
        WHEN = new TToken("when", extensionID+1);

        tokens = new IToken[] {
            WHEN
        };
    }

    /**
     * Checked on the unevaluated case, so "_" is never looked up as a variable and works in both
     * forms.
     */
    private boolean isWildcard(ASTNode node) {
        return node instanceof NName && ((NName)node).value.equals("_");
    }

    public boolean canEval(ASTNode node) {
        return node instanceof NWhenStatement;
    }

    public ASTNode eval(Interpreter ip, ASTNode node) {
        NWhenStatement n = (NWhenStatement) node;
        // A null subject means parse found no type 3 token after when, which selects the condition
        // form.
        if(n.elem != null) {
            ASTNode elem = ip.evalName(ip.runASTNode(n.elem));
            for (var case_ : n.cases) {
                // A wildcard ends the search, so any cases after it are never reached.
                if(isWildcard(case_.lhs))
                    return ip.evalName(ip.runStatementBlock(case_.rhs));

                ASTNode lhs = ip.evalName(ip.runASTNode(case_.lhs));
                // Example: a list value of 1, 2, 3 with subject 2 matches on the second element.
                if (lhs instanceof ASTNodeList) {
                    ASTNodeList list = (ASTNodeList) lhs;

                    // Elements are compared with names resolved; nothing is bound.
                    for(int i = 0; i < list.size(); i++)
                        if(list.get(i).equals(elem))
                            return ip.evalName(ip.runStatementBlock(case_.rhs));
                } else {
                    if (lhs.equals(elem))
                        return ip.evalName(ip.runStatementBlock(case_.rhs));
                }
            }
        } else {
            for(var case_ : n.cases) {
                if(isWildcard(case_.lhs))
                    return ip.evalName(ip.runStatementBlock(case_.rhs));

                ASTNode cnd = ip.evalName(ip.runASTNode(case_.lhs));
                // A non-boolean condition is reported through Err.AssertTrue before the cast
                // below.
                Err.AssertTrue(cnd instanceof NBool, cnd, "expression does not evaluate to boolean value");
                if(((NBool) cnd).value())
                    return ip.evalName(ip.runStatementBlock(case_.rhs));
            }
        }

        // Only reached when no case matched: an assertion failure if assertions are enabled,
        // otherwise null.
        assert false;
        return null;
    }

    private void extractCases(Parser parser, TokenIterator iterator, ArrayList<NWhenCase> dest) {
        while(iterator.curr().type() != 6) {
            // Collect the condition tokens up to the token pair 10, 24 that separates condition and body
            ArrayList<IToken> tokens = new ArrayList<>();
            // Scanning stops only at type 10 directly followed by type 24; the condition tokens
            // before it are collected.
            while(iterator.curr().type() != 10 || iterator.peekNext().type() != 24) {
                tokens.add(iterator.curr());
                iterator.next();
            }

            // Skip the separator pair
            assert iterator.curr().type() == 10;
            assert iterator.peekNext().type() == 24;
            iterator.next();
            iterator.next();

            // A separate iterator over only the collected tokens keeps parseExpr from running into
            // the body.
            TokenIterator i2 = new TokenIterator(tokens);
            i2.next();

            NWhenCase case_ = new NWhenCase();
            case_.lhs = parser.parseExpr(i2);
            case_.rhs = null;
            if (iterator.curr().type() == 5) {
                // Statement block
                case_.rhs = parser.parseStatementBlock(iterator);
            } else {
                // Single statement
                case_.rhs = new ASTNodeList();
                // Wrapping lets eval run single statements and blocks alike through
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

    @Override
    public ArrayList<IToken> parse(LexerIterator iterator) {
        assert false : "TODO implement";
        return null;
    }

    @Override
    public ASTNode parse(Parser parser, TokenIterator iterator, ParseType parseType) {
        NWhenStatement n = new NWhenStatement(ID);
        assert iterator.curr().equals(WHEN); iterator.next();
        // A type 3 token right after when starts the subject form; otherwise the case list follows
        // directly.
        if(iterator.curr().type() == 3) {
            iterator.next();
            n.elem = parser.parseExpr(iterator);
            assert iterator.curr().type() == 4;
            iterator.next();
        }
        assert iterator.curr().type() == 5; iterator.next();

        extractCases(parser, iterator, n.cases);

        // extractCases stops on type 6 without consuming it, so it is consumed here.
        assert iterator.curr().type() == 6; iterator.next();
        return n;
    }
}
