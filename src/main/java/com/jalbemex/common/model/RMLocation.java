/*
 * A mutable indoor fix: decode_jsn fills it from a locate reply, the copy constructor duplicates
 * it field by field, and toString prints it for logs. The error field doubles as the validity
 * flag: after decode_jsn, only error 0 means the floor and position were taken from the reply.
 */
package com.jalbemex.common.model;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An indoor fix: building, floor and map coordinates, with error 0 for a good fix.
 */
public class RMLocation implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Not 0 until a fix is made: the map screens set 0 on the fixes they make themselves. */
	public int error = -1;

	public String buildID;

	private String floor;

	public float x;

	public float y;

	private int accuracy;

	private String errorInfo;

	/**
	 * Set at construction and reset by every decode_jsn, so it stamps the latest decode rather
	 * than the server's time.
	 */
	private long timestamp = System.currentTimeMillis();

	private String userID;

	public RMLocation() {
	}

	/**
	 * A field-by-field copy; the String fields share the same objects.
	 */
	public RMLocation(RMLocation other) {
		this.error = other.error;
		this.buildID = other.buildID;
		this.floor = other.floor;
		this.x = other.x;
		this.y = other.y;
		this.accuracy = other.accuracy;
		this.errorInfo = other.errorInfo;
		this.timestamp = other.timestamp;
		this.userID = other.userID;
	}

	public String getBuildID() {
		return buildID;
	}

	public int getError() {
		return error;
	}

	public String getFloor() {
		return floor;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getUserID() {
		return userID;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setAccuracy(int accuracy) {
		this.accuracy = accuracy;
	}

	public void setBuildID(String buildID) {
		this.buildID = buildID;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	/**
	 * Reads the locate server's reply {"result":{"error_code","error_msg"},"lbsinfo":{"buildid",
	 * "floor","x","y"}} into this fix: error is the reply's error code (-1 when the reply cannot be
	 * read), and with error 0 the building, floor and position are those of lbsinfo. Without a
	 * building in the reply, the fix keeps the outdoor fix's building gpsBuild.
	 */
	public void decode_jsn(String json, Location gpsLocation, String gpsBuild) {
		timestamp = System.currentTimeMillis();
		// Set before parsing, so every outcome, failures included, keeps gpsBuild unless lbsinfo
		// names a building.
		buildID = gpsBuild;
		try {
			JSONObject jo = new JSONObject(json);
			JSONObject result = jo.getJSONObject("result");
			// A non-numeric error_code throws NumberFormatException, which is caught below as a
			// RuntimeException and gives error -1.
			error = Integer.parseInt(result.getString("error_code"));
			errorInfo = result.optString("error_msg");
			JSONObject info = jo.optJSONObject("lbsinfo");
			// With a nonzero code, or with no lbsinfo, floor, x and y keep whatever they held
			// before this call.
			if (error == 0 && info != null) {
				if (info.optString("buildid").length() > 0) {
					buildID = info.getString("buildid");
				}
				floor = info.getString("floor");
				x = Float.parseFloat(info.getString("x"));
				y = Float.parseFloat(info.getString("y"));
			}
		} catch (JSONException | RuntimeException e) {
			// Values assigned before the failure stay, e.g. a reply with error 0 and a floor but
			// no x leaves the new floor in place with error -1.
			error = -1;
			errorInfo = e.toString();
		}
	}

	@Override
	public String toString() {
		return "RMLocation{error=" + error + ", buildID='" + buildID + "', floor='" + floor
				+ "', x=" + x + ", y=" + y + ", accuracy=" + accuracy + ", timestamp=" + timestamp + "}";
	}
}
