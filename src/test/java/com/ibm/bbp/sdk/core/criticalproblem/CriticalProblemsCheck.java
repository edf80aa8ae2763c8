package com.ibm.bbp.sdk.core.criticalproblem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Run inside the Eclipse runtime by CriticalProblemCheckerTest, whose update site (named by the
 * updates.xml beside the solution enabler directory) holds problems.xml and problems.properties.
 */
class CriticalProblemsCheck
{
	@Test
	void problemsComeFromTheUpdateSite() throws Exception
	{
		CriticalProblemChecker checker = CriticalProblemChecker.getInstance();
		// the first call starts the look-up and answers with the list stored last time: none
		assertEquals(List.of(), checker.getCriticalProblems());
		List<CriticalProblem> problems = checker.getCriticalProblems();
		for (int i = 0; i < 300 && problems.isEmpty(); i++)
		{
			Thread.sleep(100);
			problems = checker.getCriticalProblems();
		}
		assertEquals(2, problems.size());
		CriticalProblem rerun = problems.get(0);
		assertTrue(rerun instanceof ComponentCriticalProblem);
		assertEquals("com.ibm.bbp.customapp.CustomAppComponentFactory", ((ComponentCriticalProblem) rerun).getComponentType()); //$NON-NLS-1$
		// the description is the translation of its key
		assertEquals("Run the custom application wizard again.", rerun.getDescription()); //$NON-NLS-1$
		assertEquals("1.2.0", rerun.getVersion()); //$NON-NLS-1$
		assertEquals("bbp", rerun.getDataMap().get("TARGETS")); //$NON-NLS-1$ //$NON-NLS-2$
		CriticalProblem notice = problems.get(1);
		assertEquals("notice", notice.getAction()); //$NON-NLS-1$
		assertEquals("Plain text", notice.getDescription()); //$NON-NLS-1$
	}
}
