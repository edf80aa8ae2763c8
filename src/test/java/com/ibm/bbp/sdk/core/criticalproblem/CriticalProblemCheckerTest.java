/*
 * Prepares a file update site and a solution enabler directory, then runs CriticalProblemsCheck in
 * a separate Eclipse runtime. The test passes only if that run exits with code 0.
 */
package com.ibm.bbp.sdk.core.criticalproblem;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.bbp.sdk.runtime.EclipseRuntime;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * CriticalProblemChecker.getCriticalProblems() inside the Eclipse runtime, against a file: update
 * site made here (CriticalProblemsCheck holds the checks).
 */
class CriticalProblemCheckerTest
{
	@Test
	void problemsOfAFileUpdateSite() throws Exception
	{
		// Under the critical folder, site holds the problem files, updates/updates.xml names the
		// site, and solutionEnabler is passed to the run as jsdt.solutionEnabler.dir.
		File dir = EclipseRuntime.folder("critical").getAbsoluteFile(); //$NON-NLS-1$
		File site = new File(dir, "site"); //$NON-NLS-1$
		site.mkdirs();
		new File(dir, "solutionEnabler").mkdirs(); //$NON-NLS-1$
		new File(dir, "updates").mkdirs(); //$NON-NLS-1$
		// The trailing slash is dropped from the site URI; for example, file:/tmp/critical/site/
		// becomes file:/tmp/critical/site.
		Files.writeString(new File(dir, "updates/updates.xml").toPath(), //$NON-NLS-1$
				"<updates><repository location=\"" + site.toURI().toString().replaceAll("/$", "") + "\"/></updates>\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Two problems under version 1.2.0. p1 has a translated description key and a TARGETS data
		// entry. p2 has plain text.
		Files.writeString(new File(site, "problems.xml").toPath(), "<critical><versions><version><versionName>1.2.0</versionName><problems>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<problem><id>p1</id><action>rerun-custom</action><description translatedKey=\"true\">%p1.description</description>\n" //$NON-NLS-1$
				+ "<dataMap><dataMapEntry><key>TARGETS</key><value>bbp</value></dataMapEntry></dataMap></problem>\n" //$NON-NLS-1$
				+ "<problem><id>p2</id><action>notice</action><description>Plain text</description></problem>\n" //$NON-NLS-1$
				+ "</problems></version></versions></critical>\n"); //$NON-NLS-1$
		// Gives the translation for p1's %p1.description key.
		Files.writeString(new File(site, "problems.properties").toPath(), "p1.description=Run the custom application wizard again.\n"); //$NON-NLS-1$ //$NON-NLS-2$
		EclipseRuntime.testBundle();
		EclipseRuntime.Run run = EclipseRuntime.runTestsWith("-Djsdt.solutionEnabler.dir=" + new File(dir, "solutionEnabler"), //$NON-NLS-1$ //$NON-NLS-2$
				EclipseRuntime.folder("critical-workspace"), new File(dir, "run.log"), CriticalProblemsCheck.class.getName()); //$NON-NLS-1$ //$NON-NLS-2$
		// A non-zero exit shows the run's output as the failure message.
		assertEquals(0, run.exitCode, run.output);
	}
}
