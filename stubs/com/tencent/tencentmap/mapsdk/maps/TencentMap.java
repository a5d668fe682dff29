// Stand-in for the Tencent map SDK (a renderer, served only with its native library that does not
// load here): the map's overlays and camera.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public final class TencentMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private final MapView view;
    private int mapType = 1000;
    private OnMapLoadedCallback loadedCallback;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;

    TencentMap(MapView view) {
        this.view = view;
    }

    public int getMapType() {
        return mapType;
    }

    /**
     * The type is only stored here and changes nothing that is drawn, unlike the SDK, where it
     * switches the base map between its styles, such as normal and satellite.
     */
    public void setMapType(int mapType) {
        this.mapType = mapType;
        view.invalidate();
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        this.loadedCallback = callback;
    }

    void mapLoaded() {
        if (loadedCallback != null) loadedCallback.onMapLoaded();
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(options);
        polylines.add(p);
        view.invalidate();
        return p;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        markers.add(m);
        view.invalidate();
        return m;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        view.invalidate();
    }

    private static double mercatorX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercatorY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    /** Where a point falls on a view of that size under the current camera. */
    private float[] toScreen(LatLng p, int width, int height) {
        double minX = 0, maxX = 1, minY = 0, maxY = 1;
        int pad = 0;
        if (camera != null) {
            LatLngBounds b = camera.bounds;
            minX = mercatorX(b.southwest.longitude);
            maxX = mercatorX(b.northeast.longitude);
            minY = mercatorY(b.northeast.latitude);
            maxY = mercatorY(b.southwest.latitude);
            pad = camera.padding;
        }
        double w = Math.max(width - 2 * pad, 1), h = Math.max(height - 2 * pad, 1);
        double spanX = Math.max(maxX - minX, 1e-9), spanY = Math.max(maxY - minY, 1e-9);
        double scale = Math.min(w / spanX, h / spanY);
        double cx = (minX + maxX) / 2, cy = (minY + maxY) / 2;
        return new float[]{(float) (width / 2.0 + (mercatorX(p.longitude) - cx) * scale),
                (float) (height / 2.0 + (mercatorY(p.latitude) - cy) * scale)};
    }

    /**
     * Only the polylines and markers are drawn here, over the plain grid that MapView paints,
     * while the SDK renders its own base map tiles under the overlays.
     */
    void draw(Canvas canvas, int width, int height) {
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        for (Polyline p : polylines) {
            line.setColor(p.getOptions().getColor());
            line.setStrokeWidth(p.getOptions().getWidth());
            line.setStrokeCap(p.getOptions().isLineCap() ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            Path path = new Path();
            List<LatLng> pts = p.getOptions().getPoints();
            for (int i = 0; i < pts.size(); i++) {
                float[] s = toScreen(pts.get(i), width, height);
                if (i == 0) path.moveTo(s[0], s[1]);
                else path.lineTo(s[0], s[1]);
            }
            canvas.drawPath(path, line);
        }
        for (Marker m : markers) {
            float[] s = toScreen(m.getPosition(), width, height);
            Bitmap icon = m.getOptions().getIcon() == null ? null
                    : BitmapFactory.decodeResource(view.getResources(), m.getOptions().getIcon().getResourceId());
            if (icon != null) {
                canvas.drawBitmap(icon, s[0] - icon.getWidth() / 2f, s[1] - icon.getHeight(), null);
            } else {
                Paint dot = new Paint(Paint.ANTI_ALIAS_FLAG);
                dot.setColor(0xFFE53935);
                canvas.drawCircle(s[0], s[1], 12, dot);
            }
        }
    }
}
