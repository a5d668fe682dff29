/*
 * Base of every server reply model. read parses the JSON status and records its code and message,
 * fail records a failure to read, and the subclasses add the payload fields.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.http.RMHttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every map server reply carries: the interface asked, an error code (0 for success, -1
 * until a reply is read) and message.
 */
public class RMResult {

	private String interfaceName;

	/**
	 * Stays -1 when no reply arrives on a fresh object or after fail runs, so only a parsed code
	 * of 0 means success.
	 */
	private int error_code = -1;

	private String error_msg;

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	/**
	 * Reads the status of a reply {"result":{"error_code","error_msg"}, …}.
	 *
	 * @return the reply when its error code is 0, else null
	 */
	public JSONObject read(String reply) throws JSONException {
		// A missing reply or the RMHttpUtil.NET_ERROR marker sets only the message; error_code
		// keeps its prior value, which is -1 on a fresh object.
		if (reply == null || RMHttpUtil.NET_ERROR.equals(reply)) {
			error_msg = RMHttpUtil.NET_ERROR;
			return null;
		}
		JSONObject json = new JSONObject(reply);
		JSONObject result = json.getJSONObject("result");
		// The code arrives as a string and is parsed here; a non-numeric value throws
		// NumberFormatException, which MapLoader catches as a RuntimeException.
		error_code = Integer.parseInt(result.getString("error_code"));
		error_msg = result.optString("error_msg");
		// Any non-zero code, for example 1, yields null while the message is kept, so callers test
		// for null before reading the payload.
		return error_code == 0 ? json : null;
	}

	/**
	 * Marks a reply that could not be read.
	 */
	public void fail(Exception e) {
		error_code = -1;
		error_msg = e.toString();
	}
}
