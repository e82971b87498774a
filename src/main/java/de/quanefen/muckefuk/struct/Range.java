/*
 * Models the half-open integer range from start to end as a syntax node that is its own iterator,
 * yielding NInt nodes. Iterating advances start itself, so a Range can be walked only once.
 */
package de.quanefen.muckefuk.struct;

import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.NInt;

import java.util.Iterator;

public class Range extends ASTNode implements Iterator<ASTNode>, Iterable<ASTNode> {
    public int start = 0;
    public int end;

    public Range(int end) {
        this.end = end;
    }

    @Override
    public Iterator<ASTNode> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return this.start < this.end;
    }

    @Override
    public ASTNode next() {
        return new NInt(this.start++);
    }
}
