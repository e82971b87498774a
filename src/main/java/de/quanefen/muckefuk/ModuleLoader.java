/*
 * Resolves dotted module names for the interpreter's import calls and binds what it finds into a
 * caller-supplied name table. A name is tried first as a `.mkfk` script and then as a Java class,
 * both searched across the include directories in order. Scripts are tokenized, parsed and run in
 * a fresh Interpreter, and only their exported names are kept. Java classes are loaded by a new
 * URLClassLoader and wrapped in NFunctionDef bridges. Both results are cached in static maps, so
 * loading happens once per name. The `flattened` flag decides between putting members straight
 * into the target and wrapping them in an NObject named after the module.
 */
package de.quanefen.muckefuk;

import de.quanefen.muckefuk.bridge.BridgePackedConstructor;
import de.quanefen.muckefuk.bridge.BridgePackedStatic;
import de.quanefen.muckefuk.bridge.BridgeUnpackedConstructor;
import de.quanefen.muckefuk.bridge.BridgeUnpackedStatic;
import de.quanefen.muckefuk.bridge.Internal;
import de.quanefen.muckefuk.interpreter.Interpreter;
import de.quanefen.muckefuk.interpreter.NObject;
import de.quanefen.muckefuk.interpreter.Nametable;
import de.quanefen.muckefuk.lexer.IToken;
import de.quanefen.muckefuk.parser.AST;
import de.quanefen.muckefuk.parser.NFunctionDef;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;

import java.io.File;
import java.lang.annotation.Annotation;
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
	 * Keyed by the exact class name passed in and never cleared, so a directory added later cannot
	 * change a class that was already loaded.
	 */
	private static HashMap<String, Class<?>> classes = new HashMap<String, Class<?>>();
	/**
	 * Holds only the exported names of each script that was found; a name whose file was not found
	 * is not stored here and is searched again on the next import.
	 */
	private static HashMap<String, Nametable> mkfks = new HashMap<String, Nametable>();
	
	/**
	 * The order is the search priority: the working directory from the static block comes first,
	 * and addInclude appends after it.
	 */
	private static List<File> includeDirs = new ArrayList<File>();
	static {
		includeDirs.add(new File(System.getProperty("user.dir")));
	}

	/**
	 * A new loader over every include directory is built for each uncached name; loadClass throws
	 * ClassNotFoundException when nothing matches, which loadJavaClassFile turns into null.
	 */
	private static Class<?> __loadJavaClassFile(String name) throws MalformedURLException, ClassNotFoundException {
		// Return from cache
		if(classes.containsKey(name)) {
			return classes.get(name);
		}
		
		// Load clazz from file system
		URL[] urls = new URL[includeDirs.size()];
		for(int i=0; i<includeDirs.size(); i++) {
			urls[i] = includeDirs.get(i).toURI().toURL();
		}
		URLClassLoader loader = URLClassLoader.newInstance(urls);
		Class<?> clazz = loader.loadClass(name);
		
		// Add to cache
		classes.put(name, clazz);
		
		return clazz;
	}

	private static Nametable __loadMkfkFile(String name) {
		// Return from cache
		if(mkfks.containsKey(name)) {
			return mkfks.get(name);
		}
		
		// Search in working directories
		String path = name.replace(".", "/") + ".mkfk";
		File mkfk = null;
		for(File dir : includeDirs) {
			File f = new File(dir.getAbsolutePath(), path);
			if(f.exists()) {
				mkfk = f;
				break;
			}
		}
		// Returns before caching, so a file added or a directory included later can still be found
		// on a later call.
		if(mkfk == null) {
			return null;
		}
		
		// Parse file
		ArrayList<IToken> tokens = new ArrayList<IToken>();
		Loader.parse(mkfk, tokens);
		TokenIterator iterator = new TokenIterator(tokens);
		Parser p = new Parser();
		AST ast = p.parse(iterator);
		
		// Execute parsed-file
		Interpreter i = new Interpreter();
		// The module runs in its own Interpreter, so its top-level names stay out of the
		// importer's scope unless exported.
		i.runStatementBlock(ast.root);
		
		// Build name-table from export-list
		Nametable nt = new Nametable();
		// An exported name that the module never defined at top level is skipped without an error.
		for(String var : i.export) {
			if(i.peekNT().contains(var)) {
				nt.put(var, i.peekNT().get(var));
			}
		}
		
		// Add to cache
		mkfks.put(name, nt);
		return nt;
	}
	
	/**
	 * Affects only names not yet cached, because both loaders return cached results first.
	 */
	public static void addInclude(File directory) {
		includeDirs.add(directory);
	}
	
	/**
	 * The Internal annotation picks the bindingIntern bridges; every other class gets
	 * bindingExtern bridges.
	 */
	private static boolean importClass(Class<?> clazz, Nametable target, boolean flattened) {
		// Check if clazz is an internal class (use annotation)
		if(isInternalClass(clazz)) {
			return importClassInternal(clazz, target, flattened);
		}
		else {
			return importClassExternal(clazz, target, flattened);
		}
	}

	private static boolean importClassExternal(Class<?> clazz, Nametable target, boolean flattened) {
		// Overloaded static methods are each put under the same method name, one after another.
		if(flattened) {
			// Import all public, static methods directly into target name-table
			for(Method m : clazz.getDeclaredMethods()) {
				boolean isPublic = Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers());
				if(isPublic) {
					NFunctionDef fun = new NFunctionDef();
					fun.bindingExtern = new BridgePackedStatic(clazz, m);
					target.put(m.getName(), fun);
				}
			}
		}
		else {
			// Create new object
			NObject object = new NObject();
			
			// Create and register constructor
			for(Constructor<?> c : clazz.getDeclaredConstructors()) {
				if(Modifier.isPublic(c.getModifiers())) {
					NFunctionDef fun = new NFunctionDef();
					fun.bindingExtern = new BridgePackedConstructor(clazz, c);
					object.nametable.put("new", fun);
					break;
				}
			}
			
			// Register static methods of clazz in the created NObject
			for(Method m : clazz.getDeclaredMethods()) {
				boolean isPublic = Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers());
				if(isPublic) {
					NFunctionDef fun = new NFunctionDef();
					fun.bindingExtern = new BridgePackedStatic(clazz, m);
					object.nametable.put(m.getName(), fun);
				}
			}
	
			// Register created object with its simple class name in the target name-table
			target.put(clazz.getSimpleName(), object);
		}
		return true;
	}
	
	private static boolean importClassInternal(Class<?> clazz, Nametable target, boolean flattened) {
		if(flattened) {
			// Import all public, static methods directly into target name-table
			for(Method m : clazz.getDeclaredMethods()) {
				boolean isPublic = Modifier.isStatic(m.getModifiers()) && Modifier.isPublic(m.getModifiers());
				if(isPublic) {
					NFunctionDef fun = new NFunctionDef();
					fun.bindingIntern = new BridgeUnpackedStatic(clazz, m);
					target.put(m.getName(), fun);
				}
			}
		}
		else {
			// Create new object
			NObject object = new NObject();
	
			// Create and register constructor
			for(Constructor<?> constructor : clazz.getDeclaredConstructors()) {
				// Varargs constructors are passed over here, so `new` binds the first public
				// fixed-arity constructor found.
				if(constructor.isVarArgs()) continue;
				if(Modifier.isPublic(constructor.getModifiers())) {
					NFunctionDef fun = new NFunctionDef();
					fun.bindingIntern = new BridgeUnpackedConstructor(clazz, constructor);
					object.nametable.put("new", fun);
					break;
				}
			}
			
			// Register static methods of clazz in the created NObject
			for(Method m : clazz.getDeclaredMethods()) {
				boolean isPublic = Modifier.isPublic(m.getModifiers()) && Modifier.isStatic(m.getModifiers());
				if(isPublic) {
					NFunctionDef fun = new NFunctionDef();
					fun.bindingIntern = new BridgeUnpackedStatic(clazz, m);
					object.nametable.put(m.getName(), fun);
				}
			}
	
			// Register created object with its simple class name in the target name-table
			target.put(clazz.getSimpleName(), object);
		}
		
		return true;
	}
	
	private static boolean importJavaClassFile(String name, Nametable target, boolean flattened) {
		Class<?> clazz = loadJavaClassFile(name);
		// A null class means loading failed and the stack trace was already printed.
		if(clazz != null) {
			return importClass(clazz, target, flattened);
		}
		else {
			return false;
		}
	}
	
	/**
	 * In flattened form the last segment names a member, so `a.b.c` imports member `c` of module
	 * `a.b`, and `a.b.*` imports every exported name.
	 */
	private static boolean importMkfkFile(String name, Nametable target, boolean flattened) {
		if(flattened) {
			// A flattened name without a dot names no module member, only a Java class.
			int index = name.lastIndexOf('.');
			if(index < 0) {
				return false;
			}
			String path = name.substring(0, index);
			String var = name.substring(index + 1, name.length());
			Nametable mkfk = __loadMkfkFile(path);
			if(mkfk == null) {
				return false;
			}
			
			if(var.equals("*")) {
				target.putAll(mkfk);
			}
			else {
				if(mkfk.contains(var)) {
					target.put(var, mkfk.get(var));
				}
				else {
					// With assertions off this returns false, and importModule then tries the same
					// dotted name as a Java class.
					assert(false);
					return false;
				}
			}
			return true;
		}
		else {
			Nametable mkfk = __loadMkfkFile(name);
			if(mkfk == null) {
				return false;
			}
			// `a.b` binds as `b`; a name without a dot binds under itself, because lastIndexOf
			// gives -1 and the substring starts at 0.
			String localName = name.substring(name.lastIndexOf(".") + 1);
			NObject object = new NObject();
			object.nametable.putAll(mkfk);
			target.put(localName, object);
			return true;
		}
	}
	
	public static boolean importModule(String name, Nametable target) {
		return importModule(name, target, false);
	}
	
	private static boolean importModule(String name, Nametable target, boolean flattened) {
		// The script is tried first, so a `.mkfk` module hides a Java class with the same dotted
		// name.
		if(importMkfkFile(name, target, flattened)) {
			return true;
		}
		else if(importJavaClassFile(name, target, flattened)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public static boolean importStaticModule(String name, Nametable target) {
		return importModule(name, target, true);
	}

	private static boolean isInternalClass(Class<?> clazz) {
		for(Annotation a : clazz.getAnnotations()) {
			if(a.annotationType().equals(Internal.class)) return true;
		}
		return false;
	}
	
	/**
	 * Both exceptions are printed and turned into null, so a failed class lookup prints a trace
	 * while importModule just returns false.
	 */
	private static Class<?> loadJavaClassFile(String name) {
		try {
			return __loadJavaClassFile(name);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
