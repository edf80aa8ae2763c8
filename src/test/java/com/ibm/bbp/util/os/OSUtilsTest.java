package com.ibm.bbp.util.os;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class OSUtilsTest
{
	@Test
	void mainPrintsPlatformAndPaths()
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try
		{
			OSUtils.main(new String[0]);
		}
		finally
		{
			System.setOut(old);
		}
		String out = buf.toString();
		assertTrue(out.contains("isLinux: true"), out);
		assertTrue(out.contains("defaultOSAdminID:  root"), out);
		assertTrue(out.contains("$(IBMB_CONFIG_DATA_DIR)/atest.txt -> /etc/opt/ibm/bbp/atest.txt"), out);
	}

	@Test
	void resolveReplacesEveryKnownTokenAndLeavesOthers()
	{
		assertEquals("/etc/opt/ibm/bbp/a:/var/opt/ibm/bbp/log/b $(NO_SUCH_DIR)",
			OSUtils.resolve("$(IBMB_CONFIG_DATA_DIR)/a:$(IBMB_PRODUCT_LOG_DIR)/b $(NO_SUCH_DIR)"));
	}
}
