// Stand-in for the FishBun picker library (not served): the round count button on a thumbnail. It
// shows a ring while unselected, and a filled circle with the selection number (or a drawable) while
// selected; the number is also its content description.
package com.sangcomz.fishbun.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class RadioWithTextButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int circleColor = Color.BLUE;
    private int textColor = Color.WHITE;
    private int strokeColor = Color.WHITE;
    private String text;
    private Drawable drawable;

    public RadioWithTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void unselect() {
        show(null, null);
    }

    public void setText(String text) {
        show(text, null);
    }

    public void setDrawable(Drawable drawable) {
        show(null, drawable);
    }

    private void show(String text, Drawable drawable) {
        this.text = text;
        this.drawable = drawable;
        setContentDescription(text);
        invalidate();
    }

    public void setCircleColor(int color) {
        circleColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        float stroke = 2 * getResources().getDisplayMetrics().density;
        if (text == null && drawable == null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stroke);
            paint.setColor(strokeColor);
            canvas.drawCircle(cx, cy, r - stroke, paint);
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, r, paint);
        if (drawable != null) {
            int inset = (int) (r / 2);
            drawable.setBounds(inset, inset, getWidth() - inset, getHeight() - inset);
            drawable.draw(canvas);
        } else {
            paint.setColor(textColor);
            paint.setTextSize(r);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }
}
