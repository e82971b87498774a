/*
 * Ordered list of nodes that is itself a node, used for the root, blocks, function bodies and
 * parameter lists. Storage and iteration are handed to a private ArrayList.
 */
package de.quanefen.muckefuk.parser;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of ASTNodes
 */
public class ASTNodeList extends ASTNode implements Iterable<ASTNode> {
  private ArrayList<ASTNode> list;
  public boolean closed;
    
  public ASTNodeList() {
    list = new ArrayList<>();
    closed = false;
  }
  
  public ASTNodeList(ASTNodeList other) {
    // The new ArrayList copies only element references, so the two lists change independently but
    // share their nodes.
    list = new ArrayList<>(other.list);
    closed = other.closed;
  }
  
  @Override
  public ASTNode copy() {
    return new ASTNodeList(this);
  }
  
  @Override
  public Iterator<ASTNode> iterator() {
    return list.iterator();
  }

  public boolean add(ASTNode n) {
    return list.add(n);
  }
  
  public boolean addAll(ASTNodeList o) {
    return list.addAll(o.list);
  }

  public ASTNode get(int index) {
    return list.get(index);
  }

  public ASTNode set(int index, ASTNode element) {
    return list.set(index, element);
  }

  public int size() {
    return list.size();
  }

  public Object[] toArray() {
    return list.toArray();
  }

  public ASTNode[] toASTNodeArray() {
    return list.toArray(new ASTNode[0]);
  }

  @Override
  public boolean equals(Object obj) {
    // Equality compares the elements in order and ignores closed and info.
    if (!(obj instanceof ASTNodeList)) {
      return false;
    }
    final ASTNodeList other = (ASTNodeList) obj;
    return this.list.equals(other.list);
  }

}
