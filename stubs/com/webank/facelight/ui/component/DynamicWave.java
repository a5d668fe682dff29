// Stand-in for the face-verify SDK (a sign-in service that can't be had here): the wave shown while
// the upload runs; endWave lets it run out for the given time and then calls the listener once.
package com.webank.facelight.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class DynamicWave extends View {
    public interface WaveListener {
        void onWaveEnd();
    }

    public DynamicWave(Context context) {
        super(context);
    }

    public void endWave(int millis, WaveListener listener) {
        new Handler(Looper.getMainLooper()).postDelayed(listener::onWaveEnd, millis);
    }
}
