/*
 * Exposes a static Java method to scripts. The receiver given to execute is ignored and invoke
 * gets a null target; arguments and results are converted as in BridgeBindingBase.
 */
package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.binding.IBindingExternal;
import de.quanefen.muckefuk.interpreter.Interpreter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BridgeStatic extends BridgeBindingBase implements IBindingExternal {

	public Class<?> cls;
	public Method method = null;

	public BridgeStatic(Class<?> _cls, Method m) {
		cls = _cls;
		method = m;
	}

	private Object execMethod(Method m, Object jobj, Object[] args) {
		try {
			// Access and argument errors, and an exception from the method itself, end the script
			// with that exception.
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
		if (args != null && args.length == 0) {
			// No arguments are passed as a null array, which invoke accepts for a method without
			// parameters.
			return pack(execMethod(method, null, null));
		} else {
			return pack(execMethod(method, null, unpack(args)));
		}
	}

}
