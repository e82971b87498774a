/*
 * Parses an enum keyword, a type-5 token, names from type-60 tokens optionally separated by type-2
 * tokens, and a closing type-6 token. The result is a plain NObject whose nametable maps each name
 * to its own new NEnum. It is not an extension node, and canEval always answers false, so this
 * extension never evaluates anything.
 */
package de.quanefen.muckefuk.extension;

import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.LexerIterator;
import de.quanefen.muckefuk.lexer.TToken;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.NEnum;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** Parses enum declarations
 */
public class EnumExt implements IExtension {
    private final int ID;

    private final IToken ENUM;
    private final IToken[] tokens;

    public EnumExt(int ID) {

        this.ID = ID;
        this.ENUM = new TToken("enum", ID+1);
        this.tokens = new IToken[] {ENUM};
    }

    @Override
    public boolean canEval(ASTNode node) {
        return false;
    }

    @Override
    public ASTNode eval(Interpreter i, ASTNode node) {
        assert(false);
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
        assert(false);
        return null;
    }

    @Override
    public ASTNode parse(Parser p, TokenIterator tx, ParseType pt) {
        NObject enumnode = new NObject();
        assert(tx.curr().equals(ENUM));
        tx.next();
        assert(tx.curr().type() == 5);
        tx.next();

        // The names go through a HashSet, so a repeated name yields one entry, and an empty body
        // yields an object with no entries.
        Set<String> enums = parseEnum(tx);
        for (String s : enums) {
            enumnode.nametable.put(s, new NEnum());
        }

        assert(tx.curr().type() == 6);
        tx.next();
        return enumnode;
    }

    private Set<String> parseEnum(TokenIterator tx) {
        Set<String> set = new HashSet<>();

        // Names are read until a type-6 token. A type-2 separator is skipped when present, so
        // names need not be separated.
        while (tx.curr().type() != 6) {
            assert(tx.curr().type() == 60);

            String name = tx.curr().name();
            tx.next();
            set.add(name);

            if (tx.curr().type() == 2) tx.next();
        }

        return set;
    }
}
