/*
 * Runnable posted by ColorChangeTimer.onFinish; after the delay it reports state 2 to the timer's
 * mask listener.
 */
package com.tencent.youtufacelive;

class StateNotifier implements Runnable {

    final ColorChangeTimer timer;

    StateNotifier(ColorChangeTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        this.timer.mask.stateListener.onStateChanged(2);
    }
}
