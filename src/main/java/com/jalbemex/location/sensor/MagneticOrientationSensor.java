/*
 * Collects accelerometer and magnetic-field readings through one Android listener, stores each raw
 * reading in its entity singleton, and derives an orientation that it puts into OrientationEntity.
 * Azimuth is in degrees from 0 to 360, while pitch and roll stay in the radians getOrientation
 * returns. init must run before start, because it stores the enabled flag, fetches the
 * SensorManager and checks that both sensor types exist. start and stop register and unregister
 * the listener for both sensors only when the instance is enabled and both sensors were found.
 */
package com.jalbemex.location.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.jalbemex.location.entity.AccelerometerEntity;
import com.jalbemex.location.entity.MagneticFieldEntity;
import com.jalbemex.location.entity.OrientationEntity;

public class MagneticOrientationSensor {

	private static MagneticOrientationSensor instance = null;
	private boolean sensorsAvailable;
	float accelerometerValues[] = new float[3];
	float magneticValues[] = new float[3];
	float values[] = new float[3];
	float R[] = new float[9];

	public static MagneticOrientationSensor getInstance() {
		if (instance == null) {
			instance = new MagneticOrientationSensor();
		}
		return instance;
	}

	/**
	 * Shared by both sensors, so each event is told apart by its sensor type; the stored arrays
	 * are replaced by clones and never aliased to the event buffer.
	 */
	final SensorEventListener sensorListener = new SensorEventListener() {
		
		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelerometerValues = event.values.clone();
				AccelerometerEntity.getInstance().put(event.values.clone());
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticValues = event.values.clone();
				MagneticFieldEntity.getInstance().put(event.values.clone());
			}
			// Runs on every event from either sensor, pairing it with the last stored reading of
			// the other; nothing is put until both give a rotation matrix. R and values are reused
			// across events.
			if (!SensorManager.getRotationMatrix(R, null, accelerometerValues,
					magneticValues)) {
				return;
			}
			SensorManager.getOrientation(R, values);
			// getOrientation gives azimuth in radians from -π to π; -π/2 becomes -90 degrees and
			// then 270, keeping the result in 0 to 360.
			values[0] = (float) Math.toDegrees(values[0]);
			if (values[0] < 0) {
				values[0] = values[0] + 360;
			}
			OrientationEntity.getInstance().put(values);
		}
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};


	long lastUpdateTime = 0;
	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	private Sensor magnetometer = null;
	private Context context = null;
	private boolean enabled = true;

	private MagneticOrientationSensor() {
	}

	public void init(final Context context, boolean enabled) {
		this.context = context;
		this.enabled = enabled;
		this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		boolean hasAccelerometer = false;
		boolean hasMagneticField = false;
		for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				hasAccelerometer = true;
			} else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				hasMagneticField = true;
			}
		}
		// Both sensors are needed to build a rotation matrix, so a device lacking either never
		// registers anything.
		sensorsAvailable = hasAccelerometer && hasMagneticField;
	}

	/**
	 * Only drops references and does not unregister the listener; stop uses sensorManager, so call
	 * stop first.
	 */
	public void destory() {
		if (sensorManager != null) {
			sensorManager = null;
		}
		if (accelerometer != null) {
			accelerometer = null;
		}
		if (magnetometer != null) {
			magnetometer = null;
		}
	}

	public void start() {
		if (enabled && sensorsAvailable) {
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(sensorListener, magnetometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stop() {
		// Uses the same guard as start, so it only unregisters what start registered.
		if (enabled && sensorsAvailable) {
			sensorManager.unregisterListener(sensorListener, accelerometer);
			sensorManager.unregisterListener(sensorListener, magnetometer);
		}
	}

}
