// Stand-in for the Youtu liveness library (part of the face-verify SDK, which can't be had here): the
// clock that stamps the reflection sequence.
package com.tencent.youtufacelive.tools;

import android.os.SystemClock;

public class YTUtils {
    /** Milliseconds since boot. */
    public static long getTimeval() {
        return SystemClock.elapsedRealtime();
    }
}
