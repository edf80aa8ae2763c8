package com.ibm.bbp.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.bcrepository.RepoSandbox;
import com.ibm.bbp.bcrepository.RepoSessions;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Component variables set through ProductUtilities in one process and read
 * back in others, on the rows RepoRows wrote (RepoSessions.db).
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
}
