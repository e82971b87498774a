/*
 * Binds a reflected Java instance method for internal use. The script's receiver node becomes the
 * Java receiver, list elements are spread as arguments, and the return value must be an ASTNode.
 * BridgeUnpackedConstructor creates one of these for each public instance method of an object it
 * builds.
 */
package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.binding.IBindingInternal;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BridgeUnpackedMethod implements IBindingInternal {
    public Class<?> cls;
    public Method method = null;

    public BridgeUnpackedMethod(Class<?> cls, Method method) {
        this.cls = cls;
        this.method = method;
    }

    private ASTNode execMethod(Method method, ASTNode self, ASTNodeList args) {
        try {
            return (ASTNode) method.invoke(self, args != null ? args.toArray() : null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            // When the arguments do not fit, the method's declared parameter count is printed to
            // standard output before the rethrow.
            System.out.println(method.getParameterCount());
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the bound method ends the script with that exception.
            throw new RuntimeException(e.getTargetException());
        }
    }

    @Override
    public ASTNode execute(Interpreter i, ASTNode self, ASTNodeList args) {
        // An empty list becomes null, which invoke treats as no arguments.
        if (args != null && args.size() == 0) {
            return execMethod(method, self, null);
        }
        else {
            return execMethod(method, self, args);
        }
    }
}
