/*
 * Stores key/value pairs as NPair nodes in insertion order and finds keys by a linear scan using
 * the key's equals, so get, has and put each take time proportional to the size. The constructor
 * takes pairs from a node list, and put later either updates a matching pair in place or appends a
 * new one.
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

    public Map(ASTNodeList nodes) {
        if (nodes == null) {
            return;
        }

        for (ASTNode n : nodes) {
            // Every element must be an NPair, and anything else throws ClassCastException.
            NPair pair = (NPair) n;
            if (pair.key instanceof NName) {
                // A bare name key is replaced, in the passed pair itself, by an NString with the
                // same text.
                pair.key = new NString(((NName) pair.key).value);
            }
            // Duplicate keys are not merged here, so get, has and put act on the first match only.
            this.nodes.add(pair);
        }
    }

    public void clear() {
        nodes.clear();
    }

    public ASTNode get(ASTNode key) {
        for (ASTNode n : nodes) {
            NPair pair = (NPair) n;
            if (pair.key.equals(key)) {
                return pair.value;
            }
        }
        // A missing key yields null rather than an error.
        return null;
    }

    public NBool has(ASTNode key) {
        for (ASTNode n : nodes) {
            NPair pair = (NPair) n;
            if (pair.key.equals(key)) {
                return NBool.TRUE;
            }
        }
        return NBool.FALSE;
    }

    @Override
    public Iterator<ASTNode> iterator() {
        return nodes.iterator();
    }

    public void put(ASTNode key, ASTNode value) {
        if (key == null) {
            throw new RuntimeException("Key cannot be null");
        }
        if (value == null) {
            throw new RuntimeException("Value cannot be null");
        }

        for (ASTNode n : nodes) {
            NPair pair = (NPair) n;
            if (pair.key.equals(key)) {
                pair.value = value;
                return;
            }
        }
        nodes.add(new NPair(key, value));
    }

    public NInt size() {
        return new NInt(nodes.size());
    }
}
