/*
 * Binds a reflected static Java method for internal use. Argument nodes are spread as call
 * arguments, no receiver is passed, and the result is cast to ASTNode, so the method must return
 * an ASTNode or null.
 */
package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.binding.IBindingInternal;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BridgeUnpackedStatic implements IBindingInternal {
    public Class<?> cls;
    public Method method = null;

    public BridgeUnpackedStatic(Class<?> cls, Method method) {
        this.cls = cls;
        this.method = method;
    }

    private ASTNode execMethod(Method method, ASTNode self, ASTNodeList args) {
        try {
            // A return value that is not an ASTNode fails this cast with a ClassCastException
            // after the call has already run.
            return (ASTNode) method.invoke(self, args != null ? args.toArray() : null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown by the target, like other reflection failures, ends the script
            // with that exception.
            throw new RuntimeException(e.getTargetException());
        }
    }

    @Override
    public ASTNode execute(Interpreter i, ASTNode self, ASTNodeList args) {
        // The self node is ignored in both branches; an empty list is passed as null, meaning no
        // arguments.
        if (args != null && args.size() == 0) {
            return execMethod(method, null, null);
        }
        else {
            return execMethod(method, null, args);
        }
    }
}
