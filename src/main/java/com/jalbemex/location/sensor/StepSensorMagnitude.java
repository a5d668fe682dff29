/*
 * Standalone step counter that owns its own accelerometer listener instead of extending
 * StepSensorBase. init checks for an accelerometer and keeps the SensorManager, and start and stop
 * register and unregister the listener. Each event's vector length goes through the same peak,
 * valley and adaptive-threshold detection as StepSensorAcceleration, but with a four-amplitude
 * window, a 1.5 minimum amplitude, an inclusive upper peak bound and a 250 ms minimum step gap.
 * Each counted step writes the count minus baseStepCount to StepEntity.
 */
package com.jalbemex.location.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.jalbemex.location.entity.StepEntity;

import java.util.Date;
import java.util.List;

public class StepSensorMagnitude {

	private static StepSensorMagnitude inst;
	private SensorManager sensorManager;
	private Sensor accelerometer;

	private StepSensorMagnitude() {
	}

	public static synchronized StepSensorMagnitude getInstance() {
		if (inst == null) {
			inst = new StepSensorMagnitude();
		}
		return inst;
	}

	float[] lastValues = new float[3];

	final int windowSize = 4;
	float[] history = new float[windowSize];
	int historyCount = 0;

	boolean rising = false;
	// 检测峰值时候辅助用的记录峰值区间的数据
	int risingCount = 0;
	int lastRisingCount = 0;

	boolean wasRising = false;

	// 真正的峰值和谷值
	float peakValue = 0.0f;
	float valleyValue = 0.0f;
	long lastStepTime = 0;
	long previousStepTime = 0;

	long currentTime = 0;
	float magnitude = 0;
	float lastMagnitude = 0;

	// 更新阈值所需的最小峰谷差
	final float minAmplitude = 1.5f;
	float threshold = 2.0f;

	// 峰值的有效范围
	private boolean hasAccelerometer;
	float minPeak = 11.0f;
	float maxPeak = 19.6f;

	// 累计步数、基准步数及两者之差
	int stepCount = 0;
	int baseStepCount = 0;
	int stepDelta = 0;

	/**
	 * The mean is taken over windowSize, here 4; e.g. amplitudes 3, 4, 3, 4 average 3.5 and give
	 * 2.0.
	 */
	public float computeThreshold(float[] history, int len) {
		float ave = 0.0f;
		for (int i = 0; i < len; i++) {
			ave += history[i];
		}
		ave = ave / windowSize;
		if (ave >= 8) {
			return 4.3f;
		} else if (ave >= 7 && ave < 8) {
			return 3.3f;
		} else if (ave >= 4 && ave < 7) {
			return 2.3f;
		} else if (ave >= 3 && ave < 4) {
			return 2.0f;
		} else {
			return 1.7f;
		}
	}

	public void processMagnitude(final float magnitude) {
		if (lastMagnitude == 0) {
			lastMagnitude = magnitude;
			return;
		}
		float tmp = 0.0f;
		if (isPeak(magnitude, lastMagnitude)) {
			// 根据时间排除干扰
			previousStepTime = lastStepTime;
			currentTime = System.currentTimeMillis();
			// A peak counts only 250 to 2000 ms after the last accepted peak; the first peak, or
			// one after a pause over two seconds, only resets lastStepTime in the block below, so
			// counting starts with the next stride.
			if ((currentTime - previousStepTime) >= 250 && peakValue - valleyValue >= threshold
					&& currentTime - previousStepTime <= 2000 // 最大时间间隔限制
			) {
				lastStepTime = currentTime;
				stepCount = stepCount + 1;
				// StepEntity receives steps since baseStepCount rather than the raw running count.
				stepDelta = stepCount - baseStepCount;
				// 更新到实体

				Log.i("Location---", "step: " + stepCount + ", diffStep:" + stepDelta + ", time: "
						+ new Date().getTime());

				StepEntity.getInstance().setStep(stepDelta);

			}

			// This 200 ms gap is shorter than the 250 ms counting gap, so a peak 220 ms after the
			// last one still feeds the threshold window and moves lastStepTime without being
			// counted.
			if (currentTime - previousStepTime >= 200) {
				if (peakValue - valleyValue >= minAmplitude) {
					lastStepTime = currentTime;
					tmp = peakValue - valleyValue;
					threshold = updateThreshold(tmp);
				}

			}
		}

		// 记录上一次传感器取得的数据
		lastMagnitude = magnitude;
	}

	public boolean isPeak(float newValue, float oldValue) {
		// 记录上一次是否处于上升状态
		wasRising = rising;
		if (newValue >= oldValue) {
			rising = true;
			risingCount += 1;
		} else {
			rising = false;
			lastRisingCount = risingCount;
			risingCount = 0;
		}

		// 由上升转为下降时判定峰值
		if (rising == false && wasRising == true) {
			// 上升须持续至少2个单位时间
			if (lastRisingCount >= 2) {
				// 设置范围过滤，排除噪声
				float oneStep = oldValue;
				// Unlike the other detector, a peak exactly at maxPeak, 19.6, is accepted.
				if (oneStep >= minPeak && oneStep <= maxPeak) {
					peakValue = oneStep;
					return true;
				}
			}
		}
		if (wasRising == false && rising == true) {
			valleyValue = oldValue;
		}
		return false;
	}

	/**
	 * The threshold keeps its current value, starting at 2.0, until four amplitudes are stored;
	 * after that the returned value comes from the window before the new amplitude is shifted in.
	 */
	public float updateThreshold(float amplitude) {
		// 初始化阈值
		float tmp = threshold;
		if (historyCount >= windowSize) {
			tmp = computeThreshold(history, windowSize);
			for (int i = 1; i < windowSize; i++) {
				history[i - 1] = history[i];
			}
			history[windowSize - 1] = amplitude;
		} else {
			history[historyCount] = amplitude;
			historyCount += 1;
		}
		return tmp;
	}

	/**
	 * Only clears the references; unregistering is done by stop, which uses sensorManager and so
	 * has to run before this.
	 */
	public void destory() {
		// 销毁
		if (sensorManager != null) {
			sensorManager = null;
		}

		if (accelerometer != null) {
			accelerometer = null;
		}

	}

	/**
	 * Must run before start: it sets hasAccelerometer by scanning the listed sensors, and start
	 * and stop do nothing when no accelerometer was found.
	 */
	public void init(Context context) {
		// 未检测到加速传感器
		hasAccelerometer = false;
		this.context = context;
		// 获得传感器管理器的对象
		sensorManager = (SensorManager) this.context
				.getSystemService(Context.SENSOR_SERVICE);

		// 检测传感器，加速传感器
		List<Sensor> sensors = sensorManager
				.getSensorList(Sensor.TYPE_ALL);
		for (Sensor sensor : sensors) {
			if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				hasAccelerometer = true;
			}
		}
	}

	public void start() {
		// 注册加速传感器
		if (hasAccelerometer) {
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(listener, accelerometer,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	public void stop() {
		if (hasAccelerometer) {
			// 注销传感器监听事件
			sensorManager.unregisterListener(listener, accelerometer);
		}

	}

	private Context context = null;

	final SensorEventListener listener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// keep last values event.values
			for (int i = 0; i < 3; ++i) {
				lastValues[i] = event.values[i];
			}

			// The readings are in m/s^2, so the vector length is compared with the 11–19.6 peak
			// range as it is. For example, (0, 0, 12) gives 12, just inside it.
			magnitude = (float) Math.sqrt(lastValues[0] * lastValues[0]
					+ lastValues[1] * lastValues[1]
					+ lastValues[2] * lastValues[2]);
			processMagnitude(magnitude);

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};



}
