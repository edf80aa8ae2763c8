/*
 * Runs the config-file tool as a new JVM for each action, with the same java and class path,
 * working in a temporary directory so that relative file names resolve there. Each check reads the
 * tool's printed output and "rc=" exit code or the file text it leaves. The last two tests call
 * ConfigPropertiesFile directly and compare the saved file exactly.
 */
package com.ibm.bbp.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs the config-file tool as its users do: one process per action. */
class ConfigPropFileIntTest
{
	@TempDir
	Path dir;

	/**
	 * Reads all output before waitFor so a full pipe cannot stall the child; "rc=N" is appended so
	 * callers can use endsWith("rc=0").
	 */
	private String run(String... args) throws Exception
	{
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		cmd.add("-cp");
		cmd.add(System.getProperty("java.class.path"));
		cmd.add(ConfigPropFileInt.class.getName());
		for (String a : args)
			cmd.add(a);
		Process p = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return out + "rc=" + p.exitValue();
	}

	@Test
	void propertyActionsKeepComments() throws Exception
	{
		Path f = dir.resolve("t.properties");
		Files.writeString(f, "# settings\nport=80\n# the name\nname=web\n");
		assertTrue(run("updateprp", "t.properties", "port", "8080").endsWith("rc=0"));
		// The results of these two runs are not checked here; their effect is checked in the file
		// text below.
		run("addprp", "t.properties", "newkey", "val", "added key");
		run("removeprp", "t.properties", "name");
		assertTrue(run("queryprp", "t.properties", "port").contains("port equals 8080"));
		String text = Files.readString(f);
		assertTrue(text.contains("# settings\nport=8080"), text);
		// The comment argument is written with no space after '#'.
		assertTrue(text.contains("#added key\nnewkey=val"), text);
		assertTrue(!text.contains("name=web"), text);
		assertTrue(run("queryprp", "t.properties", "name").contains("Property name not found"));
	}

	@Test
	void textActions() throws Exception
	{
		Path f = dir.resolve("t.txt");
		Files.writeString(f, "line one\n# a comment\nline two\n");
		run("addtxt", "t.txt", "line three");
		run("replacetxt", "t.txt", "line two", "line 2");
		// addtxt appends at the end and replacetxt swaps the whole matching line, leaving the
		// comment line untouched.
		assertEquals("line one\n# a comment\nline 2\nline three\n", Files.readString(f));
		assertTrue(run("querytxt", "t.txt", "line").contains("equals line one"));
		String missing = run("replacetxt", "t.txt", "no such line", "x");
		// A value that is not in the file gives exit code 1.
		assertTrue(missing.contains("Value not found in file") && missing.endsWith("rc=1"), missing);
	}

	@Test
	void badActionAndArgumentsAreReported() throws Exception
	{
		assertTrue(run("bogus", "t.txt", "x").contains("Invalid action"));
		// Too few arguments for updateprp.
		String out = run("updateprp", "t.properties");
		assertTrue(out.contains("Invalid argument list") && out.endsWith("rc=1"), out);
	}

	@Test
	void deleteAllTakesTheCommentAboveTheProperty() throws Exception
	{
		Path f = dir.resolve("t.properties");
		Files.writeString(f, "a=1\n# the name\nname=web\nport=80\n");
		ConfigPropertiesFile cfg = new ConfigPropertiesFile(f.toString(), true, 0);
		// With true, the comment line directly above the property goes too, as the expected text
		// shows.
		cfg.deleteAll("name", true);
		cfg.save();
		assertEquals("a=1\nport=80\n", Files.readString(f));
	}

	@Test
	void saveAsOverALongerFileLeavesNoOldTail() throws Exception
	{
		Path f = dir.resolve("t.properties");
		Files.writeString(f, "port=80\n");
		Path copy = dir.resolve("copy.properties");
		Files.writeString(copy, "# an older and longer file\nport=8080\n");
		new ConfigPropertiesFile(f.toString()).saveAs(copy.toString(), 0);
		// The longer target must hold exactly the source text, with none of its old bytes left
		// behind.
		assertEquals("port=80\n", Files.readString(copy));
	}
}
