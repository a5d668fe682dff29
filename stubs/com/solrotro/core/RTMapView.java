// Stand-in for the map renderer's view (a native 3D engine that is not here): a plain 2D view that
// holds the loaded floor (models, bound, building angle, data version per building), a camera
// (centre, metres per pixel, rotation, pitch) with map <-> screen conversion, the overlays (labels,
// lines, enclosures), and draws them all with Canvas. Camera moves take effect at once (durations
// are not animated). Load progress, camera changes and picked models are reported on the main
// looper through OnBrigdeCallBack, in the engine's order: progress up to 100, then a status change.
// Touches go to RTMapGuestureRecognizer. Map units are metres, x right, y down.
package com.solrotro.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.solrotro.core.bridge.OnBrigdeCallBack;
import com.solrotro.core.define.RTMapColor;
import com.solrotro.core.define.RTMapEnclosure;
import com.solrotro.core.define.RTMapLabel;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapPoiColor;
import com.solrotro.core.define.RTMapPointF;
import com.solrotro.core.define.RTMapPolyLine;
import com.solrotro.core.define.RTMapRectF;
import com.solrotro.core.define.RTMapState;
import com.solrotro.core.guesture.RTMapGuestureRecognizer;
import com.solrotro.core.texture.RTMapRenderer;
import com.solrotro.core.utils.RTFontCreator;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RTMapView extends View {
    /** Metres per pixel at zoom level 10; each level less doubles it. */
    private static final float LEVEL10_MPP = 0.05f;
    private static final int[] CATEGORY_FILLS = {0xFFBBDEFB, 0xFFC8E6C9, 0xFFFFE0B2, 0xFFE1BEE7,
            0xFFFFCDD2, 0xFFB2EBF2, 0xFFF0F4C3, 0xFFD7CCC8};

    public RTFontCreator mFontCreator = new RTFontCreator();

    private final boolean useSurface;
    private final RTMapRenderer renderer = new RTMapRenderer();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RTMapGuestureRecognizer gestures;
    private OnBrigdeCallBack bridge;

    private RTMapModel[] models = new RTMapModel[0];
    private RTMapRectF bound;
    private float buildingAngle;
    private final Map<String, Integer> versions = new HashMap<>();

    private float centerX, centerY, metresPerPixel = 1, rotation, pitch;
    private boolean fitPending;
    private float[] fly;

    private final List<RTMapLabel> labels = new ArrayList<>();
    private final Map<RTMapLabel, Float> labelRotations = new IdentityHashMap<>();
    private final Map<RTMapLabel, Bitmap> labelBitmaps = new IdentityHashMap<>();
    private final List<RTMapPolyLine> lines = new ArrayList<>();
    private final Map<RTMapPolyLine, int[]> lineSegments = new IdentityHashMap<>();
    private final List<RTMapEnclosure> enclosures = new ArrayList<>();

    private final List<RTMapPoiColor> poiColors = new ArrayList<>();
    private final Set<Integer> highlighted = new HashSet<>();
    private String styleConfigFile;
    private boolean labelsAllowed = true, iconsFirst, opaque = true, zOrderOnTop, zOrderMediaOverlay;
    private final boolean[] gestureEnabled = new boolean[9];
    private boolean statusPending;
    private final Runnable statusTask = () -> {
        statusPending = false;
        onAfterRender(mapState());
    };

    public RTMapView(Context context, boolean useSurface) {
        super(context);
        this.useSurface = useSurface;
        Arrays.fill(gestureEnabled, true);
        gestures = new RTMapGuestureRecognizer(this);
    }

    public void setOnMapStatusChange(OnBrigdeCallBack callBack) {
        bridge = callBack;
    }

    // ---- the floor ----

    /** Takes one floor's scene ({"version","angle","bound":[x0,y0,x1,y1],"models":[…]}) as loaded. */
    public void loadScene(String buildId, String floor, JSONObject scene) {
        JSONArray list = scene.optJSONArray("models");
        List<RTMapModel> loaded = new ArrayList<>();
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            JSONArray c = m.optJSONArray("coords");
            RTMapPointF[] coords = new RTMapPointF[c == null ? 0 : c.length()];
            float sumX = 0, sumY = 0;
            for (int j = 0; j < coords.length; j++) {
                JSONArray p = c.optJSONArray(j);
                coords[j] = new RTMapPointF((float) p.optDouble(0), (float) p.optDouble(1));
                sumX += coords[j].x;
                sumY += coords[j].y;
                minX = Math.min(minX, coords[j].x);
                minY = Math.min(minY, coords[j].y);
                maxX = Math.max(maxX, coords[j].x);
                maxY = Math.max(maxY, coords[j].y);
            }
            JSONArray ce = m.optJSONArray("center");
            RTMapPointF center = ce != null ? new RTMapPointF((float) ce.optDouble(0), (float) ce.optDouble(1))
                    : new RTMapPointF(coords.length == 0 ? 0 : sumX / coords.length, coords.length == 0 ? 0 : sumY / coords.length);
            loaded.add(new RTMapModel(m.optString("name"), floor, m.optString("category"), m.optInt("poi_no"),
                    m.optInt("style"), (float) m.optDouble("wall_height", 0), coords, center, null));
        }
        models = loaded.toArray(new RTMapModel[0]);
        JSONArray b = scene.optJSONArray("bound");
        bound = b != null && b.length() == 4
                ? new RTMapRectF(new RTMapPointF((float) b.optDouble(0), (float) b.optDouble(1)),
                new RTMapPointF((float) b.optDouble(2), (float) b.optDouble(3)))
                : loaded.isEmpty() ? null : new RTMapRectF(new RTMapPointF(minX, minY), new RTMapPointF(maxX, maxY));
        buildingAngle = (float) scene.optDouble("angle", 0);
        versions.put(buildId, scene.optInt("version"));
        labelBitmaps.clear();
        overallView();
        main.post(() -> onMapLoading(50));
        main.post(() -> onMapLoading(100));
        statusPending = true;
        main.post(statusTask);
    }

    public RTMapModel[] getModels() {
        return models;
    }

    public RTMapRectF floorBound() {
        return bound;
    }

    public float buildingTowardsAngle() {
        return buildingAngle;
    }

    /** The data version of the building's last loaded floor, 0 when none was loaded. */
    public int getSceneDataVersion(String buildId) {
        Integer v = versions.get(buildId);
        return v == null ? 0 : v;
    }

    /** The innermost model under a screen point (the floor outline when no other), or null; reported as picked. */
    public RTMapModel pickup(float x, float y) {
        RTMapPointF p = convertScreenToMap(x, y);
        RTMapModel hit = null;
        for (RTMapModel m : models) {
            if (m.mCoords != null && m.mCoords.length > 2 && RTMapModel.inPolygon(m, p.x, p.y)
                    && (hit == null || m.mStyle != 8)) {
                hit = m;
            }
        }
        if (hit != null) {
            hit.setInterSection(p);
            onPickup(hit);
        }
        return hit;
    }

    // ---- the camera ----

    public RTMapState mapState() {
        RTMapState s = new RTMapState();
        s.mZoomScale = metresPerPixel;
        s.mRotatAngle = rotation;
        s.mPitchAngle = pitch;
        s.mLookAtPostion = new RTMapPointF(centerX, -centerY, 0);
        return s;
    }

    public float zoomLevel() {
        return (float) (10 - Math.log(metresPerPixel / LEVEL10_MPP) / Math.log(2));
    }

    public void setZoomLevel(float level, int duration) {
        setMetresPerPixel((float) (LEVEL10_MPP * Math.pow(2, 10 - level)));
    }

    /** Multiplies the metres per pixel by scale (below 1 zooms in). */
    public void zoom(float scale) {
        setMetresPerPixel(metresPerPixel * scale);
    }

    public void zoom(float scale, int duration) {
        zoom(scale);
    }

    public void rotate(float angle) {
        rotateTo(rotation + angle);
    }

    public void rotate(float angle, int duration) {
        rotate(angle);
    }

    public void rotateTo(float angle) {
        rotation = ((angle % 360) + 360) % 360;
        requestMapRender();
    }

    public void pitch(float angle) {
        pitchTo(pitch + angle);
    }

    public void pitchTo(float angle) {
        pitch = Math.max(0, Math.min(60, angle));
        requestMapRender();
    }

    public void moveTo(float x, float y) {
        centerX = x;
        centerY = y;
        requestMapRender();
    }

    public void moveTo(float x, float y, int duration) {
        moveTo(x, y);
    }

    /** Shows the whole floor, unrotated and untilted. */
    public void overallView() {
        rotation = 0;
        pitch = 0;
        if (bound == null) {
            requestMapRender();
            return;
        }
        RTMapPointF[] corners = {bound.leftTop, bound.rightBottom};
        if (getWidth() == 0 || getHeight() == 0) {
            fitPending = true;
            centerX = (bound.leftTop.x + bound.rightBottom.x) / 2;
            centerY = (bound.leftTop.y + bound.rightBottom.y) / 2;
            requestMapRender();
            return;
        }
        overallViewMapPointsInScreenRect(corners, new RTMapRectF(0, 0, getWidth(), getHeight()), 0);
    }

    /** Fits the points into the screen rectangle at the current rotation and pitch. */
    public void overallViewMapPointsInScreenRect(RTMapPointF[] points, RTMapRectF rect, int duration) {
        if (points == null || points.length == 0) return;
        double r = Math.toRadians(rotation), cos = Math.cos(r), sin = Math.sin(r);
        double tilt = Math.cos(Math.toRadians(pitch));
        double minU = Double.MAX_VALUE, maxU = -Double.MAX_VALUE, minV = Double.MAX_VALUE, maxV = -Double.MAX_VALUE;
        for (RTMapPointF p : points) {
            double u = p.x * cos - p.y * sin, v = (p.x * sin + p.y * cos) * tilt;
            minU = Math.min(minU, u);
            maxU = Math.max(maxU, u);
            minV = Math.min(minV, v);
            maxV = Math.max(maxV, v);
        }
        float rw = rect.rightBottom.x - rect.leftTop.x, rh = rect.rightBottom.y - rect.leftTop.y;
        if (rw > 0 && rh > 0) {
            double mpp = Math.max((maxU - minU) / rw, (maxV - minV) / rh) * 1.1;
            if (mpp > 0) metresPerPixel = clampMpp((float) mpp);
        }
        double u = (minU + maxU) / 2, v = (minV + maxV) / 2 / tilt;
        float mx = (float) (u * cos + v * sin), my = (float) (-u * sin + v * cos);
        centerX = mx;
        centerY = my;
        RTMapPointF target = convertScreenToMap((rect.leftTop.x + rect.rightBottom.x) / 2,
                (rect.leftTop.y + rect.rightBottom.y) / 2);
        centerX = 2 * mx - target.x;
        centerY = 2 * my - target.y;
        requestMapRender();
    }

    public RTMapPointF convertMapToScreen(RTMapPointF p) {
        double dx = (p.x - centerX) / metresPerPixel, dy = (p.y - centerY) / metresPerPixel;
        double r = Math.toRadians(rotation), cos = Math.cos(r), sin = Math.sin(r);
        double sx = dx * cos - dy * sin, sy = (dx * sin + dy * cos) * Math.cos(Math.toRadians(pitch));
        return new RTMapPointF((float) (getWidth() / 2.0 + sx), (float) (getHeight() / 2.0 + sy));
    }

    public RTMapPointF convertScreenToMap(float x, float y) {
        double sx = x - getWidth() / 2.0, sy = (y - getHeight() / 2.0) / Math.cos(Math.toRadians(pitch));
        double r = Math.toRadians(rotation), cos = Math.cos(r), sin = Math.sin(r);
        double dx = sx * cos + sy * sin, dy = -sx * sin + sy * cos;
        return new RTMapPointF((float) (centerX + dx * metresPerPixel), (float) (centerY + dy * metresPerPixel));
    }

    /** Lets the camera run on after a pan, in the pan's direction, until it slows down or is stopped. */
    public void translationFly(float[] delta, float speed) {
        stopTranslationFly();
        fly = new float[]{-delta[0] * 0.2f, delta[1] * 0.2f};
        main.post(flyStep);
    }

    public void stopTranslationFly() {
        main.removeCallbacks(flyStep);
        fly = null;
    }

    private final Runnable flyStep = new Runnable() {
        @Override
        public void run() {
            if (fly == null) return;
            moveTo(centerX + fly[0] / 2, centerY + fly[1] / 2);
            fly[0] /= 2;
            fly[1] /= 2;
            if (Math.hypot(fly[0], fly[1]) > 0.01) main.postDelayed(this, 16);
        }
    };

    private void setMetresPerPixel(float mpp) {
        metresPerPixel = clampMpp(mpp);
        requestMapRender();
    }

    private static float clampMpp(float mpp) {
        return Math.max(0.005f, Math.min(100f, mpp));
    }

    // ---- overlays ----

    public void addOverlayLabel(RTMapLabel label) {
        if (label != null && !labels.contains(label)) labels.add(label);
        requestMapRender();
    }

    public void removeOverlayLabel(RTMapLabel label) {
        labels.remove(label);
        labelBitmaps.remove(label);
        labelRotations.remove(label);
        requestMapRender();
    }

    public void setOverlayLabelPosition(RTMapLabel label, RTMapPointF position, int duration) {
        if (label == null) return;
        label.mPosition = position;
        requestMapRender();
    }

    public void setOverlayLabelRotate(RTMapLabel label, float angle, int duration) {
        if (label == null) return;
        labelRotations.put(label, angle);
        requestMapRender();
    }

    public void addOverlayLine(RTMapPolyLine line) {
        if (line != null && !lines.contains(line)) lines.add(line);
        requestMapRender();
    }

    public void removeOverlayLine(RTMapPolyLine line) {
        lines.remove(line);
        lineSegments.remove(line);
        requestMapRender();
    }

    /** Draws the points start..end of the line in the given line type over it. */
    public void setOverlayLineSegmentStyle(RTMapPolyLine line, int style, int start, int end) {
        if (line == null) return;
        line.setHighligthSegment(start, end);
        lineSegments.put(line, new int[]{style, start, end});
        requestMapRender();
    }

    public void addOverlayEnclosure(RTMapEnclosure enclosure) {
        if (enclosure != null && !enclosures.contains(enclosure)) enclosures.add(enclosure);
        requestMapRender();
    }

    public void removeOverlayEnclosure(RTMapEnclosure enclosure) {
        enclosures.remove(enclosure);
        requestMapRender();
    }

    public boolean isPointInEnclosure(RTMapPointF p, RTMapEnclosure enclosure) {
        if (p == null || enclosure == null) return false;
        if (enclosure.getType() == RTMapEnclosure.CIRCLE_ENCLOSURE) {
            RTMapPointF c = enclosure.getCenter();
            return Math.hypot(p.x - c.x, p.y - c.y) <= enclosure.getRadius();
        }
        RTMapPointF[] coords = enclosure.getCoords();
        return coords != null && coords.length > 2
                && RTMapModel.inPolygon(new RTMapModel("", "", "", 0, 0, 0, coords, null, null), p.x, p.y);
    }

    public List<RTMapLabel> getOverlayLabels() {
        return Collections.unmodifiableList(labels);
    }

    public List<RTMapPolyLine> getOverlayLines() {
        return Collections.unmodifiableList(lines);
    }

    public List<RTMapEnclosure> getOverlayEnclosures() {
        return Collections.unmodifiableList(enclosures);
    }

    // ---- styles and switches ----

    public void addPoiColor(RTMapPoiColor color) {
        if (color != null) poiColors.add(color);
        requestMapRender();
    }

    public void setPoiColor(List<RTMapPoiColor> colors) {
        poiColors.clear();
        if (colors != null) poiColors.addAll(colors);
        requestMapRender();
    }

    public void setStyleConfigFile(String path) {
        styleConfigFile = path;
    }

    /** Highlights one POI; recover clears the earlier highlights first. */
    public void setHighLightPoi(int poiNo, boolean recover, boolean flag) {
        if (recover) highlighted.clear();
        highlighted.add(poiNo);
        requestMapRender();
    }

    /**
     * Highlights the POIs of the given class ids (type 1) or POI numbers (type 0), replacing earlier ones;
     * for POI numbers the camera moves to the centre of POI ids[flag] when it is on the loaded floor.
     */
    public void setHighLightPoiWithClassId(String[] ids, int type, int flag) {
        highlighted.clear();
        List<String> wanted = ids == null ? Collections.emptyList() : Arrays.asList(ids);
        for (RTMapModel m : models) {
            if (m.mStyle != 8 && wanted.contains(type == 1 ? m.mCategory : String.valueOf(m.mPoiID))) {
                highlighted.add(m.mPoiID);
                if (type == 0 && flag >= 0 && flag < wanted.size() && wanted.get(flag).equals(String.valueOf(m.mPoiID))) {
                    moveTo(m.mCenter.x, m.mCenter.y);
                }
            }
        }
        requestMapRender();
    }

    public void showLabelsIconFirst(boolean on) {
        iconsFirst = on;
        requestMapRender();
    }

    public void showLabelsAllow(boolean on) {
        labelsAllowed = on;
        requestMapRender();
    }

    public void setMoveEnable(boolean on) {
        gestureEnabled[RTMapGuestureRecognizer.GESTURE_PAN] = on;
    }

    public void setPitchEnable(boolean on) {
        gestureEnabled[RTMapGuestureRecognizer.GESTURE_PITCH] = on;
    }

    public void setRotateEnable(boolean on) {
        gestureEnabled[RTMapGuestureRecognizer.GESTURE_ROTATE] = on;
    }

    public void setZoomEnable(boolean on) {
        gestureEnabled[RTMapGuestureRecognizer.GESTURE_ZOOM] = on;
        gestureEnabled[RTMapGuestureRecognizer.GESTURE_DOUBLETAP] = on;
        gestureEnabled[RTMapGuestureRecognizer.GESTURE_TWOFINGERETAP] = on;
    }

    public boolean getGestureEnable(int gesture) {
        return gesture >= 0 && gesture < gestureEnabled.length && gestureEnabled[gesture];
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
        invalidate();
    }

    public void setZOrderMediaOverlay(boolean onTop) {
        zOrderMediaOverlay = onTop;
    }

    public void setZOrderOnTop(boolean onTop) {
        zOrderOnTop = onTop;
    }

    // ---- the engine's side (what RTMapAdpterCallBack forwards) ----

    public long getMapInstance() {
        return renderer.getMapInstance();
    }

    /** Redraws and, once per turn of the main looper, reports the camera state. */
    public void requestMapRender() {
        invalidate();
        if (!statusPending) {
            statusPending = true;
            main.post(statusTask);
        }
    }

    /** A resource the engine asks for by name: a file when fromSdCard, else an asset; null when absent. */
    public byte[] loadResByName(String filename, int filenameSize, boolean fromSdCard) {
        try (InputStream in = fromSdCard ? new FileInputStream(new File(filename)) : getContext().getAssets().open(filename)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    public void onMapLoading(float progress) {
        if (bridge != null) bridge.onMapLoaded(progress);
    }

    public void onBeforeRender(RTMapState state) {
    }

    public void onAfterRender(RTMapState state) {
        if (bridge != null) bridge.onMapStatusChanged(state);
    }

    public void onPickup(RTMapModel model) {
        if (bridge != null) bridge.onPickUp(model);
    }

    // ---- view ----

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.onSurfaceChanged(null, w, h);
        if (fitPending && w > 0 && h > 0) {
            fitPending = false;
            overallView();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        renderer.onDrawFrame(null);
        if (opaque) canvas.drawColor(0xFFE9E6DF);
        float density = getResources().getDisplayMetrics().density;
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        for (RTMapModel m : models) {
            if (m.mCoords == null || m.mCoords.length < 3) continue;
            Path path = screenPath(m.mCoords, true);
            fill.setColor(m.mStyle == 8 ? 0xFFF7F5F0 : modelColor(m));
            canvas.drawPath(path, fill);
            stroke.setColor(m.mStyle == 8 ? 0xFF8D8D8D : 0xFF9E9E9E);
            stroke.setStrokeWidth(m.mStyle == 8 ? 3 * density : density);
            canvas.drawPath(path, stroke);
        }
        for (RTMapEnclosure e : enclosures) {
            Path path = new Path();
            if (e.getType() == RTMapEnclosure.CIRCLE_ENCLOSURE) {
                RTMapPointF c = convertMapToScreen(e.getCenter());
                float rx = e.getRadius() / metresPerPixel, ry = rx * (float) Math.cos(Math.toRadians(pitch));
                path.addOval(c.x - rx, c.y - ry, c.x + rx, c.y + ry, Path.Direction.CW);
            } else if (e.getCoords() != null && e.getCoords().length > 2) {
                path = screenPath(e.getCoords(), true);
            }
            fill.setColor(argb(e.getColor()));
            canvas.drawPath(path, fill);
            stroke.setColor(argb(e.getBorderColor()));
            stroke.setStrokeWidth(e.getBorderWidth());
            canvas.drawPath(path, stroke);
        }
        stroke.setStrokeCap(Paint.Cap.ROUND);
        stroke.setStrokeJoin(Paint.Join.ROUND);
        for (RTMapPolyLine line : lines) {
            RTMapPointF[] coords = line.lineCoords();
            if (coords == null || coords.length < 2) continue;
            drawLine(canvas, stroke, line, line.getType(), coords);
            int[] seg = lineSegments.get(line);
            if (seg != null && seg[1] >= 0 && seg[2] > seg[1] && seg[2] < coords.length) {
                drawLine(canvas, stroke, line, seg[0], Arrays.copyOfRange(coords, seg[1], seg[2] + 1));
            }
        }
        if (iconsFirst) {
            drawNames(canvas, density);
            drawLabels(canvas);
        } else {
            drawLabels(canvas);
            drawNames(canvas, density);
        }
    }

    private void drawLine(Canvas canvas, Paint paint, RTMapPolyLine line, int type, RTMapPointF[] coords) {
        if (type == RTMapPolyLine.transparent_line) return;
        float[] c = line.getLineColor();
        paint.setColor(type == RTMapPolyLine.color_line || type == RTMapPolyLine.colorLine_overlay
                ? Color.argb(c[3], c[0], c[1], c[2])
                : type == RTMapPolyLine.highlight_line ? 0xFFFF8F00 : type == RTMapPolyLine.dash_line ? 0xFF607D8B : 0xFF2E9E4F);
        paint.setPathEffect(type == RTMapPolyLine.dash_line ? new DashPathEffect(new float[]{12, 8}, 0) : null);
        paint.setStrokeWidth(Math.max(2, line.getLineWidth() / 4));
        canvas.drawPath(screenPath(coords, false), paint);
        paint.setPathEffect(null);
    }

    private void drawNames(Canvas canvas, float density) {
        if (!labelsAllowed) return;
        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(0xFF333333);
        text.setTextSize(11 * density);
        text.setTextAlign(Paint.Align.CENTER);
        for (RTMapModel m : models) {
            if (m.mStyle == 8 || m.mName == null || m.mName.isEmpty() || m.mCenter == null) continue;
            RTMapPointF c = convertMapToScreen(m.mCenter);
            canvas.drawText(m.mName, c.x, c.y + text.getTextSize() / 3, text);
        }
    }

    private void drawLabels(Canvas canvas) {
        for (RTMapLabel label : labels) {
            Bitmap bmp = labelBitmap(label);
            if (bmp == null || label.mPosition == null) continue;
            RTMapPointF p = convertMapToScreen(label.mPosition);
            RTMapPointF a = label.mAnchorPoint == null ? new RTMapPointF(0.5f, 0.5f) : label.mAnchorPoint;
            Float angle = labelRotations.get(label);
            canvas.save();
            canvas.translate(p.x, p.y);
            if (angle != null) canvas.rotate(angle);
            canvas.drawBitmap(bmp, -a.x * bmp.getWidth(), -a.y * bmp.getHeight(), null);
            canvas.restore();
        }
    }

    private Bitmap labelBitmap(RTMapLabel label) {
        Bitmap bmp = labelBitmaps.get(label);
        if (bmp == null && label.mImagePixels != null && label.mWidth > 0 && label.mHeight > 0) {
            bmp = Bitmap.createBitmap(label.mWidth, label.mHeight, Bitmap.Config.ARGB_8888);
            bmp.copyPixelsFromBuffer(ByteBuffer.wrap(label.mImagePixels));
            labelBitmaps.put(label, bmp);
        }
        return bmp;
    }

    private int modelColor(RTMapModel m) {
        for (RTMapPoiColor c : poiColors) {
            if (c.getPoiNO() == m.mPoiID && m.mPoiID != 0 || c.getPoiName() != null && c.getPoiName().equals(m.mName)) {
                return Color.argb((int) c.getA(), (int) c.getR(), (int) c.getG(), (int) c.getB());
            }
        }
        if (highlighted.contains(m.mPoiID)) return 0xFFFFC107;
        String category = m.mCategory == null ? "" : m.mCategory;
        return CATEGORY_FILLS[Math.abs(category.hashCode() % CATEGORY_FILLS.length)];
    }

    private static int argb(RTMapColor c) {
        return Color.argb((int) c.a, (int) c.r, (int) c.g, (int) c.b);
    }

    private Path screenPath(RTMapPointF[] coords, boolean close) {
        Path path = new Path();
        for (int i = 0; i < coords.length; i++) {
            RTMapPointF s = convertMapToScreen(coords[i]);
            if (i == 0) path.moveTo(s.x, s.y);
            else path.lineTo(s.x, s.y);
        }
        if (close) path.close();
        return path;
    }
}
