/*
 * Counts steps from the accelerometer: each reading's three-axis vector length goes to
 * processMagnitude, where isPeak finds a rise-then-fall peak inside a fixed range. A peak counts
 * as a step when its rise from the last valley meets an adaptive threshold and it comes 200 to
 * 2000 ms after the last accepted peak. updateThreshold recomputes that threshold from a sliding
 * window of recent peak-to-valley amplitudes. Counts go into the static stepCount shared with
 * StepSensorBase and are reported through the callback, and all detector state sits in the one
 * instance from getInstance.
 */
package com.jalbemex.location.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class StepSensorAcceleration extends StepSensorBase {

    private final String TAG = "StepSensorAcceleration";
    public static float acceleration;

    private Context context;
    private Timer timer;//步数中断判断计时器
    private StepTimer countDownTimer;//倒计时计步器


    // 检测的步数与实际步数的差值
    public static int pendingSteps = 0;
    // 最后的倒数计时的步数
    private int lastTickSteps = -1, timerState = 0;
    // 倒数计时时长（毫秒）
    private long timerDuration = 3500;

    private static StepSensorAcceleration singleton;

    private synchronized void handleSensorEvent(SensorEvent sensorEvent) {
        // 三轴加速度的模
        acceleration = (float) Math.sqrt(Math.pow(sensorEvent.values[0], 2)
                + Math.pow(sensorEvent.values[1], 2)
                + Math.pow(sensorEvent.values[2], 2));
        processMagnitude(acceleration);
    }

    public static synchronized StepSensorAcceleration getInstance() {
        if (singleton == null) {
            singleton = new StepSensorAcceleration();
        }
        return singleton;
    }

    /**
     * Returns the steps counted since the previous call and moves the baseline; e.g. stepCount 12
     * with lastStepCount 7 returns 5, then 0 until another step arrives.
     */
    public int getStepIncrement() {
        stepDelta = stepCount - lastStepCount;
        lastStepCount = stepCount;
        return stepDelta;
    }

    /**
     * 算法实现start
     */
    final int windowSize = 5;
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
    final float minAmplitude = 1.7f;
    float threshold = 2.0f;

    // 峰值的有效范围
    float minPeak = 11.0f;
    float maxPeak = 19.6f;

    /**
     * Averages the stored amplitudes, always dividing by windowSize rather than len, and maps the
     * mean to a fixed band; e.g. 7, 8, 9, 8, 8 sum to 40, mean 8, giving 4.3, while a mean of 3.5
     * gives 2.0.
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
        // A zero lastMagnitude marks the first sample, which only seeds the comparison value, so
        // no peak can be found before a second reading.
        if (lastMagnitude == 0) {
            lastMagnitude = magnitude;
            return;
        }
        float tmp = 0.0f;
        if (isPeak(magnitude, lastMagnitude)) {
            // 根据时间排除干扰
            previousStepTime = lastStepTime;
            currentTime = System.currentTimeMillis();
            // The gap is measured from the last accepted peak; because lastStepTime starts at 0,
            // the first peak is more than 2000 ms away and is not counted, and the same holds for
            // the first peak after a pause longer than two seconds.
            if ((currentTime - previousStepTime) >= 200 && peakValue - valleyValue >= threshold
                    && currentTime - previousStepTime <= 2000 // 最大时间间隔限制
                    ) {
                lastStepTime = currentTime;
                stepCount = stepCount + 1;
                callback.onStep(stepCount);
            }

            // This runs even when the peak was rejected, so a strong peak after a pause restarts
            // the clock; e.g. after a 5 s pause the first stride only sets lastStepTime and the
            // next one 600 ms later counts.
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

    /**
     * A peak is reported only when a fall follows at least two consecutive rises and the top value
     * is in [minPeak, maxPeak). E.g. 9.5, 10, 12, 11: rises at 10 and 12, fall at 11, so 12
     * becomes the peak, and the valley saved at the turn upward is 9.5, giving amplitude 2.5.
     */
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
                if (oneStep >= minPeak && oneStep < maxPeak) {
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
     * Until windowSize amplitudes are stored it appends and keeps the current threshold; once full
     * it computes the threshold from the window before the new amplitude is shifted in, so each
     * amplitude only affects later thresholds.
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

    /** 算法实现end **/

    /**
     * SensorEventListener重写方法start
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        Sensor sensor = event.sensor;
        // handleSensorEvent is synchronized on the same instance, so the lock is re-entered here
        // and the detector state changes for one event at a time.
        synchronized (this) {
            if (sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                handleSensorEvent(event);//当传感器的值改变的时候
            }
        }
    }

    /**
     * SensorEventListener重写方法end
     */

    /**
     * 继承StepSensorBase start
     */

    @Override
    protected void registerSensor() {
        sensorAvailable = sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);

        if (sensorAvailable) {
            Log.i(TAG, "加速度传感器可用！");
        } else {
            Log.i(TAG, "加速度传感器不可用！");
        }
    }

    @Override
    public void unregisterSensor() {
        sensorManager.unregisterListener(this);
    }

    /**
     * 继承StepSensorBase end
     */

    class StepTimer extends CountDownTimer {

        public StepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * When the countdown ends, pendingSteps is added to stepCount and a daemon Timer checks
         * stepCount at once and then every 2000 ms; two checks seeing the same count stop it,
         * reset pendingSteps to 0 and set timerState from 2 back to 0.
         */
        @Override
        public void onFinish() {
            countDownTimer.cancel();
            stepCount = stepCount + pendingSteps;

            lastTickSteps = -1;
            Log.v(TAG, "计时正常结束");

            timer = new Timer(true);
            TimerTask task = new TimerTask() {
                public void run() {
                    if (lastTickSteps == stepCount) {
                        timer.cancel();
                        timerState = 0;
                        lastTickSteps = -1;
                        pendingSteps = 0;
                        Log.v(TAG, "停止计步：" + stepCount);
                    } else {
                        lastTickSteps = stepCount;
                    }
                }
            };

            timer.schedule(task, 0, 2000);
            timerState = 2;
        }

        /**
         * Each tick compares pendingSteps with its value at the previous tick; if none were added,
         * the countdown is cancelled and the pending count is dropped instead of being added to
         * stepCount.
         */
        @Override
        public void onTick(long millisUntilFinished) {

            if (lastTickSteps == pendingSteps) {
                Log.v(TAG, "onTick 计时停止:" + pendingSteps);
                countDownTimer.cancel();
                timerState = 0;
                lastTickSteps = -1;
                pendingSteps = 0;
            } else {
                lastTickSteps = pendingSteps;
            }
        }
    }

}
