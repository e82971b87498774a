/*
 * Builds a script object from name/value pairs: each key must be an NName, and its text becomes a
 * nametable entry holding the pair's value.
 */
package std;

import de.quanefen.muckefuk.bridge.Internal;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NName;
import de.quanefen.muckefuk.parser.NPair;

@Internal
public class Object extends NObject {
    public Object(ASTNodeList nodes) {
        for(var node : nodes) {
            this.nametable.put(((NName) ((NPair) node).key).value, ((NPair) node).value);
        }
    }
}
