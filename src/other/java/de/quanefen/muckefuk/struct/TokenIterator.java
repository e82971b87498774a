/*
 * Walks a token list with a cursor that starts before the first token, so next() must be called
 * before curr(). next() advances while the cursor is below the list size and returns TToken.EOF
 * once past the end. peekNext() looks one token ahead without moving.
 */
package de.quanefen.muckefuk.struct;

import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.lexer.TToken;

import java.util.ArrayList;

public class TokenIterator {

    public ArrayList<IToken> tokens;

    private int index = -1;

    public TokenIterator(ArrayList<IToken> tokens) {
        this.tokens = tokens;
    }

    public boolean hasNext() {
        return this.index + 1 <this.tokens.size();
    }

    public IToken curr() {
        // ArrayList.get throws here if called before the first next() (index -1) or after next()
        // has run past the end.
        return this.tokens.get(this.index);
    }

    public IToken peekNext() {
        if (this.index + 1 < this.tokens.size()) {
            return this.tokens.get(this.index + 1);
        } else {
            return TToken.EOF;
        }
    }

    public IToken next() {
        if(this.index < this.tokens.size()) {
            this.index += 1;
        }
        if(this.index < this.tokens.size()) {
            return this.tokens.get(this.index);
        } else {
            return TToken.EOF;
        }
    }
}
