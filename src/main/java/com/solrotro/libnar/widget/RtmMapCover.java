/*
 * Draws a translucent white 60° pie wedge over the view's oval, with a blue dot ringed in white at
 * the centre. The view's size is cached in onSizeChanged for drawing.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jalbemex.core.utils.Utils;

public class RtmMapCover extends View {

    private Paint paint;
    private int width;
    private int height;

    public RtmMapCover(Context context) {
        this(context, null);
    }

    public RtmMapCover(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RtmMapCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#66ffffff"));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.TRANSPARENT);    //透明背景
        RectF rect = new RectF(0 ,0, width, height);
        paint.setColor(Color.parseColor("#66ffffff"));
        // The sweep runs from 240° to 300°, centred on 270°. Android measures angles clockwise
        // from 3 o'clock, so the wedge points straight up from the centre.
        canvas.drawArc(rect,240,60,true,paint);
        paint.setColor(Color.WHITE);
        // The white circle is drawn first and the blue one over it with the smaller size passed to
        // Utils.dp2px, leaving a white rim.
        canvas.drawCircle(width / 2, height / 2, Utils.dp2px(getContext(), 6f), paint);
        paint.setColor(Color.BLUE);
        canvas.drawCircle(width / 2, height / 2, Utils.dp2px(getContext(), 5f), paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }
}
