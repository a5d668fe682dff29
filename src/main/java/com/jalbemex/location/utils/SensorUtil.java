/*
 * Lazily created singleton that looks up the sensor service from the given context on every call
 * rather than caching it.
 */
package com.jalbemex.location.utils;

import android.content.Context;
import android.hardware.SensorManager;

/**
 * Hands the step sensors the device's SensorManager.
 */
public class SensorUtil {

	private static SensorUtil instance;

	public static synchronized SensorUtil getInstance() {
		if (instance == null) {
			instance = new SensorUtil();
		}
		return instance;
	}

	public SensorManager getSensorManager(Context context) {
		return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}
}
