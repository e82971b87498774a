/*
 * Copies each pair of a node list into the nametable inherited from NObject, keyed by the text of
 * the pair's name key.
 */
package std;

import de.quanefen.muckefuk.bridge.Internal;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.NPair;

@Internal
public class Object extends NObject {
    public Object(ASTNodeList nodes) {
        if (nodes == null) {
            return;
        }

        for (ASTNode n : nodes) {
            NPair pair = (NPair) n;
            // A key that is not an NName throws ClassCastException.
            this.nametable.put(((NName) pair.key).value, pair.value);
        }
    }
}
