package de.quanefen.muckefuk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Test helper: runs the program in a child process with the folder as working folder, as a user
 * runs it (Err ends the process), and gives back all it printed; status holds its exit status.
 */
public class Child {
	public static final String CLASSES = new File("target/classes").getAbsolutePath();
	public static int status;

	public static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), text);
		return f;
	}

	/** Writes the script to main.mkfk in dir and runs Main on it with the flags. */
	public static String script(File dir, String text, String... flags) throws Exception {
		List<String> args = new ArrayList<>(List.of(write(dir, "main.mkfk", text).getAbsolutePath()));
		args.addAll(Arrays.asList(flags));
		return run(dir, "de.quanefen.muckefuk.Main", args.toArray(new String[0]));
	}

	public static String run(File dir, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<>(List.of(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp", CLASSES, mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		status = p.waitFor();
		return out;
	}
}
