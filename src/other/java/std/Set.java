/*
 * Keeps distinct nodes in a sorted list. Duplicates are dropped by a linear equals search, and the
 * list is sorted after construction and after each real addition, so iteration yields elements in
 * their natural order.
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
        for(var node : nodes) {
            // Checking against the nodes already kept means an input of 1, 2, 1 keeps only the
            // first 1, giving two elements.
            if(!this._has(node)) this.nodes.add(node);
        }
        Collections.sort(this.nodes);
    }

    private boolean _has(ASTNode target) {
        for (var node : this.nodes) {
            if (node.equals(target)) {
                return true;
            }
        }
        return false;
    }

    public void add(ASTNode value) {
        if(!this._has(value)) {
            this.nodes.add(value);
            // Sorting only when a node was actually added keeps the list ordered without extra
            // work for duplicate adds.
            Collections.sort(this.nodes);
        }
    }

    public void clear() {
        this.nodes.clear();
    }

    public NBool has(ASTNode target) {
        return this._has(target) ? NBool.TRUE : NBool.FALSE;
    }

    @Override
    public Iterator<ASTNode> iterator() {
        return this.nodes.iterator();
    }

    public NInt size() {
        return new NInt(this.nodes.size());
    }
}
