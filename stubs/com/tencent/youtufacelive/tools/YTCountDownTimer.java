// Stand-in for the Youtu liveness library (part of the face-verify SDK, which can't be had here): a
// count-down on the main thread. onTick comes at once and then every countDownInterval while time is
// left, onFinish when millisInFuture has passed; so n * interval gives n ticks.
package com.tencent.youtufacelive.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class YTCountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long stopAt;

    public YTCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final YTCountDownTimer start() {
        stopAt = SystemClock.elapsedRealtime() + millisInFuture;
        handler.post(this::step);
        return this;
    }

    private void step() {
        long left = stopAt - SystemClock.elapsedRealtime();
        if (left <= 0) {
            onFinish();
            return;
        }
        onTick(left);
        handler.postDelayed(this::step, Math.min(countDownInterval, left));
    }
}
