package com.ibm.bbp.net.ibmi;

import static org.junit.jupiter.api.Assertions.assertThrows;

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
}
