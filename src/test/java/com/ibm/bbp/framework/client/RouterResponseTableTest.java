/*
 * Builds router response tables, each entry holding one task response with a chosen status, and
 * checks that AutoJSON writes them with their class name and reads them back from text, and that a
 * higher data format is refused. BbpBaseTask is then given SAF results holding a gateway task
 * response whose payload carries the table; it must find the routed responses and give a status
 * summary. Two tests mix in entries that parse to nothing and check that the statuses of the
 * parsable ones still come through.
 */
package com.ibm.bbp.framework.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.bbp.framework.common.AutoJSON;
import com.ibm.bbp.framework.common.BbpTaskResponse;
import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;
import com.ibm.saf.client.SafResult;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * AutoJSON round trip of the router response table that a gateway task returns.
 */
public class RouterResponseTableTest
{
	/**
	 * One host's answer with a single task response whose main status id is msgId; the tests read
	 * that id back as the router response's main status.
	 */
	private static RouterResponse response(String host, String msgId) throws Exception
	{
		BbpTaskResponse tr = new BbpTaskResponse("apps", "1.0", Locale.US);
		tr.setMainStatus(new BBPMessage(msgId, null));
		RouterResponse rr = new RouterResponse(host);
		rr.setTaskResponses(new BbpTaskResponse[] { tr });
		return rr;
	}

	@Test
	public void tableRoundTripsThroughAutoJsonAndBaseTask() throws Exception
	{
		RouterResponseTable table = new RouterResponseTable(new RouterResponse[] { response("h1", "BBP00001"), response("h2", "BBP45408") });
		JSONObject json = AutoJSON.toJSON(table);
		// toJSON stores the table's canonical class name under the class type key.
		assertEquals(RouterResponseTable.class.getCanonicalName(), json.getString(AutoJSON.CLASS_TYPE_KEY));

		// Parsed from the printed string rather than the live object, so the check covers the text
		// form that travels.
		RouterResponseTable back = (RouterResponseTable) AutoJSON.fromJSON(RouterResponseTable.class, new JSONObject(json.toString()));
		assertEquals(2, back.getRouterResponses().length);
		assertEquals("h2", back.getRouterResponses()[1].getHostName());
		assertEquals("BBP45408", back.getRouterResponses()[1].getMainStatus().getId());

		// as a gateway reply: one task response whose payload holds the table
		BbpTaskResponse gateway = new BbpTaskResponse("router", "1.0", Locale.US);
		gateway.setMainStatus(new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null));
		// The table goes into the payload under this key; getRouterResponses below finds it there.
		gateway.setPayload(new JSONObject().put("comIbmBbpRouterResponseTable", json));
		BbpBaseTask task = new BbpBaseTask("x/", "y");
		// The SAF result text is a JSON array of task responses; the gateway response's toString
		// gives its JSON.
		task.setResult(new SafResult("[" + gateway + "]"));
		RouterResponse[] routed = task.getRouterResponses();
		assertEquals("h1", routed[0].getHostName());
		// one success and one failure
		assertEquals("BBP00002", task.getStatusSummary(completed()).getId());
	}

	/**
	 * Status of a request that passed every stage (connected, validated, authenticated, executed),
	 * so the summary reflects the task responses alone.
	 */
	private static BbpRequestStatus completed()
	{
		BbpRequestStatus status = new BbpRequestStatus();
		status.setConnected(true);
		status.setValidated(true);
		status.setAuthenticated(true);
		status.setExecuted(true);
		return status;
	}

	@Test
	public void newerFormatIsRefused() throws Exception
	{
		JSONObject json = AutoJSON.toJSON(new RouterResponseTable(new RouterResponse[] { response("h1", "BBP00001") }));
		// Raises the stored data format to 2, so fromJSON throws BBPDataFormatException rather
		// than reading the table.
		json.put(AutoJSON.DATA_FORMAT_KEY, 2);
		assertThrows(BBPDataFormatException.class, () -> AutoJSON.fromJSON(RouterResponseTable.class, json));
	}

	@Test
	public void unparsableResponseStillGivesASummary() throws Exception
	{
		BbpBaseTask task = new BbpBaseTask("x/", "y");
		// An array whose single object is empty and parses to no task response; a summary must
		// still be returned.
		task.setResult(new SafResult("[{}]"));
		assertNotNull(task.getStatusSummary(completed()));
		task = new BbpBaseTask("x/", "y");
		// An unparsable entry ahead of a valid one: the summary takes its id, BBP45408, from the
		// valid entry.
		task.setResult(new SafResult("[{}, " + response("h1", "BBP45408").getTaskResponses()[0] + "]"));
		assertEquals("BBP45408", task.getStatusSummary(completed()).getId());
	}

	@Test
	public void routerResponseWithAnUnparsableEntryStillTravels() throws Exception
	{
		RouterResponse rr = response("h1", "BBP45408");
		// Raw JSON whose first entry is empty replaces the task responses, and the main status
		// then reads null; serializing and reading back keeps the parsable entry, so its status
		// BBP45408 comes back.
		rr.setTaskResponsesJSON(new JSONObject[] { new JSONObject(), rr.getTaskResponses()[0].toJSON() });
		assertNull(rr.getMainStatus());
		JSONObject json = AutoJSON.toJSON(new RouterResponseTable(new RouterResponse[] { rr }));
		RouterResponseTable back = (RouterResponseTable) AutoJSON.fromJSON(RouterResponseTable.class, new JSONObject(json.toString()));
		assertEquals("BBP45408", back.getRouterResponses()[0].getMainStatus().getId());
	}
}
