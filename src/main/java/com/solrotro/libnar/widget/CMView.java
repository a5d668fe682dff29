/*
 * Draws a navigation route as a tilted overlay. Route points in map coordinates are made relative
 * to a center location, divided by a scale, rotated by the heading, and placed so the center sits
 * at the bottom middle of the view. onDraw tilts this by the pitch around a pivot, then draws a
 * blue leg to the first current-floor point, a red route through all current-floor points, a white
 * end circle and an untilted green pivot circle. setMapView and setCenter must be called before
 * points are drawn, and mScale is zero until updateAngle computes it.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.PointInfo;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.MapView;

import java.util.ArrayList;
import java.util.List;

public class CMView extends View{
    private float angle;
    private List<NavigatePoint> data = new ArrayList<>();
    private float pitch = 0;
    private Paint paint;
    private Camera mCamera;
    private Matrix mMatrix;
    private int width;
    private int height;
    private Location mCenterLocation;
    private MapView mapView;
    private float mapWidth;
    private float mapHeight;
    private float mScale;
    public CMView(Context context) {
        this(context, null);
    }

    public CMView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CMView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMatrix = new Matrix();
        mCamera = new Camera();
        PathDashPathEffect pathDashPathEffect = new PathDashPathEffect(makePathDash(), 18, 0, PathDashPathEffect.Style.ROTATE);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // A wide, round-capped stroke is used for every path and circle; onDraw only changes the
        // color per element.
        paint.setStrokeWidth(45);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.RED);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * A chevron pointing along +x, 12 units long and 8 high.
     */
    private Path makePathDash() {
        Path p = new Path();
        p.moveTo(4, 0);
        p.lineTo(0, -4);
        p.lineTo(8, -4);
        p.lineTo(12, 0);
        p.lineTo(8, 4);
        p.lineTo(0, 4);
        return p;
    }
    /**
     * A standard 2D rotation, with degrees converted using 3.1416 for pi. At 0 degrees the same
     * object is returned, not a copy. Example: (1, 0) at 90 degrees gives about (0, 1).
     */
    private PointInfo rotation(PointInfo pointInfo, float degree) {
        if (degree == 0){
            return pointInfo;
        }
        float angle = degree / 180.0f * 3.1416f;
        float x = (float) (pointInfo.getX() * Math.cos(angle) - pointInfo
                .getY() * Math.sin(angle));
        float y = (float) (pointInfo.getX() * Math.sin(angle) + pointInfo
                .getY() * Math.cos(angle));
        return new PointInfo(x, y);
    }
    public void clear() {
        // The angle is reset as well, so the next non-zero updateAngle passes its equality check.
        data.clear();
        angle = 0;
        postInvalidate();
    }
    public PointInfo fromLocation(float x,float y){
        float angle = (float) Math.toRadians(this.angle);
        // The offset is in map units; dividing by mScale turns it into pixels, so mScale is map
        // units per pixel.
        float _x = x - mCenterLocation.getX();
        float _y = y - mCenterLocation.getY();
        _x/=mScale;
        _y/=mScale;
        double _sin = Math.sin(angle);
        double _cos = Math.cos(angle);
        // Example: center (10, 10), point (20, 10), mScale 0.5, angle 0 and a 1080 by 1920 view
        // give (560, 1920). The center itself maps to the bottom middle.
        float tempX = (float) ((_x * _cos) - (_y * _sin)) + getWidth()/2;
        float tempY = (float) ((_x * _sin) + (_y * _cos)) + getHeight();
        // Passing 0 makes rotation return this point unchanged.
        return rotation(new PointInfo(tempX,tempY),0);
    }
    public float getDefaultscale(){
        // The larger map-to-view ratio times 0.2 makes the more constrained building extent span
        // five view lengths. A 100 by 200 map in a 1000 by 2000 view gives 0.02.
        float scale = Math.max(mapHeight / getHeight() , mapWidth/getWidth());
        return 0.2f*scale;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (data == null || data.isEmpty()){
            return;
        }
        canvas.save();
        mMatrix.reset();
        mCamera.save();
        mCamera.rotateX(pitch);
        mCamera.rotateY(0f);
        mCamera.rotateZ(0f);
        mCamera.getMatrix(mMatrix);
        mCamera.restore();
        int pivotX = width / 2;
        // The pivot sits 82 dp above the bottom, above the spot where fromLocation places the
        // center.
        int pivotY = height - Utils.dp2px(getContext(),82);
        // The camera's X rotation tilts around the origin. Translating by minus the pivot before
        // and back after moves the tilt axis through the pivot.
        mMatrix.preTranslate(-pivotX, -pivotY);
        mMatrix.postTranslate(pivotX, pivotY);
        canvas.concat(mMatrix);
        Path path = new Path();
        Path navigationPath = new Path();
        for (NavigatePoint info : data){
            // Points on other floors are skipped, so the red line joins the surrounding
            // current-floor points directly.
            if (!info.getFloor().equals(mapView.getCurrentFloor())){
                continue;
            }
            PointInfo targetPoint = fromLocation(info.x,info.y);
            // Only the first current-floor point gets the blue leg from the pivot.
            if (path.isEmpty()){
                path.moveTo(pivotX,pivotY);
                path.lineTo(targetPoint.x,targetPoint.y);
            }
            if (navigationPath.isEmpty()){
                navigationPath.moveTo(targetPoint.x,targetPoint.y);
            }else{
                navigationPath.lineTo(targetPoint.x,targetPoint.y);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        canvas.drawPath(path,paint);
        paint.setColor(Color.RED);
        canvas.drawPath(navigationPath,paint);
        // The end marker checks the final point itself. If that point lies on another floor, no
        // circle is drawn even when earlier points were drawn.
        NavigatePoint info = data.get(data.size() - 1);
        if (info.getFloor().equals(mapView.getCurrentFloor())){
            PointInfo targetPoint = fromLocation(info.x,info.y);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(targetPoint.getX(),targetPoint.getY(),20,paint);
        }
        // Restoring before the green circle draws the pivot marker without the tilt.
        canvas.restore();
        paint.setColor(Color.GREEN);
        canvas.drawCircle(pivotX,pivotY,40,paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw's pivot; fromLocation reads getWidth and getHeight directly.
        width = w;
        height = h;
    }
    public void setCenter(Location point){
        mCenterLocation = point;
    }
    public void setMapView(MapView mapView){
        this.mapView = mapView;
    }
    public void setPitch(float pitch){
        // Capped at 30 degrees, with no lower bound. No redraw is requested, so the change shows
        // on the next draw.
        if (pitch > 30){
            this.pitch=30;
        }else {
            this.pitch = pitch;
        }
    }
    public void setPoints(List<NavigatePoint> points){
        // The points are copied, so later changes to the caller's list do not reach the view.
        data.clear();
        data.addAll(points);
        postInvalidate();
    }
    public void updateAngle(float angle){
        // The angle starts at 0, so a first call with 0 returns here and leaves mScale at zero.
        if (this.angle == angle) {
            return;
        }
        this.angle = angle;
        // The scale is recomputed only when both building extents differ from the cached ones. The
        // cached values start at 0, so the first call that gets past the angle check computes the
        // scale once the extents are non-zero.
        if (mapView.getBuildingMaxX() != mapWidth && mapView.getBuildingMaxY() != mapHeight){
            mapWidth = mapView.getBuildingMaxX();
            mapHeight = mapView.getBuildingMaxY();
            mScale = getDefaultscale();
        }
        postInvalidate();
    }
}
