/*
 * Reports barometric pressure by registering a listener that puts each reading into
 * PressureEntity. init stores the Context and an enabled flag. start then checks through isValid
 * that the flag is set and the device lists a pressure sensor, registers the listener, and returns
 * whether it did. stop unregisters only after a start has set the SensorManager.
 */
package com.jalbemex.location.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.jalbemex.location.entity.PressureEntity;

import java.util.List;

public class PressureSensor  {

	private static PressureSensor instance = null;

	private PressureSensor() {
	}

	public static synchronized PressureSensor getInstance() {
		if (instance == null) {
			instance = new PressureSensor();
		}
		return instance;
	}

	private SensorEventListener sensorListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
				PressureEntity.getInstance().put(event.values[0]);
			}
		}
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private SensorManager sensorManager = null;
	private Context context = null;
	private boolean enabled = false;

	public void init(Context context, boolean enabled) {
		synchronized (this) {
			this.context = context;
			this.enabled = enabled;
		}
	}

	/**
	 * Also clears the singleton, so the next getInstance builds a fresh instance with no Context
	 * and enabled false, which needs init again.
	 */
	public void destory() {
		if (sensorManager != null) {
			sensorManager = null;
		}
		if (instance != null) {
			instance = null;
		}

	}

	/**
	 * Queries the SensorManager anew on each call rather than using the field, which start sets
	 * only after this check passes.
	 */
	private boolean isValid() {
		boolean valid = false;
		SensorManager manager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ALL);
		if (this.enabled) {
			for (int i = 0; i < sensors.size(); i++) {
				Sensor sensor = sensors.get(i);
				if (getType() == sensor.getType()) {
					valid = true;
				}
			}
		}
		return valid;
	}

	public int getType() {
		return Sensor.TYPE_PRESSURE;
	}

	/**
	 * Returns false without registering when disabled or when no pressure sensor exists.
	 */
	public boolean start() {
		if (isValid()) {
			this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
			this.sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			return true;
		} else {
			return false;
		}
	}

	public void stop() {
		// sensorManager is set only by start, so this does nothing if start never registered.
		if (this.sensorManager != null) {
			sensorManager.unregisterListener(sensorListener);
		}

	}

}
