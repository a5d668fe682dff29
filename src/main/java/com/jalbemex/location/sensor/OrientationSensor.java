/*
 * Computes device orientation from the accelerometer and magnetometer and hands each result
 * straight to one registered callback instead of storing it. The class is itself the
 * SensorEventListener. init must supply a Context before setOrientationListener, because setting
 * the listener immediately registers both sensors using that Context. unregisterSensors detaches
 * the instance from every sensor it was registered for.
 */
package com.jalbemex.location.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class OrientationSensor implements SensorEventListener {

	private static final String TAG = "OrientSensor";
	private static OrientationSensor instance = null;
	private OrientationListener orientationListener;
	float accelerometerValues[] = new float[3];
	float magneticValues[] = new float[3];
	private Context context;
	private SensorManager sensorManager;

	public interface OrientationListener {
		public void onOrientationChanged(float[] values);
	}


	public static synchronized OrientationSensor getInstance() {
		if (instance == null) {
			instance = new OrientationSensor();
		}
		return instance;
	}

	/**
	 * Each call registers the sensors again and replaces any previous callback.
	 */
	public void setOrientationListener(OrientationListener orientationListener) {
		this.orientationListener = orientationListener;
		registerSensors();
	}

	public void init(Context context) {
		this.context = context;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Every event from either sensor produces a callback. The callback uses the latest stored
	 * value of the other sensor, initially zeros.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			accelerometerValues = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			magneticValues = event.values.clone();
		}
		// Fresh arrays are allocated per event, so a callback can keep the array it receives.
		float[] R = new float[9];
		float[] values = new float[3];
		SensorManager.getRotationMatrix(R, null, accelerometerValues,
				magneticValues);
		SensorManager.getOrientation(R, values);
		// Azimuth is cut to whole degrees by the int cast; for example, -45.7 becomes -45 and then
		// 315.
		values[0] = (int) Math.toDegrees(values[0]);
		if (values[0] < 0) {
			values[0] = values[0] + 360;
		}
		orientationListener.onOrientationChanged(values);
	}

	/**
	 * Returns false if either sensor fails to register; the other may still be registered.
	 */
	public Boolean registerSensors() {
		Boolean ret = true;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Uses the game delay, a faster event rate than the normal delay.
		if (sensorManager.registerListener(this,
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME)) {
			Log.i(TAG, "加速度传感器可用！");
		} else {
			ret = false;
			Log.i(TAG, "加速度传感器不可用！");
		}

		if (sensorManager
				.registerListener(
						this,
						sensorManager
								.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
						SensorManager.SENSOR_DELAY_GAME)) {
			Log.i(TAG, "地磁传感器可用！");
		} else {
			ret = false;
			Log.i(TAG, "地磁传感器不可用！");
		}

		return ret;
	}

	public void unregisterSensors() {
		sensorManager.unregisterListener(this);
	}

}
