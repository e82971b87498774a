/*
 * Resolves a script's import request into entries of a Nametable by trying three sources in turn:
 * a .mkfk script file, a class visible to the system class loader, and a class gathered earlier
 * from a jar by loadJarFile. A script module is lexed, parsed and run once in a fresh Interpreter.
 * Only the names it exports are kept, cached under the dotted module name. A class is exposed
 * through bridge wrappers: classes annotated with Internal get the unpacked bridges and all others
 * the packed ones. The jar class list and the script cache are static, so they persist across
 * every import in the process.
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
import de.quanefen.muckefuk.parser.AST;
import de.quanefen.muckefuk.parser.NFunctionDef;
import de.quanefen.muckefuk.parser.Parser;
import de.quanefen.muckefuk.struct.TokenIterator;
import de.quanefen.muckefuk.lexer.IToken;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class StaticModule {
    /**
     * Holds every class that loadJarFile loaded, in jar entry order; importJarClass searches it
     * linearly, and no code here removes entries.
     */
    private static ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
    /**
     * Export tables keyed by dotted module name; a missing file returns null without being cached,
     * so the disk is checked again on the next import of that name.
     */
    private static HashMap<String, Nametable> mkfks = new HashMap<String, Nametable>();

    /**
     * Each non-directory entry ending in .class becomes a binary name by dropping the
     * six-character suffix and turning slashes into dots, so "a/b/C.class" becomes "a.b.C". A
     * class that fails to load ends the loop with an exception, and the classes already added stay
     * in the list.
     */
    private static void __loadJarFile(File file) throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        try (JarFile jar = new JarFile(file)) {
            Enumeration<JarEntry> jenum = jar.entries();
            URL[] urls = {file.toURI().toURL()};
            URLClassLoader cl = URLClassLoader.newInstance(urls);

            while (jenum.hasMoreElements()) {
                JarEntry entry = jenum.nextElement();
                if (entry.isDirectory() || !entry.getName().endsWith(".class")) continue;
                String entryName = entry.getName().substring(0, entry.getName().length() - 6).replace('/', '.');
                Class<?> pluginClass = cl.loadClass(entryName);
                classes.add(pluginClass);
            }
        }
    }

    private static Nametable __loadMkfkFile(String mkfkFile) {
        // A module is interpreted only once; later imports, static or not, share the same exports
        // table.
        if (mkfks.containsKey(mkfkFile)) {
            return mkfks.get(mkfkFile);
        }
        // Get File
        String modulePath = mkfkFile.replace(".", "/") + ".mkfk";
        File module = new File(modulePath);
        if (!module.exists()) return null;
        System.out.println("Load " + module.getAbsolutePath());

        // Parse File
        assert module.exists();
        // The list goes in empty and the parser reads it next, so Loader.parse is expected to fill
        // it from the file.
        ArrayList<IToken> tokens = new ArrayList<IToken>();
        Loader.parse(module, tokens);
        {
            // Make AST
            TokenIterator it = new TokenIterator(tokens);
            AST ast = new Parser().parse(it);

            // Run AST
            Interpreter runtime = new Interpreter();
            // Running the top-level block is what fills runtime.export and the top name table, so
            // it must come before the export loop.
            runtime.runStatementBlock(ast.root);

            // add to cache
            Nametable exports = new Nametable();
            // An exported name that is not defined in the current top name table after the run is
            // silently left out.
            for (String e : runtime.export) {
                if (runtime.peekNT().contains(e)) {
                    exports.put(e, runtime.peekNT().get(e));
                }
            }
            mkfks.put(mkfkFile, exports);
            return exports;
        }
    }

    private static boolean importClass(Class<?> c, Nametable scope, boolean staticOnly) {
        if (isInternalClass(c)) {
            return importClassInternal(c, scope, staticOnly);
        } else {
            return importClassExternal(c, scope, staticOnly);
        }
    }

    /**
     * Always returns true, even when the class has no public static methods. Overloads share one
     * name, so the one that getDeclaredMethods lists last overwrites the others, and reflection
     * does not fix that order.
     */
    private static boolean importClassExternal(Class<?> c, Nametable scope, boolean staticOnly) {
        if (!staticOnly) {
            NObject obj = new NObject();
            // Constructor
            // "new" is added only if some public constructor exists, and binds the first public
            // one.
            for (Constructor constructor : c.getDeclaredConstructors()) {
                int mod = constructor.getModifiers();
                if (Modifier.isPublic(mod)) {
                    NFunctionDef t = new NFunctionDef();
                    t.bindingExtern = new BridgePackedConstructor(c, constructor);
                    obj.nametable.put("new", t);
                    break;
                }
            }
            // Methods
            for (Method m : c.getDeclaredMethods()) {
                int mod = m.getModifiers();
                if (Modifier.isPublic(mod) && Modifier.isStatic(mod)) {
                    NFunctionDef t = new NFunctionDef();
                    t.bindingExtern = new BridgePackedStatic(c, m);
                    obj.nametable.put(m.getName(), t);
                }
            }
            // Put class in scope
            scope.put(c.getSimpleName(), obj);
            return true;
        } else {
            // Method
            for (Method m : c.getDeclaredMethods()) {
                int mod = m.getModifiers();
                if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
                    NFunctionDef t = new NFunctionDef();
                    t.bindingExtern = new BridgePackedStatic(c, m);
                    scope.put(m.getName(), t);
                }
            }
            return true;
        }
    }

    /**
     * Mirrors importClassExternal but stores unpacked bridges in bindingIntern, and it does not
     * bind varargs constructors.
     */
    private static boolean importClassInternal(Class<?> c, Nametable scope, boolean staticOnly) {
        if (!staticOnly) {
            NObject obj = new NObject();
            // Constructor
            for (Constructor constructor : c.getDeclaredConstructors()) {
                int mod = constructor.getModifiers();
                // If every public constructor is varargs, the object gets no "new" entry at all.
                if (!constructor.isVarArgs() && Modifier.isPublic(mod)) {
                    NFunctionDef t = new NFunctionDef();
                    t.bindingIntern = new BridgeUnpackedConstructor(c, constructor);
                    obj.nametable.put("new", t);
                    break;
                }
            }
            // Methods
            for (Method m : c.getDeclaredMethods()) {
                int mod = m.getModifiers();
                if (Modifier.isPublic(mod) && Modifier.isStatic(mod)) {
                    NFunctionDef t = new NFunctionDef();
                    t.bindingIntern = new BridgeUnpackedStatic(c, m);
                    obj.nametable.put(m.getName(), t);
                }
            }
            // Put class in scope
            scope.put(c.getSimpleName(), obj);
            return true;
        } else {
            // Method
            for (Method m : c.getDeclaredMethods()) {
                int mod = m.getModifiers();
                if (Modifier.isStatic(mod) && Modifier.isPublic(mod)) {
                    NFunctionDef t = new NFunctionDef();
                    t.bindingIntern = new BridgeUnpackedStatic(c, m);
                    scope.put(m.getName(), t);
                }
            }
            return true;
        }
    }

    /**
     * Finds only classes already loaded by loadJarFile, matching on the fully qualified name.
     */
    public static boolean importJarClass(String classname, Nametable scope, boolean isStatic) {
        for (Class<?> c : classes) {
            if (c.getName().equals(classname)) {
                return importClass(c, scope, isStatic);
            }
        }
        return false;
    }

    public static boolean importJavaClass(String classname, Nametable scope, boolean isStatic) {
        try {
            // A missing class becomes false so importModule can go on to the jar classes.
            return importClass(ClassLoader.getSystemClassLoader().loadClass(classname), scope, isStatic);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    private static boolean importMkfkFile(String module, Nametable scope, boolean staticOnly) {
        if (staticOnly) {
            // In static mode the last segment names a member: "lib.math.sqrt" loads module
            // "lib.math" and binds "sqrt", and "lib.math.*" copies every export. A name with no
            // dot fails.
            int dotpos = module.lastIndexOf('.');
            if (dotpos < 0) return false;
            String modulename = module.substring(0, dotpos);
            String fname = module.substring(dotpos + 1, module.length());
            Nametable menv = __loadMkfkFile(modulename);
            if (menv == null) return false;
            if (fname.equals("*")) {
                scope.putAll(menv);
            } else if (menv.contains(fname)) {
                scope.put(fname, menv.get(fname));
            } else {
                // With assertions enabled, a name the module does not export throws AssertionError
                // instead of returning false.
                assert false;
                return false;
            }
            return true;
        } else {
            Nametable menv = __loadMkfkFile(module);
            if (menv == null) return false;
            // With no dot, lastIndexOf gives -1, so the whole name is used: "math" binds as
            // "math", "lib.math" also binds as "math".
            String modulename = module.substring(module.lastIndexOf(".") + 1);
            NObject obj = new NObject();
            obj.nametable.putAll(menv);
            scope.put(modulename, obj);
            return true;
        }
    }

    public static boolean importModule(String module, Nametable scope) {
        return importModule(module, scope, false);
    }

    private static boolean importModule(String module, Nametable scope, boolean staticOnly) {
        // Short-circuit order means a script file shadows a Java class of the same name, and jar
        // classes come last. In static mode the script branch splits off a member name, while the
        // class branches treat the whole string as a class name.
        return importMkfkFile(module, scope, staticOnly)
                || importJavaClass(module, scope, staticOnly)
                || importJarClass(module, scope, staticOnly);
    }

    public static boolean importStaticModule(String module, Nametable scope) {
        return importModule(module, scope, true);
    }

    private static boolean isInternalClass(Class<?> c) {
        // Internal has to be kept at runtime for getAnnotations to report it.
        for (Annotation a : c.getAnnotations()) {
            if (a.annotationType().equals(Internal.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Errors are printed and swallowed, so a caller cannot tell whether the jar loaded fully.
     */
    public static void loadJarFile(File file) {
        try {
            __loadJarFile(file);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
