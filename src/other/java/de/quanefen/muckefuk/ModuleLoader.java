/*
 * Resolves import names for the interpreter, trying a .mkfk script first and a Java class second.
 * Both searches walk the include directories: the working directory always comes first, and
 * addInclude appends more. A script is lexed, parsed and run in its own Interpreter, and only the
 * names it exports are kept. A class is loaded reflectively, and its public static methods and a
 * constructor are wrapped as NFunctionDef bridges. Successful loads of both kinds are cached per
 * qualified name for the life of the process, so a script once found is not run again.
 */
package de.quanefen.muckefuk;

import de.quanefen.muckefuk.bridge.BridgeConstructor;
import de.quanefen.muckefuk.bridge.BridgeStatic;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.interpreter.Nametable;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.parser.AST;
import de.quanefen.muckefuk.parser.NFunctionDef;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ModuleLoader {
  /**
   * Cache of loaded classes by qualified name. A hit skips building a class loader, so directories
   * added later are not searched for a class already loaded.
   */
  private static HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();
  /**
   * Export tables of scripts already run, keyed by dotted import name.
   */
  private static HashMap<String, Nametable> mkfks = new HashMap<String, Nametable>();
  private static List<File> includeDirs = new ArrayList<File>();
  
  static {
    // Search in the current working directory
    includeDirs.add(new File(System.getProperty("user.dir")));
  }

  private static Class<?> __loadJavaClassFile(String QualifiedClass)
    throws MalformedURLException, ClassNotFoundException {
    if (classes.containsKey(QualifiedClass)) {
      return classes.get(QualifiedClass);
    }

    // A fresh URLClassLoader over every current include directory is built for each uncached
    // class.
    URL[] urls = new URL[includeDirs.size()];
    for (int i = 0; i < includeDirs.size(); i++) {
      urls[i] = includeDirs.get(i).toURI().toURL();
    }
    ClassLoader cl = URLClassLoader.newInstance(urls);

    Class<?> cls = cl.loadClass(QualifiedClass);

    classes.put(QualifiedClass, cls);
    return cls;
  }

  /**
   * Looks for a .mkfk module where the dot "." seprates the folders.
   * By default the user.dir is used to start the search.
   * Look addInclude to include more folder
   * 
   * example.io starts @{USER_DIR}/example/io.mkfk
   * 
   * @param QualifiedImport
   * @return the exported names of the module, or null if no file was found
   */
  private static Nametable __loadMkfkFile(String QualifiedImport) {
    if (mkfks.containsKey(QualifiedImport)) {
      return mkfks.get(QualifiedImport);
    }
    
    // Dots become folders: "example.io" looks for example/io.mkfk in each include directory in
    // order, and the first existing file wins.
    String Path =QualifiedImport.replace(".", "/") + ".mkfk";
    File ImportFile = null;
    for(File d : includeDirs) {
    	ImportFile = new File(d.getAbsolutePath(), Path);
    	if(ImportFile.exists()) {
    		break;
    	}
    	ImportFile = null;
    }
    
    if(ImportFile == null) {
    	return null;
    }

    // Import file
    List<IToken> tokens = new ArrayList<IToken>();
    Loader.parse(ImportFile, tokens);
    TokenIterator tokenIt = new TokenIterator(tokens);

    AST ast = new Parser().parse(tokenIt);

    Interpreter interpreter = new Interpreter();
    interpreter.runStatementBlock(ast.root);

    Nametable exportedNT = new Nametable();
    // Only exported names that were actually defined in the script's top-level scope are copied;
    // an export of an undefined name is dropped silently.
    for (String s : interpreter.export) {
      if (interpreter.peekNT().contains(s)) {
        exportedNT.put(s, interpreter.peekNT().get(s));
      }
    }

    mkfks.put(QualifiedImport, exportedNT);
    return exportedNT;
  }
  
  public static void addInclude(File fi) {
	  includeDirs.add(fi);
  }

  private static boolean importClass(Class<?> cls, Nametable nt, boolean isStatic) {
    // A non-static import wraps the class in an NObject under its simple name, so script code
    // calls members through that name.
    if (!isStatic) { // Put static methods inside a Class
      // Simple import, means the Class cannot be used as import but as binding
      NObject obj = new NObject();

      // Search for constructors
      // At most one "new" entry is made: the loop stops at the first public constructor, and a
      // class without one gets no "new".
      for (Constructor<?> c : cls.getDeclaredConstructors()) {
        int mod = c.getModifiers();
        if (!Modifier.isPublic(mod)) {
          continue;
        }

        NFunctionDef ctor = new NFunctionDef();
        ctor.bindingExtern = new BridgeConstructor(cls, c);
        obj.nametable.put("new", ctor);
        break;
      }

      // Search for static methods
      for (Method m : cls.getDeclaredMethods()) {
        int mod = m.getModifiers();
        if (!(Modifier.isPublic(mod) && Modifier.isStatic(mod))) {
          continue;
        }

        NFunctionDef func = new NFunctionDef();
        func.bindingExtern = new BridgeStatic(cls, m);
        obj.nametable.put(m.getName(), func);
      }

      nt.put(cls.getSimpleName(), obj);
      return true;
    }

    // Put static methods directly into nametable
    for (Method m : cls.getDeclaredMethods()) {
      int mod = m.getModifiers();
      if (!(Modifier.isStatic(mod) && Modifier.isPublic(mod))) {
        continue;
      }

      NFunctionDef func = new NFunctionDef();
      func.bindingExtern = new BridgeStatic(cls, m);
      nt.put(m.getName(), func);
    }

    // Always reports success once the class is loaded.
    return true;
  }

  private static boolean importJavaClassFile(String QualifiedClass, Nametable nt, boolean isStatic) {
    Class<?> cls = loadJavaClassFile(QualifiedClass);

    // loadJavaClassFile yields null after printing the exception when the class cannot be loaded.
    if (cls != null) {
      return importClass(cls, nt, isStatic);
    }

    return false;
  }

  private static boolean importMkfkFile(String QualifiedImport, Nametable nt, boolean isStatic) {
    if (isStatic) {
      // The static form splits at the last dot: "a.b.f" imports export f of module a.b, and
      // "a.b.*" copies every export of a.b.
      int dotInd = QualifiedImport.lastIndexOf('.');
      if (dotInd < 0) {
        return false;
      }
      String importTo = QualifiedImport.substring(0, dotInd);
      String name = QualifiedImport.substring(dotInd + 1, QualifiedImport.length());

      Nametable importNt = __loadMkfkFile(importTo);
      if (importNt == null) {
        return false;
      }

      if (name.equals("*")) {
        nt.putAll(importNt);
      } else {
        if (importNt.contains(name)) {
          nt.put(name, importNt.get(name));
        } else {
          // A missing name trips the assertion when assertions are enabled and otherwise reports
          // failure, which lets importModule go on to try a Java class.
          assert (false);
          return false;
        }
      }

      return true;
    }

    Nametable importNt = __loadMkfkFile(QualifiedImport);
    if (importNt == null) {
      return false;
    }

    // The plain form binds the whole module as an NObject named by the last segment, so
    // "example.io" becomes io.
    String className = QualifiedImport.substring(QualifiedImport.lastIndexOf(".") + 1);

    NObject mod = new NObject();
    mod.nametable.putAll(importNt);

    nt.put(className, mod);
    return true;
  }

  /**
   * Attempts to load given socalled-Java the name as mkfk script,
   * raw .class or JAR file and imports it.
   * The method searches in current working directory or additional added folders
   * through addInclude.
   * 
   * This method handlesd only jave packages packages but not
   * wildcards like java.lang.*.
   * 
   * @param qualifiedClass java scheme e.g. java.lang.Integer
   * @param nt            where to import
   * @return a value indicating success
   */
  public static boolean importModule(String qualifiedClass, Nametable nt) {
	return importModule(qualifiedClass, nt, false);
  }
  
  private static boolean importModule(String qualifiedClass, Nametable nt, boolean isStatic) {
	  // Script lookup runs first, so a .mkfk file shadows a Java class of the same qualified name.
	  if (importMkfkFile(qualifiedClass, nt, isStatic)) {
	      return true;
	    }

	    if (importJavaClassFile(qualifiedClass, nt, isStatic)) {
	      return true;
	    }
	    
	    return false;
  }

  /**
   * Extends ModuleLoader.importModule.
   * Imports so that the value can used without qualification.
   * It is like doing import String.upper
   * 
   *
   * @param QualifiedModule
   * @param nt
   * @return a value indicating success
   */
  public static boolean importStaticModule(String QualifiedModule, Nametable nt) {
	return importModule(QualifiedModule, nt, true);
  }

  private static Class<?> loadJavaClassFile(String QualifiedClass) {
    try {
      return __loadJavaClassFile(QualifiedClass);
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return null;
  }
}
