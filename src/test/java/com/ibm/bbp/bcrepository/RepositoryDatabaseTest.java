package com.ibm.bbp.bcrepository;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The DB2 container jobs (Db2Container) on a fresh machine in the sandbox
 * (RepoSandbox): a database that was never made does not exist, granting
 * access to it is refused, and one made through bbpdb2cmd.sh (the stand-in for
 * DB2's command line, stubs/db2, working on the stand-in driver's store) exists
 * afterwards until it is deleted. Only the BC repository database is made on
 * first use.
 */
class RepositoryDatabaseTest
{
	static Map<String, String> out;

	@BeforeAll
	static void run() throws Exception
	{
		assumeTrue(RepoSandbox.available(), "needs root, unshare, ip, curl and gcc");
		String db2 = "$J " + RepoRows.class.getName() + " db2 ";
		StringBuilder sb = new StringBuilder();
		sb.append("$J " + RepoRows.class.getName() + " vault Secret1\n");
		sb.append("echo '=== exists LEDGER'; " + db2 + "exists LEDGER\n");
		sb.append("echo '=== grant LEDGER'; " + db2 + "grant LEDGER ledgeruser\n");
		sb.append("echo '=== create LEDGER'; " + db2 + "create LEDGER\n");
		sb.append("echo '=== exists LEDGER (again)'; " + db2 + "exists LEDGER\n");
		sb.append("echo '=== grant LEDGER (again)'; " + db2 + "grant LEDGER ledgeruser\n");
		sb.append("echo '=== create LEDGER (again)'; " + db2 + "create LEDGER\n");
		sb.append("echo '=== exists BCREPO'; " + db2 + "exists BCREPO\n");
		sb.append("echo '=== databases'; ls /var/opt/ibm/bbp/db2stub\n");
		sb.append("echo '=== delete LEDGER'; " + db2 + "delete LEDGER\n");
		sb.append("echo '=== exists LEDGER (deleted)'; " + db2 + "exists LEDGER\n");
		sb.append("echo '=== delete LEDGER (again)'; " + db2 + "delete LEDGER\n");
		out = RepoSandbox.sections("databases", sb.toString());
	}

	@Test
	void missingDatabaseIsReportedAndNotMade()
	{
		assertEquals("false\ndone\n", out.get("exists LEDGER"));
		assertTrue(out.get("grant LEDGER").contains(
			"BBP46005: User ledgeruser cannot be granted access to database LEDGER: the database does not exist."),
			out.get("grant LEDGER"));
	}

	@Test
	void createdDatabaseExistsAfterwards()
	{
		assertEquals("done\n", out.get("create LEDGER"));
		assertEquals("true\ndone\n", out.get("exists LEDGER (again)"));
		assertEquals("done\n", out.get("grant LEDGER (again)"));
		assertTrue(out.get("create LEDGER (again)").startsWith("BBP46021"), out.get("create LEDGER (again)"));
	}

	@Test
	void deletedDatabaseIsGone()
	{
		assertEquals("done\n", out.get("delete LEDGER"));
		assertEquals("false\ndone\n", out.get("exists LEDGER (deleted)"));
		assertEquals("BBP46004: The database does not exist: LEDGER", out.get("delete LEDGER (again)").trim());
	}

	@Test
	void onlyTheRepositoryDatabaseIsMadeOnFirstUse()
	{
		assertEquals("true\ndone\n", out.get("exists BCREPO"));
		assertEquals("BCREPO\nLEDGER", out.get("databases").trim());
	}
}
