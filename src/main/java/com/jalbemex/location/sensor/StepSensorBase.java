/*
 * Shared base for step sensors: subclasses register themselves as the listener in registerSensor,
 * and restartSensor removes any earlier registration, fetches a SensorManager for the stored
 * context and registers again. The step counters are static, so every subclass and instance shares
 * one running count.
 */
package com.jalbemex.location.sensor;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.jalbemex.location.utils.SensorUtil;

public abstract class StepSensorBase implements SensorEventListener {

    private Context context;

    protected static int stepCount = 0;
    protected static int stepDelta = 0;
    // 上次传感器的总步数
    protected static int lastStepCount = 0;

    protected SensorManager sensorManager;

    protected boolean sensorAvailable = false;

    /**
     * 注册传感器
     */
    protected abstract void registerSensor();

    /**
     * 注销传感器
     */
    public abstract void unregisterSensor();

    /**
     * 重新启动传感器
     * @return true：如果传感器可用　　false：传感器不可用
     */
    public boolean restartSensor() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
        sensorManager = SensorUtil.getInstance().getSensorManager(context);
        registerSensor();
        return sensorAvailable;
    }

    /**
     * The callback is stored before the restart so events from the new registration can reach it;
     * init has to have supplied the context first, since restartSensor uses it.
     */
    public void setStepCallback(StepCallback callback) {
        this.callback = callback;
        restartSensor();
    }

    public void init(Context c){
        this.context = c;
    }

    /**
     * 步数回调接口
     */
    protected StepCallback callback;

    public interface StepCallback {

        /**
         * 返回新步数
         *
         * @param newStepCount
         */
        public void onStep(int newStepCount);
    }

}
