/*
 * Lets scripts construct Java classes whose instances are interpreter NObjects. execute invokes
 * the constructor with the script's argument nodes. It then fills the new object's nametable with
 * one function for each public instance method the class declares, each bound through
 * BridgeUnpackedMethod, so scripts can call those methods on the object.
 */
package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.binding.IBindingInternal;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.parser.ASTNode;
import de.quanefen.muckefuk.parser.ASTNodeList;
import de.quanefen.muckefuk.parser.NFunctionDef;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class BridgeUnpackedConstructor implements IBindingInternal {
    public Class<?> cls;
    public Constructor<?> constructor = null;
    /**
     * True when the constructor takes exactly one ASTNodeList, in which case it receives the whole
     * argument list instead of spread elements.
     */
    private boolean variadic = false;

    public BridgeUnpackedConstructor(Class<?> cls, Constructor<?> constructor) {
        this.cls = cls;
        this.constructor = constructor;
        if (constructor.getParameterCount() == 1 && constructor.getParameterTypes()[0].equals(ASTNodeList.class)) {
            variadic = true;
        }
    }

    private Object execConstructor(Constructor<?> constructor, ASTNodeList args) {
        try {
            if (variadic) return constructor.newInstance(args);
            // A non-variadic constructor gets the list elements as separate arguments, so their
            // count and types must match its parameters.
            return constructor.newInstance(args != null ? args.toArray() : null);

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
    public ASTNode execute(Interpreter i, ASTNode self, ASTNodeList args) {
        NObject nobject;
        // An empty list is replaced by null, so even a variadic constructor receives null rather
        // than an empty list when called with no arguments.
        if (args != null && args.size() == 0) {
            // The class must produce an NObject; any other instance fails this cast with a
            // ClassCastException.
            nobject = (NObject)execConstructor(constructor, null);
        }
        else {
            nobject = (NObject)execConstructor(constructor, args);
        }

        // A failed construction throws, so nobject is never null here.
        assert(nobject != null);

        // fill nametable with the class's public instance methods
        for (Method m : cls.getDeclaredMethods()) {
            int mod = m.getModifiers();
            if (Modifier.isPublic(mod) && !Modifier.isStatic(mod)) {
                // getDeclaredMethods covers only methods declared on cls itself, not inherited
                // ones. passObjectToFunction marks each entry to be called with the object as its
                // receiver.
                NFunctionDef funcdef = new NFunctionDef();
                funcdef.bindingIntern = new BridgeUnpackedMethod(cls, m);
                funcdef.passObjectToFunction = true;

                nobject.nametable.put(m.getName(), funcdef);
            }

        }

        return nobject;
    }
}
