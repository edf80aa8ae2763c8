package com.ibm.bbp.net.ibmi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The packet rules of an IBM i line, run against the IBM i stand-in (com.ibm.as400.access), where
 * every call that needs the host fails.
 */
class NetFilterRulesTest
{
	@Test
	void rulesTheHostDoesNotLoadOrUnloadAreAFailure()
	{
		NetFilterRules rules = new NetFilterRules("ETHLINE");
		assertThrows(Exception.class, () -> rules.start());
		assertThrows(Exception.class, () -> rules.stop(0));
	}

	@Test
	void anIcmpFilterIsFoundAndReadBackAsItWasAdded() throws Exception
	{
		NetFilterRuleFile file = new NetFilterRuleFile("localhost");
		file.initDocument();
		file.addFilterInterfaceNode("ETHLINE", new Vector());
		// ICMP echo requests (type 8, code 0) from anywhere
		NetFilterSet ping = new NetFilterSet(new NetFilterAddress(null), new NetFilterAddress(null), "ICMP",
				new NetFilterPort("8"), new NetFilterPort("0"), "PERMIT", "INBOUND");
		file.addFilterSetNode(ping.getSrcAddr(), ping.getSrcPort(), ping.getDstAddr(), ping.getDstPort(), ping.getProtocol(),
				ping.getDirection(), ping.getAction(), "ibmbPermitPing");
		assertEquals("ibmbPermitPing", file.findFilterSet(ping));
		assertEquals("[ICMP PERMIT INBOUND * 8 * 0 ibmbPermitPing]", file.retrieveFiltersFromDoc().getFilterSets().toString());
	}
}
