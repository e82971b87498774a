/*
 * Script object that carries a raw Java object in jobj, so it can pass through scripts until
 * unpack takes it out again.
 */
package de.quanefen.muckefuk.bridge;

import de.quanefen.muckefuk.interpreter.NObject;

public class NBridgeObject extends NObject {

	public Object jobj = null;

	public NBridgeObject(Object _jobj) {
		jobj = _jobj;
	}

}
