/*
 * Exposes a Java instance method to scripts. execute unpacks the receiver and the arguments, calls
 * the method through reflection and packs the result back into a script value.
 */
package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.binding.IBindingExternal;
import de.quanefen.muckefuk.interpreter.Interpreter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BridgeMethod extends BridgeBindingBase implements IBindingExternal {

	public Class<?> cls;
	public Method method = null;

	public BridgeMethod(Class<?> _cls, Method m) {
		cls = _cls;
		method = m;
	}

	private Object execMethod(Method m, Object jobj, Object[] args) {
		try {
			// Access and argument errors, and an exception thrown by the method itself, end the
			// script with that exception.
			return m.invoke(jobj, args);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		} catch (IllegalArgumentException e) {
			throw new RuntimeException(e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException(e.getTargetException());
		}
	}

	@Override
	public Object execute(Interpreter e, Object self, Object[] args) {
		// An empty argument array becomes null, which Method.invoke accepts for a method with no
		// parameters.
		if (args != null && args.length == 0) {
			return pack(execMethod(method, unpack(self), null));
		} else {
			return pack(execMethod(method, unpack(self), unpack(args)));
		}
	}

}
