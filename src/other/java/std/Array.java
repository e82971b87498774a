/*
 * Holds a script-level list of syntax nodes in one ArrayList, copied in order from the
 * constructor's node list and grown by add. The get, size and iteration calls all read that same
 * backing list.
 */
package std;

import de.quanefen.muckefuk.bridge.Internal;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NInt;

import java.util.ArrayList;
import java.util.Iterator;

@Internal
public class Array extends NObject implements Iterable<ASTNode> {
    public ArrayList<ASTNode> nodes = new ArrayList<>();

    public Array(ASTNodeList nodes) {
        for(var node : nodes) {
            this.nodes.add(node);
        }
    }

    public void add(ASTNode value) {
        // Null values are refused here, so anything added later is always a real node.
        if(value == null) throw new RuntimeException("Value is null");
        this.nodes.add(value);
    }

    public void clear() {
        this.nodes.clear();
    }

    public ASTNode get(NInt index) {
        try {
            return this.nodes.get(index.value());
        } catch(IndexOutOfBoundsException ex) {
            // An index below zero, or at or past the size (for example 3 on a three-element
            // array), yields null instead of an exception.
            return null;
        }
    }

    @Override
    public Iterator<ASTNode> iterator() {
        return this.nodes.iterator();
    }

    public NInt size() {
        return new NInt(this.nodes.size());
    }
}
