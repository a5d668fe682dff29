/*
 * A lazily created singleton shared by the screens and the positioning service. init must run
 * first: it stores the application context that start, stop and getApiKey depend on, and without
 * it start and stop do nothing. The listener list is guarded by the instance lock, and onReceive
 * delivers each fix from a copy, outside that lock.
 */
package com.jalbemex.location;

import android.content.Context;
import android.content.Intent;

import com.jalbemex.common.model.RMLocation;
import com.jalbemex.common.utils.RMConfig;
import com.jalbemex.core.XunluMap;
import com.jalbemex.location.logic.RtmapLbsService;
import com.jalbemex.location.sensor.BeaconSensor;
import com.jalbemex.location.sensor.OrientationSensor;
import com.jalbemex.location.sensor.StepSensorAcceleration;
import com.jalbemex.location.sensor.WifiController;
import com.jalbemex.location.utils.RMLocationListener;
import com.jalbemex.location.utils.RMSqlite;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens' entry to indoor positioning: init prepares the sensors and the store, start and
 * stop run the positioning service (RtmapLbsService), and each fix the service reports through
 * onReceive goes to the registered listeners. The service reads the building, the request span,
 * the key and the map angle here.
 */
public class LocationApp {

	private static LocationApp instance;

	private final List<RMLocationListener> listeners = new ArrayList<RMLocationListener>();

	private Context context;

	private String buildId = "";

	private float mapAngle;

	private boolean wifiopen;

	/** One locate request per span, in ms. */
	private int requestSpanTime = 2000;

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized LocationApp getInstance() {
		if (instance == null) {
			instance = new LocationApp();
		}
		return instance;
	}

	/**
	 * Initialises the sensors and the store the service uses; runs before start.
	 */
	public void init(Context context) {
		// The application context is kept instead of the caller's, so a screen passed in is not
		// held after it closes.
		this.context = context.getApplicationContext();
		StepSensorAcceleration.getInstance().init(this.context);
		OrientationSensor.getInstance().init(this.context);
		WifiController.getInstance().init(this.context);
		BeaconSensor.getInstance().init(this.context);
		RMSqlite.init(this.context);
	}

	public String getBuildId() {
		return buildId;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void start() {
		if (context != null) {
			// The service is started with a plain intent; repeated calls deliver further intents
			// to the same running service.
			context.startService(new Intent(context, RtmapLbsService.class));
		}
	}

	/**
	 * Asks the service to stop; it ends its locating after the user's delaylocate_time more
	 * locate attempts.
	 */
	public void stop() {
		if (context != null) {
			// Stopping is sent as another start intent with the extra "stop" set to 1, so the
			// service itself decides when to end.
			context.startService(new Intent(context, RtmapLbsService.class).putExtra("stop", 1));
		}
	}

	public synchronized void registerLocationListener(RMLocationListener listener) {
		// A listener that is already registered is not added again, so it receives each fix once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unRegisterLocationListener(RMLocationListener listener) {
		listeners.remove(listener);
	}

	/**
	 * A fix from the service, handed to every listener.
	 */
	public void onReceive(RMLocation location) {
		List<RMLocationListener> now;
		synchronized (this) {
			// The copy lets a listener register or unregister from inside onReceiveLocation
			// without a ConcurrentModificationException, and keeps slow listeners from holding the
			// lock.
			now = new ArrayList<RMLocationListener>(listeners);
		}
		for (RMLocationListener listener : now) {
			listener.onReceiveLocation(location);
		}
	}

	public int getRequestSpanTime() {
		return requestSpanTime;
	}

	public String getApiKey() {
		// Read through RMConfig.getMetaData under the name "RTMAP_KEY" with the context stored by
		// init, so init must have run.
		return RMConfig.getMetaData(context, "RTMAP_KEY");
	}

	public String getUserid() {
		return XunluMap.getInstance().getUserId();
	}

	public float getMapAngle() {
		return mapAngle;
	}

	public void setMapAngle(float mapAngle) {
		this.mapAngle = mapAngle;
	}

	public void setWifiopen(boolean wifiopen) {
		this.wifiopen = wifiopen;
	}
}
