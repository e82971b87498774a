/*
 * Marker annotation for types, kept at run time so reflection can detect it.
 */
package de.quanefen.muckefuk.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface Internal {
}
