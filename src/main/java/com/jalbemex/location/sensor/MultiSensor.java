/*
 * Gathers accelerometer, magnetic-field, gyroscope and pressure readings through one shared
 * listener and pushes each into its entity singleton. It also derives an orientation and puts it
 * into OrientationEntity. init stores three enable flags and scans the device's sensor list. It
 * records whether the accelerometer and magnetometer pair, the gyroscope and the pressure sensor
 * exist. start and stop then handle each group on its own, only when that group is both enabled
 * and present, so any subset can run. init must precede start, which needs the SensorManager it
 * fetches.
 */
package com.jalbemex.location.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.jalbemex.location.entity.AccelerometerEntity;
import com.jalbemex.location.entity.GyroscopeFieldEntity;
import com.jalbemex.location.entity.MagneticFieldEntity;
import com.jalbemex.location.entity.OrientationEntity;
import com.jalbemex.location.entity.PressureEntity;

public class MultiSensor {

	private static MultiSensor instance = null;
	private boolean sensorsAvailable;
	/**
	 * Set by init when the sensor is found and never reset to false, so later init calls can only
	 * widen what is available.
	 */
	boolean gyroscopeAvailable = false;
	boolean pressureAvailable = false;
	float accelerometerValues[] = new float[3];
	float magneticValues[] = new float[3];
	float values[] = new float[3];
	float R[] = new float[9];

	public static MultiSensor getInstance() {
		if (instance == null) {
			instance = new MultiSensor();
		}
		return instance;
	}

	/**
	 * One listener serves all four sensor types, and every branch is checked on each event.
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
			if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE) {
				GyroscopeFieldEntity.getInstance().put(event.values.clone());
			}
			if (event.sensor.getType() == Sensor.TYPE_PRESSURE) {
				// Only the first value is kept, which for TYPE_PRESSURE is atmospheric pressure in
				// hPa.
				PressureEntity.getInstance().put(event.values[0]);
			}
			// The boolean result is ignored, so an orientation is put on every event from any of
			// the four sensors. It uses the last stored accelerometer and magnetic readings, which
			// start as zeros.
			SensorManager.getRotationMatrix(R, null, accelerometerValues,
					magneticValues);
			SensorManager.getOrientation(R, values);
			// Azimuth is shifted from -180 to 180 degrees into 0 to 360; for example, -30 becomes
			// 330.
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
	private Sensor gyroscope = null;
	private Sensor pressureSensor = null;
	private Context context = null;
	private boolean accelerometerEnabled = true;
	private boolean gyroscopeEnabled = true;
	private boolean pressureEnabled = true;

	private MultiSensor() {
	}

	public void init(Context context, boolean accelerometerEnabled,
					 boolean gyroscopeEnabled, boolean pressureEnabled) {
		this.context = context;
		this.accelerometerEnabled = accelerometerEnabled;
		this.gyroscopeEnabled = gyroscopeEnabled;
		this.pressureEnabled = pressureEnabled;
		this.sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);
		boolean hasAccelerometer = false;
		boolean hasMagneticField = false;
		for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				hasAccelerometer = true;
			} else if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				hasMagneticField = true;
			} else if (sensor.getType() == Sensor.TYPE_GYROSCOPE) {
				gyroscopeAvailable = true;
			} else if (sensor.getType() == Sensor.TYPE_PRESSURE) {
				pressureAvailable = true;
			}
		}
		// Gyroscope and pressure do not count here; they have their own flags.
		sensorsAvailable = hasAccelerometer && hasMagneticField;
	}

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
		if (gyroscope != null) {
			gyroscope = null;
		}
		if (pressureSensor != null) {
			pressureSensor = null;
		}
	}

	public void start() {
		// The accelerometer flag also controls the magnetometer, since the orientation needs both.
		if (accelerometerEnabled && sensorsAvailable) {
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			sensorManager.registerListener(sensorListener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
			sensorManager.registerListener(sensorListener, magnetometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		// The gyroscope and pressure groups are independent of the pair above, so they can run on
		// a device without a magnetometer.
		if (gyroscopeEnabled && gyroscopeAvailable) {
			gyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			sensorManager.registerListener(this.sensorListener, gyroscope,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
		if (pressureEnabled && pressureAvailable) {
			pressureSensor = sensorManager
					.getDefaultSensor(Sensor.TYPE_PRESSURE);
			sensorManager.registerListener(this.sensorListener, pressureSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Each guard mirrors start, so only listeners that start registered are removed.
	 */
	public void stop() {
		if (accelerometerEnabled && sensorsAvailable) {
			sensorManager.unregisterListener(sensorListener, accelerometer);
			sensorManager.unregisterListener(sensorListener, magnetometer);
		}
		if (gyroscopeEnabled && gyroscopeAvailable) {
			sensorManager.unregisterListener(sensorListener, gyroscope);
		}
		if (pressureEnabled && pressureAvailable) {
			sensorManager.unregisterListener(sensorListener, pressureSensor);
		}
	}

}
