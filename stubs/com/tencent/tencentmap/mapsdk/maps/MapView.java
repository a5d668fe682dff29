// Stand-in for the Tencent map SDK (a renderer, served only with its native library that does not
// load here): a plain view that draws the map's polylines and markers with Canvas in
// a Web Mercator projection, fitted by the camera, and calls OnMapLoadedCallback once laid out.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final TencentMap map;
    private boolean loaded;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
        map = new TencentMap(this);
    }

    public TencentMap getMap() {
        return map;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded && getWidth() > 0 && getHeight() > 0 && !destroyed) {
            loaded = true;
            post(map::mapLoaded);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xF1, 0xEF, 0xE8));
        Paint grid = new Paint();
        grid.setColor(Color.rgb(0xDD, 0xDA, 0xD0));
        grid.setStrokeWidth(2);
        for (int x = 0; x < getWidth(); x += 120) canvas.drawLine(x, 0, x, getHeight(), grid);
        for (int y = 0; y < getHeight(); y += 120) canvas.drawLine(0, y, getWidth(), y, grid);
        if (!destroyed) map.draw(canvas, getWidth(), getHeight());
    }

    /**
     * These lifecycle calls have empty bodies in this stub, while the SDK's map view needs them
     * forwarded from the host to start, pause and resume its map rendering.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        invalidate();
    }
}
