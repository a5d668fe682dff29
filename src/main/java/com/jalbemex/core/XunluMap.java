/*
 * An eager singleton. init stores the application context and reads the key; until it runs,
 * getApiKey returns null and getUserId passes a null context.
 */
package com.jalbemex.core;

import android.content.Context;

import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.utils.Utils;

/**
 * The map SDK's settings: the API key from the manifest meta-data RTMAP_KEY and the user id.
 */
public class XunluMap {

	private static final XunluMap INSTANCE = new XunluMap();

	private Context context;

	private String apiKey;

	public static XunluMap getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		// Null when the manifest has no RTMAP_KEY; a second init call reads it again.
		this.apiKey = RMConfig.getMetaData(this.context, "RTMAP_KEY");
	}

	public String getApiKey() {
		return apiKey;
	}

	/**
	 * @return the device's MAC, which identifies the user
	 */
	public String getUserId() {
		return Utils.getMac(context);
	}
}
