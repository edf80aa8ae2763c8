/*
 * Checks the bcrepo.sh command outputs taken from the shared "db" session. A @BeforeAll runs or
 * reuses the session once and keeps its section map in a static field. Each test then reads
 * sections by the exact names RepoSessions derives from the command text. Most checks are
 * substring tests; a few compare a whole section, including its "exit=" line. One test runs its
 * own short session to write and print a long property.
 */
package com.ibm.bbp.bcrepository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The bcrepo.sh commands, each run as its own program on rows that the data
 * layer wrote first (RepoRows), in the sandbox (RepoSandbox).
 */
class RepositoryCommandsTest
{
	/**
	 * Section name to output, filled once for the whole class.
	 */
	static Map<String, String> out;

	@BeforeAll
	static void run() throws Exception
	{
		// A failed assumption here skips every test in the class instead of failing them.
		assumeTrue(RepoSandbox.available(), "needs root, unshare, ip, curl and gcc");
		out = RepoSessions.db();
	}

	/**
	 * Fails with the missing section's name instead of a NullPointerException; names must match
	 * exactly, including any " (again)" suffix.
	 */
	private static String s(String name)
	{
		String text = out.get(name);
		assertTrue(text != null, "no output section " + name);
		return text;
	}

	@Test
	void createTablesMakesTablesAndLevelFile()
	{
		assertTrue(s("createTables").contains("Created table ADMINSYS.PRODUCTS"));
		assertTrue(s("createTables").contains("Created index I_PRODUCTPROPERTIES_TOOLKITUUID"));
		// The level file's text is printed by cat into the same section as the create messages.
		assertTrue(s("createTables").contains("level=v1r2m0"));
	}

	@Test
	void repositoryRefusesWorkBeforeTablesExist()
	{
		// This section was taken before createTables ran.
		assertTrue(s("before tables").contains("BBP46018"));
	}

	@Test
	void migrateTablesKeepsExistingTables()
	{
		// migrateTables runs after createTables, so every table already exists.
		assertTrue(s("RepositoryUtils -migrateTables").contains("Table already exists: ADMINSYS.PRODUCTS"));
		assertFalse(s("RepositoryUtils -migrateTables").contains("Created table"));
	}

	@Test
	void dropTablesRemovesTablesAndLevelFile()
	{
		assertTrue(s("RepositoryUtils -dropTables").contains("Dropped table ADMINSYS.PRODUCTS"));
		// The listing is taken after dropTables, the last command.
		assertFalse(s("config files").contains("bcrepository.level"));
	}

	@Test
	void productListAndPrint()
	{
		assertTrue(s("Product --list").contains("com.example.crm IMPORTED APPLICATION"));
		assertTrue(s("Product --list").contains("com.ibm.bbp.system IMPORTED CORE_APPLICATION"));
		String print = s("Product --print com.example.crm");
		assertTrue(print.contains("retainpid=<5733CRM>"));
		assertTrue(print.contains("id=<crmServer>"));
		assertTrue(print.contains("container=<key=6, type=WAS, toolkitname=crmProfile>"));
		assertTrue(print.contains("path=</var/log/crm/server.log>"));
	}

	@Test
	void productUnknownIdIsReported()
	{
		assertTrue(s("Product --print nosuch").contains("Product with toolkitUUId <nosuch> was not found."));
	}

	@Test
	void dependentsFollowRequiredPids()
	{
		assertTrue(s("Product --dependents com.example.crm").contains(" com.example.reports"));
	}

	@Test
	void listTypeFindsComponentsAndRejectsUnknownType()
	{
		// Exact comparison: exactly one product has a WAS component, followed by a zero exit
		// status.
		assertEquals("com.example.crm\nexit=0\n", s("Product --listtype WAS"));
		assertTrue(s("Product --listtype NOSUCH").contains("Component type not valid: NOSUCH"));
		// An unknown type gives exit status 1 as well as the message.
		assertTrue(s("Product --listtype NOSUCH").contains("exit=1"));
	}

	@Test
	void containersListAndPrint()
	{
		assertTrue(s("AbstractApplicationContainer --list").contains("key=6, type=WAS, toolkitname=crmProfile"));
		String print = s("AbstractApplicationContainer --print WAS crmProfile");
		assertTrue(print.contains("profilePath=</opt/was/profiles/crm>"));
		assertTrue(print.contains("[0]=<com.example.crm>"));
	}

	@Test
	void portsLookupAndReverseByProtocol()
	{
		assertTrue(s("ServerAppPort --list").contains("crmHttp=0.0.0.0/tcp/9080/undefined"));
		assertTrue(s("ServerAppPort --lookup crmHttp").contains("crmHttp=0.0.0.0/tcp/9080"));
		assertTrue(s("ServerAppPort --reverse 9080 tcp").contains("crmHttp="));
		assertTrue(s("ServerAppPort --reverse 9080 udp").contains("Port entry not found"));
	}

	@Test
	void isvFixListPrintRemove()
	{
		assertTrue(s("IsvFix --list").contains("Fixid=<CRMFIX1>"));
		assertTrue(s("IsvFix --print CRMFIX1").contains("FixPackageName=<crm-fix1.zip>"));
		assertTrue(s("IsvFix --print CRMFIX1").contains("Vrli=<1.0.0.1>"));
	}

	@Test
	void removingAnInterimFixKeepsTheOthers()
	{
		assertTrue(s("IsvFix --remove CRMFIX1").contains("Deleting hotfix CRMFIX1..."));
		assertFalse(s("IsvFix --remove CRMFIX1").contains("Deleting all fixes"));
		// The "(again)" section is the list taken after the removal.
		assertFalse(s("IsvFix --list (again)").contains("Fixid=<CRMFIX1>"));
		assertTrue(s("IsvFix --list (again)").contains("Fixid=<CRMFIX2>"));
	}

	@Test
	void updateHistoryNewestFirstThenCleared()
	{
		String dump = s("FixUpdateHistory --dump");
		assertTrue(dump.contains("contains 2 entries"));
		// Checks order within the dump: the "Backup done" entry is printed before the CRMFIX1
		// entry.
		assertTrue(dump.indexOf("Backup done") < dump.indexOf("updateId=CRMFIX1"));
		assertTrue(s("FixUpdateHistory --clear").contains("Cleared update history list."));
		// The second dump runs after the clear.
		assertTrue(s("FixUpdateHistory --dump (again)").contains("Update history list contains 0 entries."));
	}

	@Test
	void productProperties()
	{
		// Exact comparison: only one product has properties.
		assertEquals("com.example.crm\nexit=0\n", s("ProductProperties --listproducts"));
		// "color" must be the first key listed.
		assertTrue(s("ProductProperties --listkeys com.example.crm").startsWith("color\n"));
		assertTrue(s("ProductProperties --print com.example.crm all").contains("color=blue"));
	}

	@Test
	void localProperties()
	{
		assertTrue(s("LocalProperties --list").contains("site.owner"));
		assertTrue(s("LocalProperties --print site.owner").contains("site.owner=Ops team"));
		assertTrue(s("LocalProperties --printall").contains("com.ibm.bbp.framework.repository.siteId=SITE-9"));
	}

	@Test
	void systemSettings()
	{
		String print = s("SystemSettings --print");
		// (?s) lets .* cross line breaks; the UUID must be 36 characters of lowercase hex digits
		// and dashes.
		assertTrue(print.matches("(?s).*CubeUUID=<[0-9a-f-]{36}>.*"));
		assertTrue(print.contains("CubeDescriptiveName=<Office cube>"));
		assertTrue(print.contains("IBMCustomerNumber=<1234567>"));
		assertTrue(print.contains("SiteId=<SITE-9>"));
	}

	/** Writes a product property longer than forty characters (printAllShowsLongValuesInFull). */
	static class LongProperty
	{
		/**
		 * Runs as its own program in the sandbox: it commits the product row, then stores a
		 * 52-character value under "motd".
		 */
		public static void main(String[] args) throws Exception
		{
			Product kiosk = Product.create("com.example.kiosk");
			kiosk.setState(Product.ProductState.IMPORTED);
			kiosk.setApplicationType(Product.ApplicationType.APPLICATION);
			kiosk.commitChanges();
			ProductProperties.getInstance().setProperty("com.example.kiosk", "motd",
				"Welcome to the kiosk: sign in with your badge number");
		}
	}

	@Test
	void printAllShowsLongValuesInFull() throws Exception
	{
		String p = "$J com.ibm.bbp.bcrepository.";
		// Its own session key keeps this run apart from the "db" session. The nested class's
		// binary name is single-quoted so bash does not expand "$LongProperty", and toString puts
		// every section into the assertion message.
		String print = RepoSandbox.sections("long property", p + "RepoRows vault Secret1\n"
			+ p + "RepositoryUtils -createTables > /dev/null\n" + p + "'RepositoryCommandsTest$LongProperty'\n"
			+ "echo '=== print'; " + p + "ProductProperties --print com.example.kiosk all\n").toString();
		// The trailing newline checks that the whole value is printed on its line.
		assertTrue(print.contains("motd=Welcome to the kiosk: sign in with your badge number\n"), print);
	}
}
