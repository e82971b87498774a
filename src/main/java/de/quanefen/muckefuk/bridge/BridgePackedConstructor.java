package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.binding.IBindingExternal;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.parser.NFunctionDef;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Creates an NBridgeObject from a Java constructor, with the arguments unpacked, and exposes the
 * class's public instance methods as callable names on it.
 */
public class BridgePackedConstructor extends BridgeBindingBase implements IBindingExternal {
    public Class<?> cls;
    public Constructor<?> constructor = null;

    public BridgePackedConstructor(Class<?> cls, Constructor<?> constructor) {
        this.cls = cls;
        this.constructor = constructor;
    }

    private Object execConstructor(Constructor<?> constructor, Object[] args) {
        try {
            return constructor.newInstance(args);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getTargetException());
        }
    }

    @Override
    public Object execute(Interpreter i, Object self, Object[] args) {
        NBridgeObject nobject;
        if (args != null && args.length == 0) {
            nobject = new NBridgeObject(execConstructor(constructor, null));
        }
        else {
            nobject = new NBridgeObject(execConstructor(constructor, unpack(args)));
        }

        // fill nametable with the class's public instance methods
        for (Method m : cls.getDeclaredMethods()) {
            int mod = m.getModifiers();
            if (Modifier.isPublic(mod) && !Modifier.isStatic(mod)) {
                NFunctionDef funcdef = new NFunctionDef();
                funcdef.bindingExtern = new BridgePackedMethod(cls, m);
                // The object is passed as self, and BridgePackedMethod unpacks it to the instance.
                funcdef.passObjectToFunction = true;

                nobject.nametable.put(m.getName(), funcdef);
            }
        }

        return nobject;
    }
}
