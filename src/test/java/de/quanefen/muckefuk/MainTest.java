/*
 * Drives the command line through child processes: a plain run, the --token and --ast modes, the
 * DotExporter main class, and the error report together with the exit status. Graph node ids are
 * hash codes, so numberNodes renumbers them before the output is compared with AST.
 */
package de.quanefen.muckefuk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The command line's modes, its error report and the graphviz exporter. */
public class MainTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Numbers the graph's node ids in order of appearance, since they are hash codes. */
	private static String numberNodes(String graph) {
		Map<String, Integer> ids = new HashMap<>();
		// The optional minus sign covers negative hash codes. \b keeps the match from starting
		// inside a longer word.
		Matcher m = Pattern.compile("\\bn-?\\d+").matcher(graph);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			// computeIfAbsent gives an id the next free number on its first appearance and the
			// same number after that. The replacement holds only n and digits, so
			// appendReplacement finds no group references in it.
			m.appendReplacement(sb, "n" + ids.computeIfAbsent(m.group(), k -> ids.size()));
		}
		return m.appendTail(sb).toString();
	}

	/**
	 * The tree for x = 1 + "s": an = node with name x and a + node over int 1 and string s. n1,
	 * the parent of n0, has an edge here but no label line.
	 */
	private static final String AST = "graph g {\n"
			+ "n0[label=\"NBinOp =\"];\nn1 -- n0;\n"
			+ "n2[label=\"NName x\"];\nn0 -- n2;\n"
			+ "n3[label=\"NBinOp +\"];\nn0 -- n3;\n"
			+ "n4[label=\"NInt 1\"];\nn3 -- n4;\n"
			+ "n5[label=\"NString s\"];\nn3 -- n5;\n}";

	@Test
	public void runsScriptAndPrintsLastResult() throws Exception {
		// After the run the value of the last statement, f(2, 5) = 10, is printed.
		assertEquals("12 hi true\n10\n", Child.script(tmp.getRoot(),
				"f = func(a, b) { return a * b; };\nprint(f(3, 4), \"hi\", 1 < 2);\nf(2, 5);\n"));
	}

	@Test
	public void tokenModePrintsOneTokenALine() throws Exception {
		assertEquals("60 x\n10 =\n61 1\n13 +\n61 2\n8 ;\n1 EOF\n",
				Child.script(tmp.getRoot(), "x = 1 + 2;", "--token"));
	}

	@Test
	public void astModePrintsGraph() throws Exception {
		// --ast output ends with a newline, while the .gv file that DotExporter writes does not.
		assertEquals(AST + "\n", numberNodes(Child.script(tmp.getRoot(), "x = 1 + \"s\";", "--ast")));
	}

	@Test
	public void dotExporterWritesHelloworldGv() throws Exception {
		Child.write(tmp.getRoot(), "helloworld", "x = 1 + \"s\";");
		// DotExporter reads helloworld from the working folder, which Child.run sets to tmp, and
		// writes helloworld.gv beside it.
		Child.run(tmp.getRoot(), "de.quanefen.muckefuk.util.DotExporter");
		assertEquals(AST, numberNodes(Files.readString(new File(tmp.getRoot(), "helloworld.gv").toPath())));
	}

	@Test
	public void errorsPrintPlaceLineAndCaret() throws Exception {
		File dir = tmp.getRoot();
		String path = new File(dir, "main.mkfk").getAbsolutePath();
		// The tab counts as one column, so y sits at column 8. The caret line keeps the tab, so
		// the caret lines up under y.
		assertEquals(path + ":2:8: undefined name\n\tprint(y);\n\t      ^\n",
				Child.script(dir, "x = 1;\n\tprint(y);\n"));
		assertEquals(1, Child.status);
		// A missing ';' is reported at column 6, one past the end of the five-character line.
		assertEquals(path + ":2:6: expected ';'\ny = 2\n     ^\n", Child.script(dir, "x = 1;\ny = 2"));
		File missing = new File(dir, "nope.mkfk");
		assertEquals("File does not exist " + missing.getAbsolutePath() + "\n",
				Child.run(dir, "de.quanefen.muckefuk.Main", missing.getAbsolutePath()));
		assertEquals(1, Child.status);
	}
}
