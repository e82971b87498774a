/*
 * Declares an indexable, iterable list of syntax nodes with add, get and set.
 */
package de.quanefen.muckefuk.struct;

public interface IASTNodeList<T> extends Iterable<T> {
    boolean add (T node);
    int size();
    T get(int i);
    T set(int i, T node);
}
