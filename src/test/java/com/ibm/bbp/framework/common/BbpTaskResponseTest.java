/*
 * Builds task responses, prints them and parses them back to check the wire layout: a response
 * header holding the data format, container object ID, main status and named sub-statuses, next to
 * a payload. A header with data format 2 is read into a response whose main status becomes
 * BBP45423 instead of the one sent, and the wrapped JSON reports the same id. A sub-status added
 * to a parsed response that had none still reaches the printed JSON.
 */
package com.ibm.bbp.framework.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The JSON shape of a task response as the app actions, message center and next steps clients read it.
 */
public class BbpTaskResponseTest
{
	@Test
	public void wireShapeReadsBack() throws Exception
	{
		BbpTaskResponse resp = new BbpTaskResponse("messages", "1.0", Locale.US);
		resp.setServerID("cube-1");
		resp.setMainStatus(new BBPMessage(BBPMessage.BBP_SUCCESS_ID, null));
		// The third argument fills the message text, so the parsed sub-status reads "Lock(s) a, b
		// are not held."; the second names it in the header.
		resp.addSubStatus(new BBPMessage("BBP45415", null, "a, b"), "lock");
		resp.setPayload(new JSONObject().put("comIbmBbpMsgCntrPostResult", new JSONObject().put("n", 2)));

		// Parsed from toString so the checks read the text form, not the object.
		JSONObject wire = new JSONObject(resp.toString());
		JSONObject header = wire.getJSONObject(BbpTaskResponse.KEY_RESP_HEADER);
		assertEquals(1, header.getInt("dataFormat"));
		assertEquals("messages", header.getString("contObjID"));
		assertEquals("BBP00001", header.getJSONObject("mainStatus").getString("msgID"));
		assertEquals("BBP45415", header.getJSONObject("subStatus").getJSONObject("lock").getString("msgID"));

		// Reading back restores the main status, the server ID, the sub-status map and the
		// payload.
		BbpTaskResponse back = new BbpTaskResponse(wire);
		assertTrue(back.getMainStatus().isBbpSuccess());
		assertEquals("cube-1", back.getServerID());
		assertEquals("Lock(s) a, b are not held.", back.getSubStatusMap().get("lock").getMessage());
		assertEquals(2, back.getPayload().getJSONObject("comIbmBbpMsgCntrPostResult").getInt("n"));
	}

	@Test
	public void unsupportedFormatBecomesMainStatusOfTheWrappedJson() throws Exception
	{
		JSONObject wire = new JSONObject().put(BbpTaskResponse.KEY_RESP_HEADER,
				new JSONObject().put("dataFormat", 2).put("mainStatus", new JSONObject().put("msgID", "BBP00001")));
		BbpTaskResponse back = new BbpTaskResponse(wire);
		// The sent BBP00001 is not kept: the main status is BBP45423, and no sub-status exists
		// under any name.
		assertEquals("BBP45423", back.getMainStatus().getId());
		// the wrapped JSON carries the same status
		assertEquals("BBP45423", back.toJSON().getJSONObject(BbpTaskResponse.KEY_RESP_HEADER).getJSONObject("mainStatus").getString("msgID"));
		assertNull(back.getSubStatus("any"));
	}

	@Test
	public void subStatusAddedToAResponseWithoutOneIsSent() throws Exception
	{
		JSONObject wire = new JSONObject().put(BbpTaskResponse.KEY_RESP_HEADER,
				new JSONObject().put("dataFormat", 1).put("mainStatus", new JSONObject().put("msgID", "BBP00001")));
		// Parsed from a header with no subStatus object; addSubStatus must create one so that
		// toString includes it.
		BbpTaskResponse resp = new BbpTaskResponse(wire);
		resp.addSubStatus(new BBPMessage("BBP45415", null, "a"), "lock");
		JSONObject header = new JSONObject(resp.toString()).getJSONObject(BbpTaskResponse.KEY_RESP_HEADER);
		assertEquals("BBP45415", header.getJSONObject("subStatus").getJSONObject("lock").getString("msgID"));
	}
}
