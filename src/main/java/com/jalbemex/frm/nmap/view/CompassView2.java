/*
 * Draws a compass icon rotated by the current angle and reports taps on it to a click listener.
 * Each onDraw builds a rotated copy of the icon. It places that copy from the LayoutPosition
 * alignment and dp margins, measured against the size recorded in onSizeChanged, and stores an
 * enlarged hit rectangle. A touch-down records the point and schedules ClickCheckRunnable 60 ms
 * later. If the point then lies in that rectangle, a message goes to CompassHandler, which calls
 * the listener. The setters only store state and request a redraw through postInvalidate.
 */
package com.jalbemex.frm.nmap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.jalbemex.core.utils.BitmapUtils;
import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.utils.ImageUtil;

import java.lang.ref.WeakReference;

public class CompassView2 extends View{
    private Bitmap icon;
    private Paint paint;
    private float angle = 0.0f;
    private int iconX = 40;
    private int iconY = 40;
    private boolean visible = true;    
    private int viewWidth;
    private int viewHeight;
    /**
     * Tap area refreshed on every draw as the icon bounds grown by 30 px on each side; it stays
     * empty until the first draw, so no click can be detected before then.
     */
    private RectF iconRect = new RectF();
    private PointF touchPoint = new PointF();
    private ClickCheckRunnable clickCheck = new ClickCheckRunnable();
    /**
     * Set to null in onDetachedFromWindow and created again in onAttachedToWindow.
     */
    private Handler handler;
    private com.jalbemex.frm.nmap.listener.CompassClickListener clickListener;
    /**
     * Default layout is the top-left corner with 16 dp margins; setPosition replaces it.
     */
    private LayoutPosition position = new LayoutPosition(LayoutPosition.Align.LEFT_TOP, 16f, 16f);
    
    public CompassView2(Context context) {
        super(context);
        
        // The asset is loaded once here; setIcon can replace it later.
        icon = ImageUtil.scale(context,BitmapUtils.loadBitmapFromAsset(context, "rtm_nmap_image_compass.png"));
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        handler = new CompassHandler(this);
    }

    private Bitmap getBitmap() {
        Matrix matrix = new Matrix();
        // Rotates about the icon centre into a bitmap of the icon's own size, and a new bitmap is
        // allocated on each call, which onDraw makes once per frame.
        matrix.setRotate(angle, icon.getWidth()/2, icon.getHeight()/2);
        Bitmap sbitmap = Bitmap.createBitmap(icon.getWidth(),
                icon.getHeight(), icon.getConfig());
        Canvas canvas = new Canvas(sbitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(icon, matrix, paint);
        return sbitmap;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            handler = new CompassHandler(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the pending click check and click messages so the listener is not called after the
        // view leaves the window.
        removeCallbacks(clickCheck);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0);
        if (!visible) {
            return;
        }
        Bitmap b = getBitmap();
        if (b == null) {
            return;
        }
        // Margins are in dp and converted to px; RIGHT and BOTTOM measure from the far edges, and
        // CENTER shifts the icon left and up from the centre by the margins, e.g. width 1080 px,
        // margin 48 px and icon 120 px give iconX = 540 - 48 - 60 = 432.
        if (position != null) {
            int x = Utils.dp2px(getContext(), position.getMarginX());
            int y = Utils.dp2px(getContext(), position.getMarginY());
            switch(position.getAlign()) {
                case LEFT_TOP:
                    iconX = x;
                    iconY = y;
                    break;
                case LEFT_BOTTOM:
                    iconX = x;
                    iconY = viewHeight - y - b.getHeight();
                    break;
                case RIGHT_TOP:
                    iconX = viewWidth - x - b.getWidth();
                    iconY = y;
                    break;
                case RIGHT_BOTTOM:
                    iconX = viewWidth - x - b.getWidth();
                    iconY = viewHeight - y - b.getHeight();
                    break;
                case CENTER:
                    iconX = viewWidth / 2 - x - b.getWidth() / 2;
                    iconY = viewHeight / 2 - y - b.getHeight() / 2;
                    break;
            }
        } else {
            //默认居中
            iconX -= b.getWidth() / 2;
            iconY -= b.getHeight() / 2;
        }
        
        // Grown by 30 px per side so a touch slightly off the icon still counts, e.g. a 100 px
        // icon at (48, 48) gives a hit area from (18, 18) to (178, 178).
        iconRect.set(iconX - 30, iconY - 30, iconX + b.getWidth() + 30, iconY + b.getHeight() + 30);
        canvas.drawBitmap(b, iconX, iconY, paint);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false for every action leaves the touch to views beneath, such as the map, so
        // the click comes from the delayed hit test rather than from consuming the gesture.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoint.set(event.getX(), event.getY());
                // The hit test runs 60 ms later and uses the point last stored by ACTION_DOWN or
                // ACTION_MOVE.
                postDelayed(clickCheck, 60);
                return false;
            case MotionEvent.ACTION_MOVE:
                touchPoint.set(event.getX(), event.getY());
                return false;
            case MotionEvent.ACTION_UP:
                // Cancels a hit test that has not run yet.
                removeCallbacks(clickCheck);
                return false;
        }
        return false;
    }
    
    /**
     * Holds the view through a WeakReference so queued messages do not keep it reachable; any
     * message calls the listener if both the view and the listener still exist.
     */
    private static class CompassHandler extends Handler {
        WeakReference<CompassView2> compassRef;
        
        CompassHandler(CompassView2 compassView) {
            this.compassRef = new WeakReference<CompassView2>(compassView);
        }
        @Override
        public void handleMessage(Message msg) {
            CompassView2 compassView = compassRef.get();
            if (compassView != null) {
                if (compassView.clickListener != null) {
                    compassView.clickListener.onClick();
                }
            }
        }
    }
    
    private class ClickCheckRunnable implements Runnable {
        public void run() {
            if (iconRect.contains(touchPoint.x, touchPoint.y)) {
                // The listener runs later as a separate message on the handler's thread, not
                // inside this runnable.
                handler.sendEmptyMessage(0);
            }
        }
    }
    
    public void setAngle(float angle) {
        // An equal angle skips the redraw; postInvalidate lets this be called from a non-UI
        // thread.
        if (angle == this.angle) {
            return;
        }
        this.angle = angle;
        postInvalidate();
    }
    
    /**
     * 设置指南针icon
     */
    public void setIcon(Bitmap bitmap) {
        // A null or recycled bitmap is ignored and the current icon kept.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        this.icon = bitmap;
        postInvalidate();
    }
    
    /**
     * 是否显示指南针
     * @param isShow true显示,false不显示
     */
    public void setShow(boolean isShow) {
        this.visible = isShow;
        postInvalidate();
    }

    /**
     * 设置指南针布局
     * @see com.jalbemex.frm.nmap.view.LayoutPosition
     */
    public void setPosition(LayoutPosition position) {
        // Null is ignored, keeping the previous layout.
        if (position == null) {
            return;
        }
        this.position = position;
        postInvalidate();
    }
    
    /**
     * The listener is read only when a click message is handled, so it can be replaced or cleared
     * at any time.
     */
    public void setOnCompassClickListener(com.jalbemex.frm.nmap.listener.CompassClickListener listener) {
        this.clickListener = listener;
    }
}
