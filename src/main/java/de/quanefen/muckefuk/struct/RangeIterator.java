/*
 * Counts from start toward end by step, as an ASTNode that is its own Iterator and Iterable:
 * iterator() returns this and next() moves start itself, so a range can be walked only once.
 */
package de.quanefen.muckefuk.struct;

import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.NInt;

import java.util.Iterator;

public class RangeIterator extends ASTNode implements Iterator<ASTNode>, Iterable<ASTNode> {
    public int start = 0;
    public int end = 0;
    public int step = 1;

    public RangeIterator(int start, int end, int step) {
        this.start = start;
        this.end = end;
        this.step = step;
    }

    public RangeIterator(int start, int end) {
        this.start = start;
        this.end = end;
        this.step = 1;
    }

    public RangeIterator(int nTimes) {
        this.start = 0;
        this.end = nTimes;
        this.step = 1;
    }

    @Override
    public Iterator<ASTNode> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return start < end;
    }

    @Override
    public ASTNode next() {
        // Returns the old start as an NInt before stepping; start 0, end 5, step 2 yields 0, 2, 4
        // and leaves start at 6, where hasNext turns false.
        int i = start;
        start += step;
        return new NInt(i);
    }
}
