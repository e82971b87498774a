/*
 * Exercises import and import_static with .mkfk modules looked up in the working folder and in -I
 * folders, and with Java classes compiled while the test runs. Every script runs in a child
 * process through Child.script. The tests also check that an exception thrown inside a Java call
 * ends the process with status 1, and they run the std Array, Map, Set and Object types.
 */
package de.quanefen.muckefuk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Imports of .mkfk modules and Java classes, and the std library. */
public class ModulesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mkfkModulesFromIncludeFolder() throws Exception {
		File dir = tmp.getRoot();
		// The module exports both functions by name through export, and the tests reach them as
		// mathx.sq or as bare names.
		String module = "sq = func(x) { return x * x; };\ncube = func(x) { return x * x * x; };\nexport(\"sq\", \"cube\");\n";
		Child.write(dir, "lib/util/mathx.mkfk", module);
		// the working folder is searched before the -I folders
		Child.write(dir, "util/mathx.mkfk", module.replace("x * x * x", "0"));
		// other.mkfk exists only under lib, so the import_static lines can only resolve through -I
		// lib, where cube is real.
		Child.write(dir, "lib/util/other.mkfk", module);
		// Trace: mathx comes from the working-folder copy, so sq(3) = 9 and its cube returns 0.
		// The single-name import_static binds other's real cube, giving 8. The .* form binds every
		// export, so sq(5) = 25.
		assertEquals("9\n0\n8\n25\nnull\n", Child.script(dir,
				"import(\"util.mathx\");\nprint(mathx.sq(3));\nprint(mathx.cube(2));\n"
				+ "import_static(\"util.other.cube\");\nprint(cube(2));\n"
				+ "import_static(\"util.other.*\");\nprint(sq(5));\n", "-I", "lib"));
	}

	/** Compiles demo.Counter, an @Internal demo.Boom and the package-less Tools into dir/classes. */
	private static void compileClasses(File dir) throws Exception {
		// Counter declares a private no-argument constructor before the public int one. It also
		// has instance and static methods whose exceptions carry different messages, so each
		// failure can be told apart.
		File counter = Child.write(dir, "src/demo/Counter.java", "package demo;\npublic class Counter {\n"
				+ "  private int n;\n  private Counter() { }\n  public Counter(int start) { n = start; }\n"
				+ "  public int inc(int by) { n += by; return n; }\n"
				+ "  public int fail() { throw new IllegalStateException(\"instance\"); }\n"
				+ "  public static int twice(int x) { return 2 * x; }\n"
				+ "  public static int sfail() { throw new IllegalStateException(\"static\"); }\n}\n");
		// Boom's annotation and its ASTNode return type name the program's own types, which is why
		// the compiler gets Child.CLASSES as its class path.
		File boom = Child.write(dir, "src/demo/Boom.java", "package demo;\n"
				+ "@de.quanefen.muckefuk.bridge.Internal\npublic class Boom {\n"
				+ "  public static de.quanefen.muckefuk.parser.ASTNode fail() { throw new IllegalStateException(\"internal\"); }\n}\n");
		// Tools has no package, so it is imported by its bare name.
		File tools = Child.write(dir, "src/Tools.java", "public class Tools {\n"
				+ "  public static int triple(int x) { return 3 * x; }\n}\n");
		// The null streams leave the compiler on the standard streams. The classes go to
		// dir/classes, which the scripts reach as -I classes relative to their working folder.
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", Child.CLASSES,
				"-d", new File(dir, "classes").getPath(), counter.getPath(), boom.getPath(), tools.getPath());
	}

	@Test
	public void javaClassFromIncludeFolder() throws Exception {
		File dir = tmp.getRoot();
		compileClasses(dir);
		// new binds the public constructor, not the private one declared first
		assertEquals("7 9 42\n9\nnull\n", Child.script(dir,
				"import(\"demo.Counter\");\nc = Counter.new(5);\nprint(c.inc(2), c.inc(2), Counter.twice(21));\n"
				+ "import_static(\"Tools\");\nprint(triple(3));\n",
				"-I", "classes"));
	}

	@Test
	public void failureInJavaEndsTheScriptWithError() throws Exception {
		File dir = tmp.getRoot();
		compileClasses(dir);
		// Each pair is a script and the Java exception class and message expected inside the
		// RuntimeException. The last pair passes the null returned by an empty return to
		// Array.add.
		String[][] calls = {
				{"import(\"demo.Counter\");\nCounter.new(1).fail();\n", "IllegalStateException: instance"},
				{"import(\"demo.Counter\");\nCounter.sfail();\n", "IllegalStateException: static"},
				{"import(\"demo.Counter\");\nCounter.new(1).inc(\"x\");\n", "IllegalArgumentException: argument type mismatch"},
				{"import(\"demo.Counter\");\nCounter.twice(\"x\");\n", "IllegalArgumentException: argument type mismatch"},
				{"import(\"demo.Boom\");\nBoom.fail();\n", "IllegalStateException: internal"},
				{"import(\"std.Array\");\nnone = func() { return; };\nArray.new().add(none());\n", "RuntimeException: Value is null"}};
		for (String[] call : calls) {
			// print("after") is appended, but the output must begin with the main-thread
			// exception, so nothing is printed before the failure. out doubles as the assertion
			// message so that a mismatch shows what was printed.
			String out = Child.script(dir, call[0] + "print(\"after\");\n", "-I", "classes");
			assertEquals(out, 1, Child.status);
			assertTrue(out, out.startsWith("Exception in thread \"main\" java.lang.RuntimeException: java.lang." + call[1] + "\n"));
		}
	}

	@Test
	public void stdCollections() throws Exception {
		// Trace: get(1) = 2 shows 0-based indexes, and get(9) gives null. put("a", 5) overwrites 1
		// but keeps a first in iteration. Set drops the duplicate 3 and iterates 0 to 3 in
		// ascending order, not insertion order. Two empty objects count as distinct members, so
		// that set has size 2. Object.new and Object { x: 4 } both build objects.
		assertEquals("4 2 null 0\n1\n2\n3\n4\n5 true false 3\na 5\nb 2\nc 3\ntrue false 4 2\n0\n1\n2\n3\n1 4\nnull\n",
				Child.script(tmp.getRoot(),
				"import(\"std.Array\"); import(\"std.Map\"); import(\"std.Set\"); import(\"std.Object\");\n"
				+ "a = Array.new(1, 2, 3);\na.add(4);\nprint(a.size(), a.get(1), a.get(9), Array.new().size());\n"
				+ "for (x in a) print(x);\n"
				+ "m = Map.new(a: 1, b: 2);\nm.put(\"c\", 3);\nm.put(\"a\", 5);\n"
				+ "print(m.get(\"a\"), m.has(\"b\"), m.has(\"z\"), m.size());\n"
				+ "for (k, v in m) print(k, v);\n"
				+ "s = Set.new(3, 1, 3, 2);\ns.add(0);\nprint(s.has(1), s.has(7), s.size(), Set.new({ }, { }).size());\n"
				+ "for (x in s) print(x);\n"
				+ "o = Object.new(x: 1, y: 2);\no2 = Object { x: 4 };\nprint(o.x, o2.x);\n"));
	}
}
