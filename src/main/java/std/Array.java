/*
 * Holds an ordered, growable list of AST nodes for the interpreter, built from an optional node
 * list and used through add, get, clear, size and iteration.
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
        if (nodes == null) {
            // A null list leaves the array empty rather than failing.
            return;
        }
        for (ASTNode n : nodes) {
            this.nodes.add(n);
        }
    }


    public void add(ASTNode value) {
        if (value == null) {
            throw new RuntimeException("Value is null");
        }
        nodes.add(value);
    }

    public void clear() {
        nodes.clear();
    }

    public ASTNode get(NInt index) {
        try {
            // The NInt index is unwrapped to a Java int, and any index outside 0 to size minus
            // one, negative ones included, yields null instead of an exception.
            return nodes.get(index.value());
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    @Override
    public Iterator<ASTNode> iterator() {
        return this.nodes.iterator();
    }

    public NInt size() {
        return new NInt(nodes.size());
    }
}
