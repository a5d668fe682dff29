/*
 * Drives a native map engine from a GLTextureView renderer, through methods inherited from
 * RTMapJni. initMap creates the engine and initializes it with the external storage path and the
 * stored surface size. onSurfaceChanged records the size and resizes the frame, and onDrawFrame
 * draws with the engine handle.
 */
package com.solrotro.core.texture;

import android.os.Environment;

import com.solrotro.core.RTMapJni;
import com.solrotro.core.callback.RTMapAdpterCallBack;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class RTMapRenderer extends RTMapJni implements GLTextureView.Renderer{

    /**
     * 0 until initMap runs; calls made earlier pass 0 as the handle.
     */
    private long mapInstance = 0;
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;

    @Override
    public long getMapInstance() {
        return mapInstance;
    }

    /**
     * The width and height passed here are 0 unless onSurfaceChanged has already run.
     */
    @Override
    public void initMap(RTMapAdpterCallBack callBack) {
        //创建地图引擎
        mapInstance = nativeCreateMapEngine();

        //地图资源路径
        String mapPath = Environment.getExternalStorageDirectory().getPath();

        //初始化地图
        nativeInit(mapInstance, mapPath, surfaceWidth, surfaceHeight,  1.0f, callBack.getInstance());

    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        nativeDrawMapFrame(mapInstance);
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {

        // Saved for a later initMap; the resize always starts at origin 0,0.
        surfaceWidth = width;
        surfaceHeight = height;

        nativeResizeMapFrame(getMapInstance(), 0, 0, width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
    }

    @Override
    public void onSurfaceDestroyed() {
    }
}
