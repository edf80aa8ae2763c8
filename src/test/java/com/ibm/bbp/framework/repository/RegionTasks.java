package com.ibm.bbp.framework.repository;

import com.ibm.bbp.bcrepository.LocalEnrollableApp;
import com.ibm.bbp.bcrepository.LocalEnrollmentTable;
import com.ibm.bbp.framework.repository.domino.DominoCubeRepository;
import com.ibm.bbp.framework.repository.domino.DominoRepository;
import com.ibm.bbp.framework.repository.ibmi.IbmIAuthModule;
import com.ibm.bbp.region.common.SyncCubeInfo;
import com.ibm.bbp.security.common.Person;
import com.ibm.bbp.security.common.SecurityPolicy;
import com.ibm.bbp.security.vault.SecurityVault;
import com.ibm.bbp.util.Password;
import com.ibm.saf.server.AgentCredential;

import java.util.Base64;
import java.util.Hashtable;

import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;

/**
 * Runs the regional repository's server-side tasks the way the appliance's
 * task agent and setup wizard call them, as a program inside the test sandbox
 * (see RepoSandbox), against the stand-in directory:
 * <ul>
 * <li>setup ORG ADMINID PASSWORD: the setup task with the settings a user enters
 * <li>localapps USER...: registers a server and a client application in the
 * local enrollment table and enrolls the users in the server application
 * <li>sync: a user-started region sync of the applications and enrollments
 * <li>migrate: the LDAP repository migration step
 * <li>dropregion: removes the region entry, as a repository of an older level lacks it
 * <li>vault: prints a fingerprint of the cube password and the PAM password the vault holds
 * <li>policy DAYS: stores a security policy whose maximum password age is DAYS
 * <li>adduser ID PASSWORD: creates a person as the people administration does
 * <li>age USER DAYSAGO: makes the user's password DAYSAGO days old
 * <li>auth USER PASSWORD: a sign-in through the authentication module, as the agent calls it
 * </ul>
 */
public class RegionTasks
{
	static final LocalEnrollableApp SERVER_APP =
		new LocalEnrollableApp(LocalEnrollableApp.AppType.SERVER, "com.example.crm", "crmServer");
	static final LocalEnrollableApp CLIENT_APP =
		new LocalEnrollableApp(LocalEnrollableApp.AppType.CLIENT, "com.example.crm", "crmClient");

	public static void main(String[] args) throws Exception
	{
		switch (args[0])
		{
			case "setup":
				Hashtable<String, String> props = new Hashtable<String, String>();
				props.put("comIbmBbpConfig/organizationName", args[1]);
				props.put("comIbmBbpConfig/adminId", args[2]);
				props.put("comIbmBbpConfig/adminPassword",
					Base64.getEncoder().encodeToString(args[3].getBytes("UTF-8")));
				props.put("comIbmBbpConfig/adminFirstName", "Ann");
				props.put("comIbmBbpConfig/adminLastName", "Lee");
				props.put("comIbmBbpConfig/isPrimarySystem", "true");
				props.put("comIbmBbpConfig/regionName", "Main");
				props.put("comIbmBbpConfig/smtpServerName", "mail.example.test");
				props.put("comIbmBbpConfig/smtpServerPort", "2525");
				props.put("comIbmBbpConfig/smtpPassword", "");
				LDAPRepositorySetup.setupLDAPRepository(props);
				LDAPRepositorySetup.setupComplete();
				System.out.println("setup done");
				break;
			case "localapps":
				LocalEnrollmentTable.registerApplication(SERVER_APP, "20260101000000Z");
				LocalEnrollmentTable.registerApplication(CLIENT_APP, "20260101000000Z");
				for (int i = 1; i < args.length; i++)
					LocalEnrollmentTable.enrollUser(SERVER_APP, args[i], null);
				System.out.println("local apps registered");
				break;
			case "sync":
				SyncCubeInfo info = new SyncCubeInfo(true);
				new RegionalAppSync().doSync(info);
				for (String action : info.getActions())
					System.out.println("ACTION " + action);
				System.out.println("local users " + LocalEnrollmentTable.listUsers(SERVER_APP));
				break;
			case "migrate":
				new LDAPRepositoryMigration().doMigration(new Hashtable<String, String>());
				System.out.println("migration done");
				break;
			case "dropregion":
				RepositoryConnection conn = RepositoryFactory.getSystemConnection("test");
				conn.getDirContext().destroySubcontext(DominoCubeRepository.getRegionEntryDn());
				conn.close();
				System.out.println("region entry removed");
				break;
			case "vault":
				Password cube = new SecurityVault().getPassword(DominoRepository.class.getCanonicalName(), 1);
				System.out.println("cube password " + Integer.toHexString(cube.getPassword().hashCode()));
				System.out.println("pam password " + DominoRepository.getPamPasswordFromVault().getPassword());
				break;
			case "policy":
				SecurityPolicy policy = new SecurityPolicy();
				policy.setProperty(0, args[1]);
				RepositoryConnection pconn = RepositoryFactory.getSystemConnection("test");
				RegionalSecurityPolicy.store(policy, pconn);
				pconn.close();
				System.out.println("policy stored");
				break;
			case "adduser":
				Person person = new Person(args[1]);
				person.setFirstName("Bo");
				person.setLastName("Chen");
				person.setPassword(new Password(args[2]));
				RepositoryConnection aconn = RepositoryFactory.getSystemConnection("test");
				RepositoryFactory.getPersonRepository(aconn).createPerson(person);
				aconn.close();
				System.out.println("person created");
				break;
			case "age":
				RepositoryConnection gconn = RepositoryFactory.getSystemConnection("test");
				String dn = RepositoryFactory.getPersonRepository(gconn).getAccountInfo(args[1]).getEntryDn();
				long day = System.currentTimeMillis() / 86400000L - Long.parseLong(args[2]);
				gconn.getDirContext().modifyAttributes(dn, new ModificationItem[] {
					new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute("shadowlastchange", String.valueOf(day))) });
				gconn.close();
				System.out.println("password aged");
				break;
			case "auth":
				AgentCredential cred = new AgentCredential();
				cred.setUserID(args[1]);
				cred.setPassword(args[2]);
				System.out.println("verifyUser " + new IbmIAuthModule().verifyUser(cred));
				break;
			default:
				throw new IllegalArgumentException(args[0]);
		}
	}
}
