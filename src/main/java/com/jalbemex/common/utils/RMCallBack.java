/*
 * The work receives run's arguments unchanged, and whatever it returns is passed to
 * onCallBackFinish.
 */
package com.jalbemex.common.utils;

/**
 * The two halves of an RMAsyncTask: the work, run off the main thread, and the delivery of its
 * result, run on the main thread.
 */
public interface RMCallBack {

    Object onCallBackStart(Object... params);

    void onCallBackFinish(Object result);
}
