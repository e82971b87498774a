/*
 * Checks the control-flow statements end to end: each test writes a script to main.mkfk in a fresh
 * folder, runs Main on it in a child process through Child.script, and compares everything the
 * process printed. The final null in most expected strings is the value of the script's last
 * statement, a print call, which the program prints once the script has run.
 */
package de.quanefen.muckefuk;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The statement extensions: if, loop, while, until, for, match, when and enum. */
public class ControlFlowTest {
	/**
	 * TemporaryFolder gives each test its own empty folder, so the main.mkfk written by one test
	 * cannot be read by another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void ifAndLoops() throws Exception {
		// Trace: x = 5 prints big, and the if expression yields 2. loop (2) prints l twice. The
		// bare loop stops at n = 3. The while loop skips 4 through continue and prints 5 and 6.
		// until counts n down to 0.
		assertEquals("big\n2\nl\nl\n3\n5\n6\n0\nnull\n", Child.script(tmp.getRoot(),
				"x = 5;\n"
				+ "if (x > 3) { print(\"big\"); } else { print(\"small\"); }\n"
				+ "y = if (x < 3) 1 else 2;\nprint(y);\n"
				+ "loop (2) print(\"l\");\n"
				+ "n = 0;\nloop { n = n + 1; if (n == 3) { break; } }\nprint(n);\n"
				+ "while (n < 6) { n = n + 1; if (n == 4) { continue; } print(n); }\n"
				+ "until (n == 0) n = n - 1;\nprint(n);\n"));
	}

	@Test
	public void forOverRangeArrayAndIterator() throws Exception {
		// range(3) yields 0, 1 and 2, and the array loop breaks on 9, so only 7 and 8 print. Any
		// object with hasNext and next can be iterated: next raises i to 1, 2 and 3, and hasNext
		// turns false at 3.
		assertEquals("0\n1\n2\n7\n8\n1\n2\n3\nnull\n", Child.script(tmp.getRoot(),
				"for (i in range(3)) print(i);\n"
				+ "import(\"std.Array\");\n"
				+ "for (v in Array.new(7, 8, 9)) { if (v == 9) { break; } print(v); }\n"
				+ "it = { i = 0; hasNext = func(self) { return self.i < 3; };\n"
				+ "  next = func(self) { self.i = self.i + 1; return self.i; }; };\n"
				+ "for (v in it) print(v);\n"));
	}

	@Test
	public void matchAndWhen() throws Exception {
		File dir = tmp.getRoot();
		// (1, 2) matches (1, b) with b = 2, giving 20, while 3 falls to _. w + 1 = 3 is not in 1,
		// 2. Without a subject, when takes the first true guard (w > 1). The label two is a name
		// whose value 2 matches w, so labels are evaluated, not only literals.
		assertEquals("20\nany\nlow\nhigh\nb\ntwo\nnull\n", Child.script(dir,
				"r = match (1, 2) { (1, b) => b * 10; _ => 0; };\nprint(r);\n"
				+ "print(match (3) { (1, b) => b; _ => \"any\"; });\n"
				+ "w = 2;\n"
				+ "print(when (w) { 1, 2 => \"low\"; _ => \"high\"; });\n"
				+ "print(when (w + 1) { 1, 2 => \"low\"; _ => \"high\"; });\n"
				+ "print(when { w > 5 => \"a\"; w > 1 => \"b\"; _ => \"c\"; });\n"
				+ "two = 2;\nprint(when (w) { 1 => \"one\"; two => \"two\"; _ => \"other\"; });\n"));
		String path = new File(dir, "main.mkfk").getAbsolutePath();
		// A guard in a subject-less when must be boolean. The report gives path, 1-based line and
		// column, the source line, and a caret under column 8, which holds the 1.
		assertEquals(path + ":1:8: expression does not evaluate to boolean value\nwhen { 1 => 2; }\n       ^\n",
				Child.script(dir, "when { 1 => 2; }\n"));
	}

	@Test
	public void enumMembersCompare() throws Exception {
		assertEquals("true false true false\nnull\n", Child.script(tmp.getRoot(),
				"Color = enum { RED, GREEN, BLUE };\n"
				+ "print(Color.RED == Color.RED, Color.GREEN == Color.BLUE, Color.RED < Color.BLUE, Color.BLUE < Color.GREEN);\n"));
	}
}
