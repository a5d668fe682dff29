// Stand-in for the Youtu liveness library (part of the face-verify SDK, which can't be had here): its logger.
package com.tencent.youtufacelive.tools;

import android.util.Log;

public class YTFaceLiveLogger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
