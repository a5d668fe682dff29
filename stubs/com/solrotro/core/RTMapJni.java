// Stand-in for the map renderer's native interface (the engine is a native library that is not
// here): hands out engine handles and keeps what the GL glue tells the engine (resource path,
// viewport, frames drawn). The drawing itself is RTMapView's, with Canvas.
package com.solrotro.core;

import com.solrotro.core.callback.RTMapAdpterCallBack;

import java.util.concurrent.atomic.AtomicLong;

public class RTMapJni {
    private static final AtomicLong engines = new AtomicLong();

    protected String resourcePath;
    protected float density;
    protected long callBackInstance;
    protected final int[] viewport = new int[4];
    protected long framesDrawn;

    public long getMapInstance() {
        return 0;
    }

    public void initMap(RTMapAdpterCallBack callBack) {
    }

    protected long nativeCreateMapEngine() {
        return engines.incrementAndGet();
    }

    protected void nativeInit(long map, String path, int width, int height, float density, long callBack) {
        resourcePath = path;
        this.density = density;
        callBackInstance = callBack;
        nativeResizeMapFrame(map, 0, 0, width, height);
    }

    protected void nativeResizeMapFrame(long map, int x, int y, int width, int height) {
        viewport[0] = x;
        viewport[1] = y;
        viewport[2] = width;
        viewport[3] = height;
    }

    protected void nativeDrawMapFrame(long map) {
        framesDrawn++;
    }
}
