/*
 * Checks that an XPath predicate built by Predicate.buildComplexPredicate, wrapped in a
 * /CommonBaseEvent step, is read back by Predicate.findPredicatesInExpression into a
 * MonitoringData. The read-back must give the predicates in their order, the operator joining
 * them, and nothing in the list of parts it could not handle.
 */
package com.ibm.bbp.sdk.models.symptomBuilder.xpathExpression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class PredicateTest
{
	@Test
	void builtExpressionParsesBackIntoItsPredicates()
	{
		// The order matters: the assertions below read predicate 0 as the CONTAINS one and
		// predicate 1 as the E100 one.
		ArrayList<Predicate> predicates = new ArrayList<Predicate>(Arrays.asList(new Predicate(Element.MESSAGE, Condition.CONTAINS, "disk full"), new Predicate(Element.MESSAGE_ID, Condition.EQUALS, "E100")));
		// a rule's expression selects the events whose predicates hold
		String xpath = "/CommonBaseEvent[" + Predicate.buildComplexPredicate(predicates, Operator.OR) + "]";

		MonitoringData data = new MonitoringData();
		ArrayList<String> unhandled = new ArrayList<String>();
		// The third argument collects what the parser leaves over; for an expression built by
		// buildComplexPredicate it is expected to stay empty.
		Predicate.findPredicatesInExpression(data, xpath, unhandled);
		assertEquals(2, data.getPredicates().size());
		assertEquals(Operator.OR, data.getOperator());
		assertEquals(Condition.CONTAINS, data.getPredicates().get(0).getCondition());
		assertEquals("E100", data.getPredicates().get(1).getValue());
		assertEquals(0, unhandled.size());
	}

	@Test
	void singlePredicateSetsNoOperator()
	{
		MonitoringData data = new MonitoringData();
		// The AND passed to the builder is not recovered from a single predicate, so the operator
		// of the read-back data stays null.
		Predicate.findPredicatesInExpression(data, "/CommonBaseEvent[" + Predicate.buildComplexPredicate(new ArrayList<Predicate>(Arrays.asList(new Predicate(Element.MESSAGE, Condition.STARTS_WITH, "ERR"))), Operator.AND) + "]", new ArrayList<String>());
		assertEquals(1, data.getPredicates().size());
		assertNull(data.getOperator());
	}
}
