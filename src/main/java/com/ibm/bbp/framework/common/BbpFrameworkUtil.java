/*
 * Converts a BBPMessage to and from a JSON object that nests the message fields under one named
 * key with a data format version. messageToJson writes the version, id, locale-specific text and
 * msgIpdURL value. messageFromJson reads the same keys back, rejects a missing or newer version,
 * and returns null when the wrapper is null, the nested object is absent, or both id and text are
 * absent.
 */
package com.ibm.bbp.framework.common;

import com.ibm.bbp.util.exception.BBPDataFormatException;
import com.ibm.bbp.util.exception.BBPMessage;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BbpFrameworkUtil {
	private static final String CLAS = BbpFrameworkUtil.class.getCanonicalName();

	public static final int JSON_DATA_FORMAT = 1;
	public static final String KEY_OBJECT_NAME = "comIbmBbpMessage";
	public static final String KEY_DATA_FORMAT = "dataFormat";
	public static final String KEY_MESSAGE_ID = "msgID";
	public static final String KEY_MESSAGE_TEXT = "msgText";
	public static final String KEY_MESSAGE_IPD_URL = "msgIpdURL";

	private BbpFrameworkUtil() {
	}

	public static JSONObject messageToJson(final BBPMessage msg, final Locale locale)
			throws JSONException {
		final JSONObject topObject = new JSONObject();
		final JSONObject messageObject = new JSONObject();
		messageObject.put(KEY_DATA_FORMAT, JSON_DATA_FORMAT);
		messageObject.put(KEY_MESSAGE_ID, msg.getId());
		messageObject.put(KEY_MESSAGE_TEXT, msg.getMessage(locale));
		messageObject.put(KEY_MESSAGE_IPD_URL, msg.getIpdURL());
		topObject.put(KEY_OBJECT_NAME, messageObject);

		return topObject;
	}

	public static BBPMessage messageFromJson(final JSONObject topObject)
			throws BBPDataFormatException {
		if (topObject == null)
			return null;

		final JSONObject messageObject = topObject.optJSONObject(KEY_OBJECT_NAME);
		if (messageObject == null)
			return null;

		final int constructedVersion = messageObject.optInt(KEY_DATA_FORMAT);
		// optInt yields 0 for a missing dataFormat, so both an absent version and one above
		// JSON_DATA_FORMAT (such as 2 > 1) throw; the 0 case is reported as "null".
		if (constructedVersion == 0 || constructedVersion > JSON_DATA_FORMAT) {
			final Object[] parms = { constructedVersion == 0 ? "null" : constructedVersion, CLAS,
					JSON_DATA_FORMAT };
			final BBPMessage msg = new BBPMessage("BBP45423", null, parms);
			throw new BBPDataFormatException(msg);
		}

		BBPMessage message = null;
		final String messageId = messageObject.optString(KEY_MESSAGE_ID, null);
		final String messageText = messageObject.optString(KEY_MESSAGE_TEXT, null);
		if (messageId == null && messageText == null)
			return null;

		// Without an id, the text alone builds the message; otherwise the id builds it and msgText
		// is set afterwards, as an empty string when absent.
		if (messageId == null) {
			message = new BBPMessage(messageText);
		} else {
			message = new BBPMessage(messageId, null);
			message.setMessage(messageObject.optString(KEY_MESSAGE_TEXT));
		}
		message.setIpdURL(messageObject.optString(KEY_MESSAGE_IPD_URL, null));
		return message;
	}
}
