/*
 * Runs scripts through Child.script covering objects and their methods, the call and new hooks,
 * globals, tuple and pair assignment, the builtin functions, operator precedence, short-circuiting
 * and scope rules, comparing the whole child-process output.
 */
package de.quanefen.muckefuk;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Objects, tuples, pairs, builtins, and the interpreter's rules for operators and scopes. */
public class ObjectsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void objects() throws Exception {
		// A func whose first parameter is self gets p through p.get(), and a cfunc gets it as o.
		// An object with call can be called: c(4) = 5. P { 7 } and P { 8; } both go through P.new.
		// global.z set inside g is visible at top level.
		assertEquals("5 5 5\n5\n7 8\n3\nnull\n", Child.script(tmp.getRoot(),
				"p = { x = 1; get = func(self) { return self.x; }; cget = cfunc(o) { return o.x; }; };\n"
				+ "p.x = 5;\nprint(p.x, p.get(), p.cget());\n"
				+ "c = { call = func(a) { return a + 1; }; };\nprint(c(4));\n"
				+ "P = { new = func(v) { return { val = v; }; }; };\no = P { 7 };\no2 = P { 8; };\nprint(o.val, o2.val);\n"
				+ "g = func() { global.z = 3; };\ng();\nprint(z);\n"));
	}

	@Test
	public void tuplesAndPairs() throws Exception {
		// The tuple assignment swaps a and b. A pair such as "a": 1 splits into key and value.
		assertEquals("2 1\na 1\nnull\n", Child.script(tmp.getRoot(),
				"a, b = 1, 2;\na, b = b, a;\nprint(a, b);\nk, v = \"a\": 1;\nprint(k, v);\n"));
	}

	@Test
	public void builtins() throws Exception {
		// copy(1) gives 1, and if_null returns its second argument only for null. use(m) brings
		// m's member mm into scope, so mm prints 8.
		assertEquals("pair int str bool tuple object null\n1 true false 2 1\n8\n-4 false\nnull\n", Child.script(tmp.getRoot(),
				"t = 1, 2;\nnone = func() { return; };\n"
				+ "print(type(a: 1), type(1), type(\"s\"), type(true), type(t), type({ }), type(none()));\n"
				+ "print(copy(1), isnull(none()), isnull(1), if_null(none(), 2), if_null(1, 2));\n"
				+ "m = { mm = 8; };\nuse(m);\nprint(mm);\n"
				+ "print(neg(4), not(true));\n"));
	}

	@Test
	public void operatorsBindByPrecedenceAndShortCircuit() throws Exception {
		// - and / group from the left (10 - 2 - 3 = 5, 8 / 2 / 2 = 2), while assignment groups
		// from the right. The undefined name nothing is never evaluated because && and || stop
		// early.
		assertEquals("5 14 20 2 true\n3 3\nfalse true\nnull\n", Child.script(tmp.getRoot(),
				"print(10 - 2 - 3, 2 + 3 * 4, (2 + 3) * 4, 8 / 2 / 2, 1 + 2 == 3);\n"
				+ "a = b = 3;\nprint(a, b);\n"
				+ "print(false && nothing, true || nothing);\n"));
	}

	@Test
	public void functionsDoNotSeeCallersLocals() throws Exception {
		File dir = tmp.getRoot();
		String path = new File(dir, "main.mkfk").getAbsolutePath();
		// g sees no locals of its caller f, so hidden is undefined at column 21 even though f has
		// just set it.
		assertEquals(path + ":1:21: undefined name\ng = func() { return hidden; };\n                    ^\n",
				Child.script(dir, "g = func() { return hidden; };\nf = func() { hidden = 1; return g(); };\nf();\n"));
	}
}
