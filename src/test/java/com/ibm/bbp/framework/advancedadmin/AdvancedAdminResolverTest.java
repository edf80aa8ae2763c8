package com.ibm.bbp.framework.advancedadmin;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.bcrepository.RepoSandbox;
import com.ibm.bbp.bcrepository.RepoSessions;

import org.junit.jupiter.api.Test;

/**
 * AdvancedAdminResolver's program on the rows RepoRows wrote: the system
 * product has one external admin action whose texts come from the product's
 * resource bundle; the other built-in products are not in the repository.
 */
class AdvancedAdminResolverTest
{
	@Test
	void resolvesAdminLinksAndTheirTexts() throws Exception
	{
		assumeTrue(RepoSandbox.available(), "needs root, unshare, ip, curl and gcc");
		String aa = RepoSessions.db().get("AdvancedAdminResolver");
		String system = aa.substring(aa.indexOf("Admins for system"));
		assertTrue(system.contains("ID --> manageUsers"));
		assertTrue(system.contains("URL --> https://admin.example.test/users"));
		assertTrue(system.contains("translated display name Manage the users"));
		assertTrue(system.contains("translated alt text Users"));
		// only the system product gets the trial download link
		assertTrue(system.contains("URL --> com.ibm.bbp.gui.trial"));
		assertFalse(aa.contains("Admins for backup"));
	}
}
