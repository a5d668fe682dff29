/*
 * Draws one compass drawable, stretched to fill the view and rotated about its centre. setAngle
 * stores the angle and invalidates, so onDraw repeats with the new value.
 */
package com.veltara.mapkit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.veltara.mapkit.MapKitDrawables;

/**
 * The map screen's compass button: the compass image turned by the map's rotation.
 */
public class CompassView extends View {
    private final Drawable icon;
    /**
     * Held in degrees, the unit canvas.rotate takes; the stored value is never normalised.
     */
    private float angle;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = ContextCompat.getDrawable(context, MapKitDrawables.mapkit_ic_compass);
        setClickable(true);
    }

    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    public float getAngle() {
        return angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        icon.setBounds(0, 0, w, h);
        canvas.save();
        // The angle is negated, so 90 turns the icon a quarter turn counterclockwise. The restore
        // below undoes the rotation for later drawing.
        canvas.rotate(-angle, w / 2f, h / 2f);
        icon.draw(canvas);
        canvas.restore();
    }
}
