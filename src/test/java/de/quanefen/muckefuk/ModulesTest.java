package de.quanefen.muckefuk;

import static org.junit.Assert.assertEquals;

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
		String module = "sq = func(x) { return x * x; };\ncube = func(x) { return x * x * x; };\nexport(\"sq\", \"cube\");\n";
		Child.write(dir, "lib/util/mathx.mkfk", module);
		// the working folder is searched before the -I folders
		Child.write(dir, "util/mathx.mkfk", module.replace("x * x * x", "0"));
		Child.write(dir, "lib/util/other.mkfk", module);
		assertEquals("9\n0\n8\n25\nnull\n", Child.script(dir,
				"import(\"util.mathx\");\nprint(mathx.sq(3));\nprint(mathx.cube(2));\n"
				+ "import_static(\"util.other.cube\");\nprint(cube(2));\n"
				+ "import_static(\"util.other.*\");\nprint(sq(5));\n", "-I", "lib"));
	}

	@Test
	public void javaClassFromIncludeFolder() throws Exception {
		File dir = tmp.getRoot();
		File src = Child.write(dir, "src/demo/Counter.java", "package demo;\npublic class Counter {\n"
				+ "  private int n;\n  public Counter(int start) { n = start; }\n"
				+ "  public int inc(int by) { n += by; return n; }\n"
				+ "  public static int twice(int x) { return 2 * x; }\n}\n");
		ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", new File(dir, "classes").getPath(), src.getPath());
		assertEquals("7 9 42\nnull\n", Child.script(dir,
				"import(\"demo.Counter\");\nc = Counter.new(5);\nprint(c.inc(2), c.inc(2), Counter.twice(21));\n",
				"-I", "classes"));
	}

	@Test
	public void stdCollections() throws Exception {
		assertEquals("4 2 null 0\n1\n2\n3\n4\n5 true false 3\na 5\nb 2\nc 3\ntrue false 4\n0\n1\n2\n3\n1 4\nnull\n",
				Child.script(tmp.getRoot(),
				"import(\"std.Array\"); import(\"std.Map\"); import(\"std.Set\"); import(\"std.Object\");\n"
				+ "a = Array.new(1, 2, 3);\na.add(4);\nprint(a.size(), a.get(1), a.get(9), Array.new().size());\n"
				+ "for (x in a) print(x);\n"
				+ "m = Map.new(a: 1, b: 2);\nm.put(\"c\", 3);\nm.put(\"a\", 5);\n"
				+ "print(m.get(\"a\"), m.has(\"b\"), m.has(\"z\"), m.size());\n"
				+ "for (k, v in m) print(k, v);\n"
				+ "s = Set.new(3, 1, 3, 2);\ns.add(0);\nprint(s.has(1), s.has(7), s.size());\n"
				+ "for (x in s) print(x);\n"
				+ "o = Object.new(x: 1, y: 2);\no2 = Object { x: 4 };\nprint(o.x, o2.x);\n"));
	}
}
