/*
 * Exercises MySqlManager against a local database server. The tests create and drop a database,
 * grant and revoke a user, change its password, and run several statements in a row. A login is
 * checked by running the mysql client as that user and reading its exit code.
 */
package com.ibm.bbp.mysql.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.util.exception.BBPException;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MySqlManager against the local MariaDB server (reached as root through the mysql client and
 * its socket).
 */
public class MySqlManagerTest
{
	@BeforeAll
	static void serverUp() throws Exception
	{
		boolean up;
		try
		{
			// Exit code 0 means the server answered as root. If the client cannot be started, that
			// also counts as no server, and assumeTrue then skips the tests instead of failing
			// them.
			up = new ProcessBuilder("mysql", "-uroot", "-e", "select 1").start().waitFor() == 0;
		}
		catch (Exception e)
		{
			up = false;
		}
		assumeTrue(up, "no MariaDB server reachable as root");
	}

	private static int login(String user, String pw) throws Exception
	{
		return new ProcessBuilder("mysql", "-u" + user, "-p" + pw, "-e", "select 1").start().waitFor();
	}

	@Test
	public void databaseUserLifeCycle() throws Exception
	{
		MySqlManager m = new MySqlManager();
		m.createDatabase("bbp_test_db");
		try
		{
			String pw = m.grantUserAuthority("bbp_test_db", "bbp_test_user");
			assertEquals(0, login("bbp_test_user", pw));
			String pw2 = m.changePassword("bbp_test_user");
			// After changePassword the old password must fail and the new one must work.
			assertTrue(login("bbp_test_user", pw) != 0);
			assertEquals(0, login("bbp_test_user", pw2));
			ArrayList<String> out = m.executeMultipleQueries(new ArrayList<String>(Arrays.asList(
					"create table bbp_test_db.t (a int)", "insert into bbp_test_db.t values (7)", "select a*6 as v from bbp_test_db.t")));
			// The create and insert add nothing to the output. The select gives its column name
			// and then its value, 7 times 6 = 42.
			assertEquals(Arrays.asList("v", "42"), out);
			m.revokeUserAuthority("bbp_test_user");
			assertTrue(login("bbp_test_user", pw2) != 0);
		}
		finally
		{
			// Drops the database even when an assertion fails, so a later run can create it again.
			m.dropDatabase("bbp_test_db");
		}
	}

	@Test
	public void serverErrorBecomesException()
	{
		BBPException e = assertThrows(BBPException.class, () -> new MySqlManager().dropDatabase("bbp_no_such_db"));
		assertEquals("BBP28007", e.getBBPMessage().getId());
	}
}
