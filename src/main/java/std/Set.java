/*
 * Keeps distinct AST nodes in a list that is re-sorted by ASTNode's natural order after each
 * insertion, so iteration runs in sorted order. Membership uses a linear equals scan in _has,
 * which the constructor, add and has all share.
 */
package std;

import de.quanefen.muckefuk.bridge.Internal;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NInt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

@Internal
public class Set extends NObject implements Iterable<ASTNode> {
    public ArrayList<ASTNode> nodes = new ArrayList<>();

    public Set(ASTNodeList nodes) {
        if (nodes == null) {
            return;
        }

        for (ASTNode n : nodes) {
            // Duplicates within the input list are dropped, keeping the first equal node.
            if (!_has(n)) {
                this.nodes.add(n);
            }
        }

        Collections.sort(this.nodes);
    }

    private boolean _has(ASTNode value) {
        for (ASTNode n : nodes) {
            if (n.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public void add(ASTNode value) {
        if (!_has(value)) {
            nodes.add(value);
        } else {
            // A value already present returns early and skips the re-sort, since the order is
            // unchanged.
            return;
        }

        Collections.sort(this.nodes);
    }

    public void clear() {
        nodes.clear();
    }

    public NBool has(ASTNode value) {
        return _has(value) ? NBool.TRUE : NBool.FALSE;
    }

    @Override
    public Iterator<ASTNode> iterator() {
        return nodes.iterator();
    }

    public NInt size() {
        return new NInt(nodes.size());
    }
}
