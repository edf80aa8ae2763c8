package com.ibm.bbp.framework.pd;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.bbp.bcrepository.RepoSandbox;
import com.ibm.bbp.bcrepository.RepoSessions;

import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * bcrepo.sh --pdresolver on the rows RepoRows wrote: a WAS component with an
 * absolute monitoring log and a gather file relative to its container.
 */
class ProductPDResolverTest
{
	@Test
	void resolvesLogsAndGatherFilesOfProduct() throws Exception
	{
		assumeTrue(RepoSandbox.available(), "needs root, unshare, ip, curl and gcc");
		Map<String, String> out = RepoSessions.db();
		String pd = out.get("ProductPDResolver --print com.example.crm");
		assertTrue(pd.contains("log --> /var/log/crm/server.log"));
		assertTrue(pd.contains("gla file --> adapter/crm"));
		// a relative gather file lies below the WAS profile of the component's container
		assertTrue(pd.contains("gather --> /opt/was/profiles/crm/logs/crm-gather.zip"));
		assertTrue(out.get("ProductPDResolver --print nosuch").contains("No products found."));
	}
}
