package com.ibm.bbp.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.bcrepository.RepoSandbox;
import com.ibm.bbp.bcrepository.RepoSessions;
import com.ibm.bbp.util.exception.BBPException;

import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Component variables set through ProductUtilities in one process and read
 * back in others, on the rows RepoRows wrote (RepoSessions.db); a product's
 * name in the language asked for; and a web server instance setter that
 * cannot store its value.
 */
class ProductUtilitiesTest
{
	@Test
	void componentVariablesAreStoredWithTheComponent() throws Exception
	{
		assumeTrue(RepoSandbox.available(), "needs root, unshare, ip, curl and gcc");
		Map<String, String> out = RepoSessions.db();
		assertEquals("context=/crm\nnosuch=null\nport=null\n", out.get("getvar"));
		assertTrue(out.get("Product --print com.example.crm").contains("applicationvariables <count = 2>"));
	}

	@Test
	void productNameIsReadInTheLanguageAskedFor() throws Exception
	{
		assumeTrue(RepoSandbox.available(), "needs root, unshare, ip, curl and gcc");
		String dir = "/opt/ibm/bbp/import/framework/resources/com_example_crm";
		Map<String, String> out = RepoSandbox.sections("productname",
			"$J com.ibm.bbp.bcrepository.RepoRows vault Secret1\n"
			+ "$J com.ibm.bbp.bcrepository.RepositoryUtils -createTables >/dev/null; $J com.ibm.bbp.bcrepository.RepoRows rows >/dev/null\n"
			+ "mkdir -p " + dir + "; echo 'crm.name=Customer records' > " + dir + "/bbpResources.properties\n"
			+ "echo 'crm.name=Kundenakten' > " + dir + "/bbpResources_de.properties\n"
			+ "echo '=== name'; $J " + ProductUtilitiesTest.class.getName() + " com.example.crm de\n");
		assertEquals("Kundenakten", out.get("name").trim());
	}

	@Test
	void webServerSetterThrowsWhenTheValueIsNotStored()
	{
		WebServerInstanceInfo info = new WebServerInstanceInfo("com.example.web", "APACHE");
		assertThrows(BBPException.class, () -> info.setPort(null));
	}

	/** Prints the name of product ARG0 in language ARG1, for the sandbox script. */
	public static void main(String[] args)
	{
		System.out.println(ProductUtilities.getProductName(args[0], Locale.forLanguageTag(args[1])));
	}
}
