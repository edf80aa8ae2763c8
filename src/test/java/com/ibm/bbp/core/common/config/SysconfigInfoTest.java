/*
 * Checks that SysconfigInfo survives being written to its JSON and Hashtable attribute forms and
 * read back. The tests cover fields, encoded passwords, extra attributes and the client locale.
 * They also check that both forms hold the same strings, and that a newer data format or an
 * unparsable value raises BBPDataFormatException.
 */
package com.ibm.bbp.core.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.bbp.util.Password;
import com.ibm.bbp.util.exception.BBPDataFormatException;

import java.util.Hashtable;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * SysconfigInfo written to its attribute forms and read back.
 */
public class SysconfigInfoTest
{
	@Test
	public void jsonRoundTripKeepsFieldsPasswordsAndExtraAttributes() throws Exception
	{
		SysconfigInfo info = new SysconfigInfo();
		info.setAdminId("admin1");
		info.setAdminFirstName("Ann");
		// The non-ASCII character checks that the encoding round trip keeps it.
		info.setAdminPassword(new Password("s3cr\u00e9t"));
		info.setSmtpPassword(new Password("mail pw"));
		info.setContactState("TX");
		info.setIsPrimarySystem(false);
		info.setAttribute("com.example/extra", "x=1");

		JSONObject json = new JSONObject();
		info.getAttributes(json);
		// passwords travel encoded, never in clear text
		assertNotEquals("s3cr\u00e9t", json.getString("comIbmBbpConfig/adminPassword"));

		// Parsing from the string form uses only what survives JSON text; the locale given here is
		// what getClientLocale returns.
		SysconfigInfo back = new SysconfigInfo(new JSONObject(json.toString()), Locale.CANADA);
		assertEquals("admin1", back.getAdminId());
		assertEquals("Ann", back.getAdminFirstName());
		assertEquals("s3cr\u00e9t", back.getAdminPassword().getPassword());
		assertEquals("mail pw", back.getSmtpPassword().getPassword());
		assertEquals("TX", back.getContactState());
		assertEquals(false, back.getIsPrimarySystem());
		assertEquals("x=1", back.getAttribute("com.example/extra"));
		assertEquals(Locale.CANADA, back.getClientLocale());
	}

	@Test
	public void hashtableFormMatchesJsonForm() throws Exception
	{
		SysconfigInfo info = new SysconfigInfo();
		info.setAdminId("admin2");
		info.setCentralWebsitePassword(new Password("web"));
		Hashtable<String, String> table = new Hashtable<String, String>();
		info.getAttributes(table);
		JSONObject json = new JSONObject();
		info.getAttributes(json);
		// Both forms carry the same string per key, including the encoded password.
		assertEquals(json.getString("comIbmBbpConfig/adminId"), table.get("comIbmBbpConfig/adminId"));
		assertEquals(json.getString("comIbmBbpConfig/centralWebsitePassword"), table.get("comIbmBbpConfig/centralWebsitePassword"));
	}

	@Test
	public void newerDataFormatIsRefused()
	{
		// A dataFormat of 2 is refused with message id BBP45423.
		JSONObject json = new JSONObject().put("dataFormat", 2).put("comIbmBbpConfig/adminId", "x");
		BBPDataFormatException e = assertThrows(BBPDataFormatException.class, () -> new SysconfigInfo(json, Locale.US));
		assertEquals("BBP45423", e.getBBPMessage().getId());
	}

	@Test
	public void unreadableValueIsRefused()
	{
		// "yes" cannot be read as this key's value, so construction fails.
		JSONObject json = new JSONObject().put("comIbmBbpConfig/emailIpd", "yes").put("comIbmBbpConfig/adminId", "x");
		assertThrows(BBPDataFormatException.class, () -> new SysconfigInfo(json, Locale.US));
	}
}
