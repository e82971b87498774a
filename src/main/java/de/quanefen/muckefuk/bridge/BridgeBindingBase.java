/*
 * Converts values between Java and the interpreter. pack turns Boolean, Integer and String into
 * NBool, NInt and NString and wraps any other non-null object in an NBridgeObject. unpack reverses
 * this, so bridged Java methods get plain Java values.
 */
package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.parser.NBool;
import de.quanefen.muckefuk.parser.NInt;
import de.quanefen.muckefuk.parser.NString;

public class BridgeBindingBase {

	public Object pack(Object jobj) {
		if (jobj == null) {
			return null;
		} else if (jobj instanceof Boolean) {
			return NBool.valueOf((Boolean) jobj);
		} else if (jobj instanceof Integer) {
			return new NInt((Integer) jobj);
		} else if (jobj instanceof String) {
			return new NString((String) jobj);
		} else {
			return new NBridgeObject(jobj);
		}
	}

	public Object unpack(Object o) {
		if (o == null) {
			return null;
		} else if (o instanceof NBool) {
			return ((NBool) o).value;
		} else if (o instanceof NInt) {
			return ((NInt) o).value;
		} else if (o instanceof NString) {
			return ((NString) o).value;
		} else if (o instanceof NBridgeObject) {
			return ((NBridgeObject) o).jobj;
		} else {
			// Only -ea stops an unknown value here; otherwise it passes through unchanged.
			assert (false);
			return o;
		}
	}

	public Object[] unpack(Object[] args) {
		if (args == null) {
			return null;
		} else {
			// Builds a new array of the same length and unpacks it element by element; a null
			// array stays null.
			Object[] list = new Object[args.length];
			for (int i = 0; i < list.length; i++) {
				list[i] = unpack(args[i]);
			}
			return list;
		}
	}

}
