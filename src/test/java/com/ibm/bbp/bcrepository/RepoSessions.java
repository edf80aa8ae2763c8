/*
 * Builds the two shell scripts the repository tests share and returns each one's output as named
 * sections. Before each command, the script echoes a "=== name" line, so RepoSandbox.split files
 * that command's output under the name. Both methods go through RepoSandbox.sections, which runs a
 * script once per key ("db" or "region") and caches the map, so every test class reading a session
 * sees the same single run. Within a script the steps run in order in one shell, and later
 * commands see the rows and files that earlier ones wrote or removed.
 */
package com.ibm.bbp.bcrepository;

import java.util.Map;

/**
 * The two sandbox sessions the repository tests read: the BC repository
 * commands on rows the data layer wrote first, and the regional (LDAP)
 * repository set up on the stand-in directory. Each command's output is one
 * section, named after the command.
 */
public final class RepoSessions
{
	private RepoSessions()
	{
	}

	/**
	 * Prefix joined to class names in the scripts; "$J" is the java command with the test class
	 * path, defined by RepoSandbox's setup.
	 */
	private static final String P = "com.ibm.bbp.bcrepository.";

	/** The BC repository commands, as bcrepo.sh runs them, one process each. */
	public static Map<String, String> db() throws Exception
	{
		StringBuilder sb = new StringBuilder();
		// Runs before any section marker, so its output lands in the unnamed "" section, which no
		// test reads.
		sb.append("$J " + P + "RepoRows vault Secret1\n");
		// LocalProperties runs before createTables so that this section captures the refusal given
		// when the tables are missing.
		sb.append("echo '=== before tables'; $J " + P + "LocalProperties --list\n");
		// The level file is printed in the same section; dropTables at the end removes it again,
		// which the "config files" listing shows.
		sb.append("echo '=== createTables'; $J " + P + "RepositoryUtils -createTables; cat /etc/opt/ibm/bbp/bcrepository.level\n");
		sb.append("echo '=== rows'; $J " + P + "RepoRows rows\n");
		// a product resource bundle, as an import leaves it
		sb.append("mkdir -p /opt/ibm/bbp/import/framework/resources/com_ibm_bbp_system\n");
		// The quoted heredoc delimiter stops the shell from expanding anything in the file text.
		sb.append("cat > /opt/ibm/bbp/import/framework/resources/com_ibm_bbp_system/bbpResources.properties <<'TXT'\n"
			+ "manageUsers.text=Manage the users\nmanageUsers.alt=Users\nTXT\n");
		sb.append("mkdir -p /etc/opt/ibm/bbp; cat > /etc/opt/ibm/bbp/com.ibm.bbp.framework.repository.CubeContactRepository.properties <<'XML'\n"
			+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
			+ "<properties>\n<entry key=\"contactName\">Pat Doe</entry>\n<entry key=\"contactEmail\">pat@example.test</entry>\n"
			+ "<entry key=\"cityOrLocality\">Springfield</entry>\n</properties>\nXML\n");
		// No marker precedes these lines, so the output of the two setvars calls is appended to
		// the "rows" section.
		sb.append("$J " + P + "RepoRows setvars com.example.crm crmWas port 9080 context /crm\n");
		sb.append("$J " + P + "RepoRows setvars com.example.crm nosuch port 1\n");
		// One section holds three results: a known variable, an unknown variable name and an
		// unknown container.
		sb.append("echo '=== getvar'; $J " + P + "RepoRows getvar com.example.crm crmWas context; "
			+ "$J " + P + "RepoRows getvar com.example.crm crmWas nosuch; $J " + P + "RepoRows getvar com.example.crm nosuch port\n");
		// The removal, clear, migrate and drop steps come last so that every earlier listing still
		// sees the rows; IsvFix --list and FixUpdateHistory --dump repeat after them.
		String[] commands = {
			P + "Product --list",
			P + "Product --print com.example.crm",
			P + "Product --print nosuch",
			P + "Product --dependents com.example.crm",
			P + "Product --listtype WAS",
			P + "Product --listtype NOSUCH",
			P + "AbstractApplicationContainer --list",
			P + "AbstractApplicationContainer --print WAS crmProfile",
			P + "ServerAppPort --list",
			P + "ServerAppPort --lookup crmHttp",
			P + "ServerAppPort --reverse 9080 tcp",
			P + "ServerAppPort --reverse 9080 udp",
			P + "IsvFix --list",
			P + "IsvFix --print CRMFIX1",
			P + "FixUpdateHistory --dump",
			P + "ProductProperties --listproducts",
			P + "ProductProperties --listkeys com.example.crm",
			P + "ProductProperties --print com.example.crm all",
			P + "LocalProperties --list",
			P + "LocalProperties --print site.owner",
			P + "LocalProperties --printall",
			P + "SystemSettings --print",
			"com.ibm.bbp.framework.pd.ProductPDResolver --print com.example.crm",
			"com.ibm.bbp.framework.pd.ProductPDResolver --print nosuch",
			"com.ibm.bbp.framework.advancedadmin.AdvancedAdminResolver",
			"com.ibm.bbp.framework.repository.CubeContactRepository --print",
			P + "IsvFix --remove CRMFIX1",
			P + "FixUpdateHistory --clear",
			P + "IsvFix --list",
			P + "FixUpdateHistory --dump",
			P + "RepositoryUtils -migrateTables",
			P + "RepositoryUtils -dropTables",
		};
		// a command run twice gets its second output under "NAME (again)"
		java.util.Set<String> seen = new java.util.HashSet<String>();
		for (String c : commands)
		{
			// The name runs from the last '.' before the first space, so dots in arguments are
			// ignored: P + "Product --print nosuch" gives "Product --print nosuch", and a command
			// without a space searches from its end, giving "AdvancedAdminResolver".
			String name = c.substring(c.lastIndexOf('.', c.indexOf(' ') < 0 ? c.length() : c.indexOf(' ')) + 1);
			// Set.add is false for a repeated name, which then gets " (again)"; a third run would
			// reuse that name and replace the second's section. The trailing "exit=$?" lets tests
			// check the status, as in "com.example.crm\nexit=0\n".
			sb.append("echo '=== " + name + (seen.add(name) ? "" : " (again)") + "'; $J " + c + "; echo \"exit=$?\"\n");
		}
		sb.append("echo '=== config files'; ls /etc/opt/ibm/bbp\n");
		// Cached under "db", so other test classes calling db() get this same map without a rerun.
		return RepoSandbox.sections("db", sb.toString());
	}

	/** Runs the stand-in directory, the setup task, and the ldaprepo.sh commands and region tasks. */
	public static Map<String, String> region() throws Exception
	{
		String r = "com.ibm.bbp.framework.repository.";
		StringBuilder sb = new StringBuilder();
		// Vault and tables are set up with their output discarded, before any section marker.
		sb.append("$J " + P + "RepoRows vault Secret1 >/dev/null; $J " + P + "RepositoryUtils -createTables >/dev/null\n");
		// This bindpw line is not indented; the script's last step rewrites the file with an
		// indented line and runs migrate again.
		sb.append("printf 'base o=example\\nbindpw pamOld1\\n' > /etc/ldap.conf\n");
		// Started in the background; the kill of all jobs that run() appends stops it when the
		// script ends.
		sb.append("$J ldapstub.DominoDirectory --org Example --admin adminsys --password Secret1 > /dev/null 2>&1 &\n");
		// dirup polls port 389 up to 100 times, 0.1 s apart (about ten seconds), so setup does not
		// start before the directory listens.
		sb.append("dirup\n");
		sb.append("echo '=== setup'; $J " + r + "RegionTasks setup Example jsmith Secret1; cat /etc/opt/ibm/bbp/*.properties\n");
		// Takes the cubeUUID value from the file setup wrote; CU is empty if no such line exists.
		sb.append("CU=$(sed -n 's/^cubeUUID=//p' /etc/opt/ibm/bbp/bbpCubeUuid.properties)\n");
		sb.append("echo '=== localapps'; $J " + r + "RegionTasks localapps jsmith ghost\n");
		sb.append("echo '=== sync'; $J " + r + "RegionTasks sync\n");
		// Unquoted $APP in each command splits into separate arguments.
		sb.append("APP=\"--server --uuid $CU --product com.example.crm --appid crmServer\"\n");
		// Each add or remove is followed by a print to show its effect, and the "Wrong" password
		// variants check refusals.
		String[] commands = {
			"CubeRepository --print",
			"CubeRepository --addcube --login adminsys Secret1 --uuid cube-two --serial SN-2 --host cube2.example.test --ip 127.0.0.2",
			"CubeRepository --print",
			"CubeRepository --removecube --login adminsys Secret1 --uuid cube-two",
			"CubeRepository --print",
			"CubeRepository --addcube --login adminsys Wrong --uuid cube-three --serial SN-3 --host cube3.example.test --ip 127.0.0.3",
			"RegionalAppRepository --listenrollments jsmith",
			"RegionalAppRepository --unenroll jsmith --login adminsys Secret1 $APP",
			"RegionalAppRepository --listenrollments jsmith",
			"RegionalAppRepository --enroll jsmith --login adminsys Secret1 $APP",
			"RegionalAppRepository --listenrollments jsmith",
			"RegionalAppRepository --enroll jsmith --login adminsys Wrong $APP",
			"PersonRepository --accountinfo jsmith",
			"PersonRepository --accountinfo nobody",
			"RegionTasks dropregion",
			"RegionTasks migrate",
			"CubeRepository --print",
			"RegionTasks vault",
			"RegionTasks policy 30",
			"RegionTasks adduser bchen Secret2",
			"PersonRepository --accountinfo bchen",
			"RegionTasks auth bchen Secret2",
			"RegionTasks age bchen 31",
			"RegionTasks auth bchen Secret2",
			"RegionalAppRepository --listapps --server",
		};
		// The running number keeps repeated command text in distinct sections, e.g. "1
		// CubeRepository --print" and "3 CubeRepository --print"; the name has "$APP" removed and
		// is trimmed.
		int n = 0;
		for (String c : commands)
			sb.append("echo '=== " + (++n) + " " + c.replace("$APP", "").trim() + "'; $J " + r + c + "; echo \"exit=$?\"\n");
		// the task agent, starting the repository component and signing users in through it
		sb.append("cat > /etc/opt/ibm/bbp/agent.properties <<'TXT'\n"
			+ "AgentPort=0\nAgentPortUnsecure=7045\nSafHome=/var/opt/ibm/bbp/saf\n"
			+ "AuthModules=com.ibm.bbp.framework.repository.ibmi.IbmIAuthModule\n"
			+ "StartupComponents=com.ibm.bbp.framework.repository.ConfigAgent\nTXT\n");
		// SafHome must exist before the agent starts; the agent runs in the background with its
		// output in a log.
		sb.append("mkdir -p /var/opt/ibm/bbp/saf; $J taskagent.TaskAgent /etc/opt/ibm/bbp/agent.properties > /var/opt/ibm/bbp/agent.log 2>&1 &\n");
		// Waits up to 300 × 0.1 s (about thirty seconds) for the agent's unsecured port; this uses
		// break because the loop is not in a function.
		sb.append("for i in $(seq 300); do (exec 3<>/dev/tcp/127.0.0.1/7045) 2>/dev/null && break; sleep 0.1; done\n");
		// Three credential pairs: the right password, a wrong one and an unknown user; curl
		// discards the body, so each section holds only the HTTP status code.
		for (String cred : new String[] { "jsmith:Secret1", "jsmith:Wrong", "nobody:x" })
			sb.append("echo '=== signin " + cred + "'; curl -s -o /dev/null -w '%{http_code}\\n' -u " + cred
				+ " -X POST 'http://127.0.0.1:7045/saf/xml/?cmd=nosuch'\n");
		// grep keeps only the setupstate line of the print.
		sb.append("echo '=== after agent'; $J " + r + "RegionTasks vault; $J " + r + "CubeRepository --print | grep setupstate\n");
		// a migration whose /etc/ldap.conf indents the bindpw line
		sb.append("printf 'base o=example\\n  bindpw pamNew2\\n' > /etc/ldap.conf\n");
		// dropregion and migrate are silenced, so the section holds only the vault output after
		// migrating with the indented line.
		sb.append("echo '=== indented bindpw'; $J " + r + "RegionTasks dropregion >/dev/null; $J " + r + "RegionTasks migrate >/dev/null; $J " + r + "RegionTasks vault\n");
		return RepoSandbox.sections("region", sb.toString());
	}
}
