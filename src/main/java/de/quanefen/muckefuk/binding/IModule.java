/*
 * Loads its definitions into a name table, in plain or static form.
 */
package de.quanefen.muckefuk.binding;

import de.quanefen.muckefuk.interpreter.Nametable;

public interface IModule {
  /**
   * Loads the module into the specifiec Nametable.
   */
  public void load(Nametable nt, boolean isStatic);
}
