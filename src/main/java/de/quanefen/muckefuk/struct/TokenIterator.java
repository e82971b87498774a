/*
 * A cursor over a token list that starts before the first token, so curr() is valid only after a
 * call to next(). next() advances and returns the new current token, peek and peekNext look ahead
 * without moving, and reads past the end give TToken.EOF.
 */
package de.quanefen.muckefuk.struct;

import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.TToken;

import java.util.ArrayList;

public class TokenIterator {
    public ArrayList<IToken> tokens = null;
    private int index = -1;

    public TokenIterator(ArrayList<IToken> tokens) {
        this.tokens = tokens;
    }

    public boolean hasNext() {
        return index + 1 < tokens.size();
    }

    public IToken curr() {
        return tokens.get(index);
    }

    public IToken peek(int drift) {
        if (index + drift < tokens.size())
            return tokens.get(index + drift);
        return TToken.EOF;
    }

    public IToken peekNext() {
        if (index + 1 < tokens.size())
            return tokens.get(index + 1);
        return TToken.EOF;
    }

    public IToken next() {
        // index stops at tokens.size(), so further next() calls keep returning EOF.
        if (index < tokens.size())
            index++;
        if (index < tokens.size()) {
            return tokens.get(index);
        }
        return TToken.EOF;
    }
}
