// Stands in for the unavailable startobj utility library (com.startobj.util).
package com.startobj.util.http;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the server's reply {"code": int, "msg": "...", "data": ...}. */
public class SOJsonMapper {

	/**
	 * Returns {msg, data, code} for an accepted reply (code 0); data is the JSON text of an object
	 * or array, the string itself, or "" when absent. An empty body gives an empty array; any other
	 * code throws SOServertReturnErrorException with the server's message.
	 */
	public static String[] fromJson(String body) throws SOServertReturnErrorException, JSONException {
		if (body == null || body.trim().isEmpty()) {
			return new String[0];
		}
		JSONObject json = new JSONObject(body);
		int code = json.getInt("code");
		String msg = json.optString("msg", "");
		if (code != 0) {
			throw new SOServertReturnErrorException(msg);
		}
		Object data = json.opt("data");
		String dataStr = (data == null || data == JSONObject.NULL) ? "" : data.toString();
		return new String[] { msg, dataStr, String.valueOf(code) };
	}
}
