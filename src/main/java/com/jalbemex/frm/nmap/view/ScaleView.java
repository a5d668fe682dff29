/*
 * Draws a map scale bar whose label gives the distance covered by its 120 px bar. Each onDraw
 * builds a fresh 120 x 40 px bitmap from the current scale and colour. It then places that bitmap
 * from the LayoutPosition alignment and dp margins, measured against the size stored by
 * onSizeChanged. The setters store a value and request a redraw; setScale and setScaleColor skip
 * the redraw when the value is unchanged.
 */
package com.jalbemex.frm.nmap.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalbemex.core.utils.Utils;

/**
 * 地图比例尺
 *
 */
public class ScaleView extends View {

    /**
     * Distance per pixel of the bar; the label shows this value times 120, truncated to an
     * integer.
     */
    private float scale = 0.0f;

    private boolean visible = true;
    
    private int viewWidth;
    private int viewHeight;
    private float scaleX = 0.0f;  //scale在地图中左上角的X坐标
    private float scaleY = 0.0f;  //scale在地图中左上角的Y坐标
    
    private int scaleColor = Color.BLACK;
    
    private Paint paint;
    /**
     * Text-size factor derived from screen density, never above 1.
     */
    private float scaleFactor = 1.0f;
    private LayoutPosition position;
    
    public ScaleView(Context context) {
        super(context);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        // Density up to 1 is halved and higher density is divided by 3, then the result is capped
        // at 1, e.g. 0.75 gives 0.375, 2 gives about 0.667, 3 gives 1 and 4 gives 1.33, which is
        // capped to 1.
        if (density <= 1.0f) {
            density /= 2;
        } else {
            density /= 3;
        }
        this.scaleFactor = density > 1.0f ? 1.0f : density;
        
        // Defaults to the bottom-right corner; the 5 / scaleFactor term widens the horizontal
        // margin as the factor shrinks, e.g. 5 dp at factor 1 and 10 dp at factor 0.5.
        this.position = new LayoutPosition(LayoutPosition.Align.RIGHT_BOTTOM,
                Utils.px2dip(context, scaleFactor * 332.0f) + 5.0f / scaleFactor, 5.0f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2.0f);
        
    }

    private Bitmap createScaleBitmap(float scale) {
        Bitmap bmp = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(bmp);
        can.drawColor(Color.TRANSPARENT);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(scaleColor);
        p.setStrokeWidth(4.0f);
        // End ticks at x = 2 and x = 118 and a 6 px bar at y = 37 span the full 120 px width that
        // the label is computed from.
        can.drawLine(2.0f, 28.0f, 2.0f, 40.0f, p);
        can.drawLine(118.0f, 28.0f, 118.0f, 40.0f, p);
        p.setStrokeWidth(6.0f);
        can.drawLine(0, 37.0f, 120.0f, 37.0f, p);
        p.setTextAlign(Paint.Align.CENTER);
        // Text size is 36 px times scaleFactor, e.g. 24 px at a factor of about 0.667.
        float size = 36.0f * scaleFactor;
        if (size > 36.0f) {
            size = 36.0f;
        }
        p.setTextSize(size);
        // Centred above the bar on baseline y = 30, e.g. a scale of 2.5 gives the label 300 米.
        can.drawText((int)(scale * 120.0f) + " 米", 60.0f, 30, p);
        return bmp;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);
        if (!visible) {
            return;
        }
        Bitmap scaleBmp = createScaleBitmap(scale);
        int x = Utils.dp2px(getContext(), position.getMarginX());
        int y = Utils.dp2px(getContext(), position.getMarginY());
        // Same placement rules as the compass: RIGHT and BOTTOM measure from the far edges, and
        // CENTER moves the bitmap left and up from the middle by the margins.
        switch(position.getAlign()) {
            case LEFT_TOP:
                scaleX = x;
                scaleY = y;
                break;
            case LEFT_BOTTOM:
                scaleX = x;
                scaleY = viewHeight - y - scaleBmp.getHeight();
                break;
            case RIGHT_TOP:
                scaleX = viewWidth - x - scaleBmp.getWidth();
                scaleY = y;
                break;
            case RIGHT_BOTTOM:
                scaleX = viewWidth - x - scaleBmp.getWidth();
                scaleY = viewHeight - y - scaleBmp.getHeight();
                break;
            case CENTER:
                scaleX = viewWidth / 2 - x - scaleBmp.getWidth() / 2;
                scaleY = viewHeight / 2 - y - scaleBmp.getHeight() / 2;
                break;
        }
        canvas.drawBitmap(scaleBmp, scaleX, scaleY, paint);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * 设置比例尺位置, 默认右下角
     */
    public void setPosition(LayoutPosition position) {
        if (position == null) {
            return;
        }
        this.position = position;
        postInvalidate();
    }
    
    /**
     * 设置比例尺大小
     */
    public void setScale(float scale) {
        if (this.scale == scale) {
            return;
        }
        this.scale = scale;
        postInvalidate();
    }
    
    /**
     * 设置比例尺颜色
     */
    public void setScaleColor(int color) {
        if (scaleColor == color) {
            return;
        }
        scaleColor = color;
        postInvalidate();
    }

    /**
     * 是否显示比例尺
     */
    public void setShowScale(boolean show) {
        visible = show;
        postInvalidate();
    }
}
