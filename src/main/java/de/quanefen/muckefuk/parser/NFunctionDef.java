/*
 * Function definition node. The parser fills inputs, which is null when there are no parameters,
 * and body, which is always a list. It sets passObjectToFunction when the first parameter is named
 * self.
 */
package de.quanefen.muckefuk.parser;

import de.quanefen.muckefuk.binding.IBindingExternal;
import de.quanefen.muckefuk.binding.IBindingInternal;
import de.quanefen.muckefuk.interpreter.Scope;

/**
 * Function Definition
 */
public class NFunctionDef extends ASTNode {
  public ASTNodeList inputs = null;
  public ASTNodeList body = null;
  public IBindingInternal bindingIntern = null;
  public IBindingExternal bindingExtern = null;
  public Scope scope = null;
  public boolean passObjectToFunction = false;

  public NFunctionDef() { }
}
