/*
 * Each run call queues one job, and the result of onCallBackStart is posted to the main looper, so
 * onCallBackFinish runs there once per job. If onCallBackStart throws, onCallBackFinish is never
 * called.
 */
package com.jalbemex.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs RMCallBack.onCallBackStart on EXECUTOR and hands its result to onCallBackFinish on the
 * main thread.
 */
public class RMAsyncTask {

    /**
     * Daemon threads are created on demand and reused. The field is not final, so code can swap in
     * another executor for later runs.
     */
    public static Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "RMAsyncTask");
        t.setDaemon(true);
        return t;
    });

    private final RMCallBack callBack;

    public RMAsyncTask(RMCallBack callBack) {
        this.callBack = callBack;
    }

    public void run(final Object... params) {
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = callBack.onCallBackStart(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onCallBackFinish(result);
                    }
                });
            }
        });
    }
}
