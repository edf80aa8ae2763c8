package com.ibm.bbp.bcrepository;

import com.ibm.bbp.fix.common.api.UpdateHistoryEntry;
import com.ibm.bbp.security.vault.SystemAdminCreds;
import com.ibm.bbp.util.Password;

/**
 * Writes the rows the repository tests read, through the repository's own data
 * layer, the way an application import writes them. Run as a program inside the
 * test sandbox (see RepoSandbox): "vault PASSWORD" stores the system admin
 * password in the vault; "rows" writes two products, a server application with
 * a WAS component and container, a port, problem determination files, a fix,
 * update history, product and local properties; "setvars PRODUCT COMPONENT
 * (ID VALUE)..." and "getvar PRODUCT COMPONENT ID" set and read component
 * variables through ProductUtilities; "db2 exists|create|grant|delete NAME
 * [USER]" runs Db2Container's job and prints its answer.
 */
public class RepoRows
{
	public static final String CRM = "com.example.crm";
	public static final String REPORTS = "com.example.reports";
	public static final String SYSTEM = "com.ibm.bbp.system";

	public static void main(String[] args) throws Exception
	{
		if (args[0].equals("vault"))
		{
			SystemAdminCreds.storePassword(new Password(args[1]));
			return;
		}
		if (args[0].equals("setvars"))
		{
			// the variables an installed component records, as its install step sets them
			java.util.HashMap<String, String> vars = new java.util.HashMap<String, String>();
			for (int i = 3; i + 1 < args.length; i += 2)
				vars.put(args[i], args[i + 1]);
			com.ibm.bbp.framework.util.ProductUtilities.setVariables(args[1], args[2], vars);
			return;
		}
		if (args[0].equals("db2"))
		{
			try
			{
				if (args[1].equals("exists"))
					System.out.println(com.ibm.bbp.framework.db2.Db2Container.checkDatabaseExists(args[2]));
				else if (args[1].equals("create"))
					com.ibm.bbp.framework.db2.Db2Container.createDatabase(args[2], null);
				else if (args[1].equals("delete"))
					com.ibm.bbp.framework.db2.Db2Container.deleteDatabase(args[2]);
				else
					com.ibm.bbp.framework.db2.Db2Container.grantAuthority(args[2], args[3]);
				System.out.println("done");
			}
			catch (com.ibm.bbp.util.exception.BBPException e)
			{
				System.out.println(e.getBBPMessage().toString());
			}
			return;
		}
		if (args[0].equals("getvar"))
		{
			System.out.println(args[3] + "=" + com.ibm.bbp.framework.util.ProductUtilities.getVariable(args[1], args[2], args[3]));
			return;
		}
		Product crm = Product.create(CRM);
		crm.setRetainPid("5733CRM");
		crm.setProductNameId("crm.name");
		crm.setVrm("1.0.0");
		crm.setState(Product.ProductState.IMPORTED);
		crm.setApplicationType(Product.ApplicationType.APPLICATION);
		ServerApplication app = ServerApplication.createApplication(crm, "crmServer", "crm.server.name",
			"crm.server.desc", "48x48", "crm.png");
		ApplicationComponent comp = ApplicationComponent.create(app, ApplicationComponent.ComponentType.WAS, "crmWas");
		ProblemMonitoringLog.create(comp, RepositoryCommon.PathType.ABSOLUTE, "/var/log/crm/server.log",
			"adapter/crm", 5);
		ProblemReportingGatherFile.create(comp, RepositoryCommon.PathType.RELATIVE, "logs/crm-gather.zip");
		crm.commitChanges();
		WasApplicationContainer.createAndBind(comp, "crmProfile", "/opt/was/profiles/crm").commitChanges();
		ServerAppPort port = ServerAppPort.create(app, "crmHttp");
		port.setOnlyPort(9080);
		port.setProtocol(ServerAppPort.Protocol.TCP);
		port.commitChanges();

		Product reports = Product.create(REPORTS);
		reports.setRetainPid("5733REP");
		reports.setRequiredProductPids(new String[] { "5733CRM" });
		reports.setState(Product.ProductState.IMPORTED);
		reports.setApplicationType(Product.ApplicationType.APPLICATION);
		reports.commitChanges();

		Product system = Product.create(SYSTEM);
		system.setState(Product.ProductState.IMPORTED);
		system.setApplicationType(Product.ApplicationType.CORE_APPLICATION);
		ServerApplication console = ServerApplication.createApplication(system, "console", "console.name",
			"console.desc", "32x32", "console.png");
		ApplicationAdminAction users = ApplicationAdminAction.create(console, "manageUsers.text",
			"https://admin.example.test/users");
		users.setActionId("manageUsers");
		users.setAltTextId("manageUsers.alt");
		system.commitChanges();

		IsvFix fix = IsvFix.create(CRM, "1.0.0.1");
		fix.setFixid("CRMFIX1");
		fix.setFixPackageName("crm-fix1.zip");
		fix.commitChanges();
		fix = IsvFix.create(CRM, "1.0.0.2");
		fix.setFixid("CRMFIX2");
		fix.commitChanges();

		FixUpdateHistory.insert(new UpdateHistoryEntry(1000000000000L, 1, "Installed", "http://example.test/fix1",
			0, "CRMFIX1", "CRM", "1.0.0.1"));
		FixUpdateHistory.insert(new UpdateHistoryEntry(1100000000000L, 2, "Backup done", null, 0, "", "Backup", "1"));

		ProductProperties.getInstance().setProperty(CRM, "color", "blue");
		LocalProperties.getInstance().set("site.owner", "Ops team");
		com.ibm.bbp.framework.repository.CubeRepository.generateCubeUUID();
		SystemSettings.setCubeDescriptiveName("Office cube");
		SystemSettings.setIbmCustomerNumber("1234567");
		SystemSettings.setSiteId("SITE-9");
		System.out.println("rows written");
	}
}
