/*
 * Keeps key/value pairs in one list in insertion order and finds keys by linear search with
 * equals, so get, has and put each take time proportional to the size. The put call replaces the
 * value of a matching key or appends a new pair.
 */
package std;

import de.quanefen.muckefuk.bridge.Internal;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NInt;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.NPair;
import de.quanefen.muckefuk.parser.NString;

import java.util.ArrayList;
import java.util.Iterator;

@Internal
public class Map extends NObject implements Iterable<ASTNode> {
    public ArrayList<ASTNode> nodes = new ArrayList<>();

    /**
     * Every node must be an NPair, or the cast throws ClassCastException. Duplicate keys in the
     * input are all kept, but get, has and put only ever reach the first of them.
     */
    public Map(ASTNodeList nodes) {
        for(var pair : nodes) {
            // bare name keys are stored as strings
            if (((NPair) pair).key instanceof NName) {
                ((NPair) pair).key = new NString(((NName) ((NPair) pair).key).value);
            }
            this.nodes.add((NPair) pair);
        }
    }

    public void clear() {
        this.nodes.clear();
    }

    public ASTNode get(ASTNode key) {
        for (var node : this.nodes) {
            if (((NPair) node).key.equals(key)) {
                return ((NPair) node).value;
            }
        }
        // A missing key gives null rather than an exception.
        return null;
    }

    public NBool has(ASTNode key) {
        for (var node : this.nodes) {
            if (((NPair) node).key.equals(key)) {
                return NBool.TRUE;
            }
        }
        return NBool.FALSE;
    }

    @Override
    public Iterator<ASTNode> iterator() {
        return this.nodes.iterator();
    }

    public void put(ASTNode key, ASTNode value) {
        if(key == null) throw new RuntimeException("Key cannot be null");
        if(value == null) throw new RuntimeException("Value cannot be null");
        for(var node : this.nodes) {
            // Updating the existing pair in place keeps its position, so iteration order stays the
            // order in which each key was first inserted.
            if(((NPair) node).key.equals(key)) {
                ((NPair) node).value = value;
                return;
            }
        }
        this.nodes.add(new NPair(key, value));
    }

    public NInt size() {
        return new NInt(this.nodes.size());
    }
}
