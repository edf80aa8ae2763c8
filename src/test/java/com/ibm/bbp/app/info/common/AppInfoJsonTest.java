/*
 * Round-trips AppInfo, ClientAppInfo, OsGroup and StaticInfo with its seven sections: each object
 * is turned into JSON with toJSON, printed as text, parsed back and rebuilt through its JSONObject
 * constructor. Other tests raise a dataFormat one above the JSON_DATA_VERSION the class knows and
 * expect BBPDataFormatException. Two of these change the top-level object and one changes a
 * section nested inside StaticInfo.
 */
package com.ibm.bbp.app.info.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.bbp.util.exception.BBPDataFormatException;

import java.util.Arrays;
import java.util.LinkedList;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** App info and the static-info classes to JSON and back; lists of a single item survive. */
class AppInfoJsonTest
{
	@Test
	void appInfoWithOneItemListsRoundTrips() throws Exception
	{
		OsGroup group = new OsGroup();
		group.setOsFamily(OsGroup.OsFamilies.LINUX.toString());
		// Every list and array in this test holds exactly one item.
		group.setOsNames(new String[] { "Ubuntu" });
		ClientAppInfo client = new ClientAppInfo();
		client.setClientName("Admin console");
		client.setLanguages(new LinkedList<String>(Arrays.asList("en")));
		client.setOsGroups(new OsGroup[] { group });

		AppInfo info = new AppInfo();
		info.setResourceId("mail");
		info.setResourceType(AppInfo.ResourceType.APPLICATION);
		info.setSupportedActions(new LinkedList<AppInfo.SupportedAction>(Arrays.asList(AppInfo.SupportedAction.START)));
		info.setDependentProducts(new LinkedList<String>(Arrays.asList("db")));
		info.setClientInfoList(new LinkedList<ClientAppInfo>(Arrays.asList(client)));

		// Going through toString and a new JSONObject makes the data pass through text, as it
		// would between systems.
		AppInfo back = new AppInfo(new JSONObject(info.toJSON().toString()));

		assertEquals("mail", back.getResourceId());
		assertEquals(Arrays.asList(AppInfo.SupportedAction.START), back.getSupportedActions());
		assertEquals(Arrays.asList("db"), back.getDependentProducts());
		ClientAppInfo c = back.getClientInfoList().get(0);
		assertEquals("Admin console", c.getClientName());
		// Languages are set through setLanguages but read back through getSupportedLanguageTags.
		assertEquals(Arrays.asList("en"), c.getSupportedLanguageTags());
		assertEquals("LINUX", c.getOsGroups()[0].getOsFamily());
		assertArrayEquals(new String[] { "Ubuntu" }, c.getOsGroups()[0].getOsNames());
	}

	@Test
	void staticInfoRoundTrips() throws Exception
	{
		StaticInfo info = new StaticInfo();
		DB2StaticInfo db2 = new DB2StaticInfo();
		db2.setInstance("db2inst1");
		db2.setPort(50000);
		LDAPStaticInfo ldap = new LDAPStaticInfo();
		ldap.setOrganizationName("o=example");
		ApacheInternalStaticInfo apache = new ApacheInternalStaticInfo();
		apache.setSslPort("443");
		info.setDB2StaticInfo(db2);
		info.setLdapInfo(ldap);
		info.setApacheInternalStaticInfo(apache);
		// All seven sections are set, empty ones included, before toJSON.
		info.setApacheExternalStaticInfo(new ApacheExternalStaticInfo());
		info.setWASStaticInfo(new WASStaticInfo());
		info.setMySQLStaticInfo(new MySQLStaticInfo());
		info.setDominoStaticInfo(new DominoStaticInfo());

		StaticInfo back = new StaticInfo(new JSONObject(info.toJSON().toString()));

		assertEquals("db2inst1", back.getDB2StaticInfo().getInstance());
		assertEquals(50000, back.getDB2StaticInfo().getPort());
		assertEquals("o=example", back.getLdapInfo().getOrganizationName());
		assertEquals("443", back.getApacheInternalStaticInfo().getSslPort());
	}

	@Test
	void newerDataFormatIsRejected()
	{
		AppInfo info = new AppInfo();
		info.setResourceType(AppInfo.ResourceType.SERVICE);
		JSONObject json = info.toJSON();
		// AppInfo keeps dataFormat inside the object under KEY_OBJECT_NAME, not at the top level.
		json.getJSONObject(AppInfo.KEY_OBJECT_NAME).put("dataFormat", AppInfo.JSON_DATA_VERSION + 1);
		assertThrows(BBPDataFormatException.class, () -> new AppInfo(json));
	}

	@Test
	void newerSectionFormatRejectsTheStaticInfo() throws Exception
	{
		StaticInfo info = new StaticInfo();
		info.setApacheInternalStaticInfo(new ApacheInternalStaticInfo());
		info.setApacheExternalStaticInfo(new ApacheExternalStaticInfo());
		info.setWASStaticInfo(new WASStaticInfo());
		info.setDB2StaticInfo(new DB2StaticInfo());
		info.setMySQLStaticInfo(new MySQLStaticInfo());
		info.setDominoStaticInfo(new DominoStaticInfo());
		info.setLdapInfo(new LDAPStaticInfo());
		JSONObject json = info.toJSON();
		// Only the Domino section's own version is raised, under StaticInfo's object, then the
		// section key, then Domino's object, and still the whole StaticInfo constructor must fail.
		json.getJSONObject(StaticInfo.KEY_OBJECT_NAME).getJSONObject(StaticInfo.KEY_DOMINO_STATIC)
				.getJSONObject(DominoStaticInfo.KEY_OBJECT_NAME).put("dataFormat", DominoStaticInfo.JSON_DATA_VERSION + 1);
		assertThrows(BBPDataFormatException.class, () -> new StaticInfo(json));
	}

	@Test
	void newerClientAppInfoFormatIsRejected()
	{
		JSONObject json = new ClientAppInfo().toJSON();
		// ClientAppInfo keeps dataFormat at the top level of its JSON.
		json.put("dataFormat", ClientAppInfo.JSON_DATA_VERSION + 1);
		assertThrows(BBPDataFormatException.class, () -> new ClientAppInfo(json));
	}
}
