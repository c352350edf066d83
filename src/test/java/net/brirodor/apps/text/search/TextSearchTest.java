/*
 * Checks the text search program end to end by starting its main class in a child JVM and
 * comparing exit status and standard output with what a user would see. Before each test,
 * createFiles builds a folder with four small files, one of them in a subfolder, and the expected
 * output lines are built from the absolute paths it keeps. The run helper puts TEST_DIR into the
 * child's environment, so the test can check that the program replaces ${TEST_DIR} in an argument
 * with that folder.
 */
package net.brirodor.apps.text.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program as its user does, in a JVM of its own, so exit status and standard input are
 * real.
 */
public class TextSearchTest {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	private File dir;
	/**
	 * These hold the absolute paths of the files that contain some casing of hello. d.txt has
	 * none, so its path is never kept.
	 */
	private String a;
	private String b;
	private String c;
	
	private static final class Run {
		int status;
		String out;
		String err;
	}
	
	@Before
	public void createFiles() throws Exception {
		this.dir = this.tmp.newFolder("d");
		this.a = write("a.txt", "Hello World\nnothing\nsay hello again\n");
		this.b = write("b.log", "hello\n");
		// This file is found only in recursive runs.
		this.c = write("sub/c.txt", "HELLO sub\n");
		write("d.txt", "none\n");
	}
	
	private String write(final String name, final String text) throws Exception {
		File f = new File(this.dir, name);
		// Only sub/c.txt needs its parent created here.
		f.getParentFile().mkdirs();
		// ISO-8859-1 writes é as a single byte, and readsTheGivenEncoding depends on that byte.
		Files.write(f.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
		return f.getAbsolutePath();
	}
	
	private Run run(final String input, final String mainClass, final String... args)
			throws Exception {
		// The child uses the same java binary and class path as this JVM, so it can load the main
		// classes and the test classes.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
			System.getProperty("java.home")+"/bin/java", "-cp",
			System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		// Writing output to files rather than pipes keeps the child from blocking on output nobody
		// reads while the test waits for it.
		File out = this.tmp.newFile();
		File err = this.tmp.newFile();
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err);
		pb.environment().put("TEST_DIR", this.dir.getPath());
		Process p = pb.start();
		// Closing stdin gives the child end of input, so a prompt's readLine returns null once the
		// given text is used up.
		try (OutputStream in = p.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		Run r = new Run();
		r.status = p.waitFor();
		r.out = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		r.err = new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8);
		return r;
	}
	
	private Run search(final String... args) throws Exception {
		return run("", Main.class.getName(), args);
	}
	
	private static String lines(final String... lines) {
		// For example, lines("x", "y") gives "x\ny\n", and no arguments give "".
		return lines.length == 0 ? "" : String.join("\n", lines)+"\n";
	}
	
	@Test
	public void reportsTheVersion() throws Exception {
		String out = run("", VersionInfo.class.getName()).out;
		for (String s : new String[] {"0.17.672", "developmental", "2016-10-24 13:48:00", "Alex Sample"}) {
			assertTrue(out, out.contains(s));
		}
	}
	
	@Test
	public void listsMatchingFilesOfAFolder() throws Exception {
		// Flat and ignoring case: the subfolder and the file without a match are left out.
		Run r = search("dir=${TEST_DIR}", "search=hello", "redirection");
		assertEquals(0, r.status);
		assertEquals(lines(this.a, this.b), r.out);
		// With redirection, the file names reach stderr as well as stdout.
		assertTrue(r.err, r.err.contains(this.b));
		// Without progress, stdout is the only place left for the result.
		assertEquals(lines(this.a, this.b),
			search("dir="+this.dir, "search=hello", "progress=false").out);
		
		// Whole names are matched: "a.*" excludes a.txt only.
		r = search("dir="+this.dir, "search=hello", "redirection", "recursive",
			"include=.*\\.txt", "exclude=a.*");
		// With recursive and include, the candidates are a.txt, c.txt and d.txt. The exclude drops
		// a.txt, and d.txt has no hello, which leaves only c.txt.
		assertEquals(lines(this.c), r.out);
	}
	
	@Test
	public void printsMatchingLines() throws Exception {
		// Each line reads path:line:column: text, with a 1-based column. Without "all", only
		// a.txt's first matching line is printed.
		assertEquals(lines(this.a+":1:1: Hello World", this.b+":1:1: hello"),
			search("in="+this.a, "in="+this.b, "search=hello", "line").out);
		// The pattern matches "Hello" only because case is ignored by default.
		assertEquals(lines(this.a+":1:1: Hello World", this.a+":3:5: say hello again"),
			search("in="+this.a, "match=h.l+o", "line", "all").out);
		assertEquals(lines(this.a+":3:5: say hello again"),
			search("in="+this.a, "search=hello", "line", "case").out);
	}
	
	@Test
	public void readsTheGivenEncoding() throws Exception {
		String latin = write("latin.txt", "caf\u00e9\n");
		// With UTF-8, the lone é byte does not decode to é, so the same pattern finds nothing.
		assertEquals(lines(latin), search("in="+latin, "match=caf\\u00e9$",
			"encoding=ISO-8859-1", "redirection").out);
		assertEquals("", search("in="+latin, "match=caf\\u00e9$",
			"encoding=UTF-8", "redirection").out);
	}
	
	@Test
	public void verboseReportsVersionAndFileCount() throws Exception {
		String out = search("dir="+this.dir, "search=hello", "verbose").out;
		assertTrue(out, out.startsWith("Version 0.17.672"));
		// The count is 2 because a.txt and b.log match in the flat folder.
		assertTrue(out, out.endsWith("2 match(es) found.\n"));
	}
	
	@Test
	public void loopsUntilEndOfInputAndWaits() throws Exception {
		// One newline gives a second run, and then end of input stops the loop. The split uses -1
		// so that it counts every occurrence of the path, including the last.
		Run r = run("\n", Main.class.getName(), "in="+this.b, "search=hello", "line", "loop");
		assertEquals(0, r.status);
		assertEquals(2, r.out.split(this.b, -1).length-1);
		
		assertTrue(search("in="+this.b, "search=hello", "wait").out.contains("Press ENTER"));
		// Nothing matched, so match-wait-only switches loop and wait off before any prompt.
		assertFalse(search("in="+this.b, "search=zzz", "loop", "wait", "match-wait-only")
			.out.contains("Press ENTER"));
	}
	
	@Test
	public void mistakesEndWithTheirMessage() throws Exception {
		// Each row holds the expected message first and the arguments after it.
		String[][] cases = {
			{"One of the items in, dir must be given.", "search=x"},
			{"Only one of the items in, dir may be given.", "in="+this.a, "dir="+this.dir, "search=x"},
			{"One of the items search, match must be given.", "in="+this.a},
			{"Only one of the items search, match may be given.", "in="+this.a, "search=x", "match=x"},
			{"Unknown item: serch", "in="+this.a, "serch=x"},
			{"Input file not found: "+this.dir+"/none", "in="+this.dir+"/none", "search=x"},
			{"Directory not found: "+this.a, "dir="+this.a, "search=x"},
			{"No input files found.", "dir="+this.dir, "include=a", "search=x"},
			{"Invalid pattern \"w(\": Unclosed group", "in="+this.a, "match=w("},
		};
		for (String[] k : cases) {
			Run r = search(Arrays.copyOfRange(k, 1, k.length));
			assertEquals(k[0], 1, r.status);
			// The test only checks the start of the output, because a pattern error's message
			// continues past the given text.
			assertTrue(r.out, r.out.startsWith(k[0]));
		}
	}
}
