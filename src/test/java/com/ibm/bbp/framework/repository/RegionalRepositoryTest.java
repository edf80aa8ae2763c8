/*
 * Runs the regional repository session once for the whole class inside a sandbox that needs root
 * and several system tools, keeping its output as a map from section key to printed text. Each
 * test picks sections by key prefix, so all tests read one shared run; most keys begin with a step
 * number, others with a name such as "setup" or "sync". The steps cover setup, adding and removing
 * a cube, enrollments, account info, sync, migration, the agent sign-in and a password policy; the
 * contact-info test reads the database session instead. When the sandbox is missing, the
 * assumption in the BeforeAll method skips every test.
 */
package com.ibm.bbp.framework.repository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.bcrepository.RepoSandbox;
import com.ibm.bbp.bcrepository.RepoSessions;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The regional repository on the stand-in directory: the setup task, the
 * ldaprepo.sh commands, the region sync and migration, and the repository
 * component and sign-in through the task agent (RepoSessions.region), plus
 * bcrepo.sh --contactinfo (RepoSessions.db).
 */
class RegionalRepositoryTest
{
	/**
	 * Section key to output, filled once before all tests and read through s().
	 */
	static Map<String, String> out;

	@BeforeAll
	static void run() throws Exception
	{
		assumeTrue(RepoSandbox.available(), "needs root, unshare, ip, curl and gcc");
		out = RepoSessions.region();
	}

	/**
	 * Returns the first section whose key starts with prefix, so a prefix must include enough of
	 * the key: "1 " cannot match "12 ..." but a bare "1" could, and which of several matches comes
	 * first depends on the map's order. With no match it throws AssertionError naming the prefix,
	 * failing the calling test.
	 */
	private static String s(String prefix)
	{
		for (Map.Entry<String, String> e : out.entrySet())
			if (e.getKey().startsWith(prefix))
				return e.getValue();
		throw new AssertionError("no output section " + prefix);
	}

	@Test
	void setupConfiguresRegionCubeAndFirstAdmin()
	{
		String setup = s("setup");
		assertTrue(setup.contains("setup done"));
		assertTrue(setup.contains("<entry key=\"regionPort\">389</entry>"));
		assertTrue(setup.contains("<entry key=\"regionRoot\">O=Example</entry>"));
		// The bind DN's first name is 36 hex digits and dashes under cn=BbpRepository, so the
		// pattern checks its form, not a fixed value; (?s) lets .* cross line breaks.
		assertTrue(setup.matches("(?s).*cubeBindDn\">cn=[0-9a-f-]{36},cn=BbpRepository,O=Example<.*"));
		String print = s("1 CubeRepository --print");
		assertTrue(print.contains("name=<Main>"));
		assertTrue(print.contains("setupstate=<COMPLETE>"));
		assertTrue(print.contains("hostname=<cube1.example.test>"));
	}

	@Test
	void addAndRemoveCube()
	{
		// Steps 2 to 5 add cube-two, see it printed, remove it and see it gone.
		assertTrue(s("2 CubeRepository --addcube").contains("successfully added"));
		assertTrue(s("3 CubeRepository --print").contains("uuid=<cube-two>"));
		assertTrue(s("4 CubeRepository --removecube").contains("Deleted Cube entry from LDAP."));
		assertFalse(s("5 CubeRepository --print").contains("cube-two"));
	}

	@Test
	void wrongAdminPasswordIsRefused()
	{
		// Steps 6 and 12 use a wrong admin password; step 17 shows the refused addcube left no
		// cube-three behind.
		assertTrue(s("6 CubeRepository --addcube").contains("BBP45716: The user ID or password is not correct."));
		assertTrue(s("12 RegionalAppRepository --enroll").contains("BBP45716"));
		assertFalse(s("17 CubeRepository --print").contains("cube-three"));
	}

	@Test
	void enrollmentsListUnenrollEnroll()
	{
		assertTrue(s("7 RegionalAppRepository --listenrollments").contains("applicationId=crmServer"));
		assertTrue(s("8 RegionalAppRepository --unenroll").contains("unenrolled from 1 applications"));
		// After the one enrollment is removed, the listing prints nothing but the exit code.
		assertEquals("exit=0\n", s("9 RegionalAppRepository --listenrollments"));
		assertTrue(s("10 RegionalAppRepository --enroll").contains("User successfully enrolled"));
		assertTrue(s("11 RegionalAppRepository --listenrollments").contains("applicationId=crmServer"));
	}

	@Test
	void listAppsOfOneType()
	{
		String apps = s("25 RegionalAppRepository --listapps --server");
		assertTrue(apps.contains("applicationId=crmServer"));
		assertFalse(apps.contains("RegionalClientApp"));
	}

	@Test
	void accountInfoOfFirstAdmin()
	{
		String info = s("13 PersonRepository --accountinfo");
		assertTrue(info.contains("entryDn=cn=Ann Lee,O=Example"));
		// the person template starts at 10001, so the first person gets the next number
		assertTrue(info.contains("uidNumber=10002"));
		assertTrue(info.contains("homeDirectory=/home/jsmith"));
		// A second accountinfo call answers with BBP45702 instead of account data.
		assertTrue(s("14 PersonRepository --accountinfo").contains("BBP45702"));
	}

	@Test
	void syncRegistersAppsAndReconcilesEnrollments()
	{
		String sync = s("sync");
		// The sync registers both local applications missing from the region, deletes the local
		// enrollment of ghost, enrolls jsmith, and leaves jsmith as the only local user.
		assertTrue(sync.contains("Registered missing application LocalEnrollableApp(SERVER,com.example.crm,crmServer)"));
		assertTrue(sync.contains("Registered missing application LocalEnrollableApp(CLIENT,com.example.crm,crmClient)"));
		assertTrue(sync.contains("DEL ghost: Deleted local enrollment"));
		assertTrue(sync.contains("ADD jsmith: Enrolled userId=jsmith"));
		assertTrue(sync.contains("local users [jsmith]"));
	}

	@Test
	void migrationRestoresRegionAndSavesPamPassword()
	{
		// Migration must recreate the dropped region entry, shown by step 17's print, and store
		// the PAM password in the vault, shown by step 18.
		assertTrue(s("15 RegionTasks dropregion").contains("region entry removed"));
		assertTrue(s("16 RegionTasks migrate").contains("migration done"));
		assertTrue(s("17 CubeRepository --print").contains("--- Region entry ---"));
		assertTrue(s("18 RegionTasks vault").contains("pam password pamOld1"));
	}

	@Test
	void migrationReadsIndentedBindpw()
	{
		// A separate session writes the bindpw line indented; migration still picks up its
		// password.
		assertTrue(s("indented bindpw").contains("pam password pamNew2"));
	}

	@Test
	void agentStartsRepositoryAndSignsInThroughDirectory()
	{
		// The right password yields 404 while a wrong password or an unknown user yields 401, so
		// sign-in itself passes only for valid credentials.
		assertEquals("404\n", s("signin jsmith:Secret1"));
		assertEquals("401\n", s("signin jsmith:Wrong"));
		assertEquals("401\n", s("signin nobody:x"));
		// the started component renews the cube's directory password on first use
		String before = s("18 RegionTasks vault").split("\n")[0];
		// The first line of each vault output is the hex hash of the cube password, so a different
		// first line shows the password changed.
		String after = s("after agent");
		assertNotEquals(before, after.split("\n")[0]);
		assertTrue(after.contains("setupstate=<COMPLETE>"));
	}

	@Test
	void policyAgesPasswordsOfNewPersons()
	{
		// The person is created after the 30-day policy was stored, so its account info shows a
		// 30-day maximum; auth prints verifyUser's return code, 0 before the password is aged and
		// 3 after.
		assertTrue(s("20 RegionTasks adduser").contains("person created"));
		assertTrue(s("21 PersonRepository --accountinfo").contains("passwordMaxAgeDays=30"));
		assertEquals("verifyUser 0\nexit=0\n", s("22 RegionTasks auth"));
		// 31 days after the last change a 30-day password has expired
		assertEquals("verifyUser 3\nexit=0\n", s("24 RegionTasks auth"));
	}

	@Test
	void contactInfoPrintsContactFile() throws Exception
	{
		// Read from the database session, not from the region run.
		String print = RepoSessions.db().get("CubeContactRepository --print");
		assertTrue(print.contains("ContactName=<Pat Doe>"));
		assertTrue(print.contains("ContactEmail=<pat@example.test>"));
		assertTrue(print.contains("CityOrLocality=<Springfield>"));
	}
}
