/*
 * Binds a reflected static Java method as an external interpreter function: arguments are
 * unpacked, the method is invoked with no receiver, and the result is packed back. The self
 * argument given to execute is ignored.
 */
package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.binding.IBindingExternal;
import de.quanefen.muckefuk.interpreter.Interpreter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BridgePackedStatic extends BridgeBindingBase implements IBindingExternal {
    public Class<?> cls;
    public Method method = null;

    public BridgePackedStatic(Class<?> cls, Method method) {
        this.cls = cls;
        this.method = method;
    }

    private Object execMethod(Method method, Object self, Object[] args) {
        try {
            return method.invoke(self, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown by the target, like an access or argument failure, ends the
            // script with that exception.
            throw new RuntimeException(e.getTargetException());
        }
    }

    @Override
    public Object execute(Interpreter i, Object self, Object[] args) {
        // Both branches pass a null receiver, which invoke ignores for static methods; an empty
        // argument array becomes null, meaning no arguments.
        if (args != null && args.length == 0) {
            return pack(execMethod(method, null, null));
        }
        else {
            return pack(execMethod(method, null, unpack(args)));
        }
    }
}
