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
 * access to it is refused, and one made through bbpdb2cmd.sh (here a stand-in
 * script doing DB2's create database on the stand-in driver's store) exists
 * afterwards. Only the BC repository database is made on first use.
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
		sb.append("mkdir -p /opt/ibm/bbp/sbin; S=/opt/ibm/bbp/sbin/bbpdb2cmd.sh\n");
		sb.append("printf '#!/bin/sh\\nJ=\"%s\"\\n' \"$J\" > $S\n");
		sb.append("cat >> $S <<'SH'\n"
			+ "D=/var/opt/ibm/bbp/db2stub/$2\n"
			+ "case \"$1\" in\n"
			+ "-createdb) if [ -e $D/service.properties ]; then echo \"SQL1005N  The database alias \\\"$2\\\" already exists.\";\n"
			+ "  else $J " + RepoRows.class.getName() + " createdb $2 && echo 'DB20000I  The CREATE DATABASE command completed successfully.'; fi;;\n"
			+ "-grantdb) if [ -e $D/service.properties ]; then echo 'DB20000I  The SQL command completed successfully.';\n"
			+ "  else echo \"SQL1013N  The database alias name or database name \\\"$2\\\" could not be found.\"; fi;;\n"
			+ "esac\nSH\nchmod +x $S\n");
		sb.append("echo '=== exists LEDGER'; " + db2 + "exists LEDGER\n");
		sb.append("echo '=== grant LEDGER'; " + db2 + "grant LEDGER ledgeruser\n");
		sb.append("echo '=== create LEDGER'; " + db2 + "create LEDGER\n");
		sb.append("echo '=== exists LEDGER (again)'; " + db2 + "exists LEDGER\n");
		sb.append("echo '=== grant LEDGER (again)'; " + db2 + "grant LEDGER ledgeruser\n");
		sb.append("echo '=== create LEDGER (again)'; " + db2 + "create LEDGER\n");
		sb.append("echo '=== exists BCREPO'; " + db2 + "exists BCREPO\n");
		sb.append("echo '=== databases'; ls /var/opt/ibm/bbp/db2stub\n");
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
	void onlyTheRepositoryDatabaseIsMadeOnFirstUse()
	{
		assertEquals("true\ndone\n", out.get("exists BCREPO"));
		assertEquals("BCREPO\nLEDGER", out.get("databases").trim());
	}
}
