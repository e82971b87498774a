package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.binding.IBindingExternal;
import de.quanefen.muckefuk.interpreter.Interpreter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Binds one static Java method; the self passed in is ignored, and the method is always invoked
 * with a null receiver.
 */
public class BridgePackedStatic extends BridgeBindingBase implements IBindingExternal {
    public Class<?> cls;
    public Method method = null;

    public BridgePackedStatic(Class<?> cls, Method method) {
        this.cls = cls;
        this.method = method;
    }

    private Object execMethod(Method method, Object self, Object[] args) {
        try {
            Object ret = method.invoke(self, args);
            return ret;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.getTargetException().printStackTrace();
            // An exception thrown by the target ends the process, while access or argument
            // failures return null.
            System.exit(0);
        }
        return null;
    }

    @Override
    public Object execute(Interpreter i, Object self, Object[] args) {
        // An empty argument array is passed as null, which invoke accepts for a method with no
        // parameters.
        if (args != null && args.length == 0) {
            Object ret = execMethod(method, null, null);
            return pack(ret);
        }
        else {
            Object ret = execMethod(method, null, unpack(args));
            return pack(ret);
        }
    }
}
