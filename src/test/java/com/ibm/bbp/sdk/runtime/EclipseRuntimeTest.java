package com.ibm.bbp.sdk.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Runs every test class named *InEclipse (in target/test-classes) inside the Eclipse runtime, in
 * one start on a new workspace, and fails when one of them fails; their report is printed.
 */
class EclipseRuntimeTest
{
	@Test
	void testsInsideTheRuntimePass() throws Exception
	{
		Path classes = new File("target/test-classes").toPath(); //$NON-NLS-1$
		List<String> names;
		try (Stream<Path> files = Files.walk(classes))
		{
			names = files.map(p -> classes.relativize(p).toString()).filter(n -> n.endsWith("InEclipse.class")) //$NON-NLS-1$
					.map(n -> n.substring(0, n.length() - ".class".length()).replace(File.separatorChar, '.')).sorted() //$NON-NLS-1$
					.collect(Collectors.toList());
		}
		assertFalse(names.isEmpty());
		EclipseRuntime.testBundle();
		File workspace = EclipseRuntime.folder("workspace"); //$NON-NLS-1$
		EclipseRuntime.Run run = EclipseRuntime.runTests(workspace, new File(EclipseRuntime.DIR, "inEclipse.log"), names.toArray(new String[0])); //$NON-NLS-1$
		// the whole report when a test failed, its last line otherwise
		System.out.println(run.exitCode == 0 ? run.output.substring(run.output.lastIndexOf("In-runtime tests:")) : run.output); //$NON-NLS-1$
		assertEquals(0, run.exitCode, "tests inside the Eclipse runtime failed; see the report above"); //$NON-NLS-1$
	}
}
