/*
 * Binds a reflected Java instance method as an external interpreter function. execute unpacks the
 * receiver and arguments through the base class, invokes the method reflectively and packs
 * whatever it returns; reflection failures surface as unchecked exceptions.
 */
package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.binding.IBindingExternal;
import de.quanefen.muckefuk.interpreter.Interpreter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BridgePackedMethod extends BridgeBindingBase implements IBindingExternal {
    public Class<?> cls;
    public Method method = null;

    public BridgePackedMethod(Class<?> cls, Method method) {
        this.cls = cls;
        this.method = method;
    }

    /**
     * The checked reflection exceptions are rethrown unchecked with the original kept as cause.
     * The receiver must be an instance of the method's declaring class.
     */
    private Object execMethod(Method method, Object self, Object[] args) {
        try {
            return method.invoke(self, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            // An exception thrown inside the bound method, like an access or argument mismatch,
            // ends the script with that exception.
            throw new RuntimeException(e.getTargetException());
        }
    }

    @Override
    public Object execute(Interpreter i, Object self, Object[] args) {
        // An empty argument array is passed to invoke as null, which means no arguments; a null
        // array takes the else branch instead.
        if (args != null && args.length == 0) {
            return pack(execMethod(method, unpack(self), null));
        }
        else {
            return pack(execMethod(method, unpack(self), unpack(args)));
        }
    }
}
