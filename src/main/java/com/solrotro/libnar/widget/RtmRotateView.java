/*
 * Draws the image's drawable stretched to the full view, turned in the plane by a direction angle
 * and optionally tilted about the X axis by a pitch. A Camera-built matrix provides the tilt. Each
 * update method stores its angle and triggers a redraw.
 */
package com.solrotro.libnar.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ar指针
 */

public class RtmRotateView extends AppCompatImageView {
    private float mPitch = 0;
    private Matrix mMatrix = new Matrix();
    private Camera mCamera = new Camera();

    private float mDirection = 0;
    private Drawable compass = null;

    public RtmRotateView(Context context) {
        super(context);
        mPitch = 0;
        compass = null;
    }

    public RtmRotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        compass = null;
    }

    public RtmRotateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        compass = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (compass == null) {
            // The drawable is fetched on the first draw and reused afterwards. One must be set
            // before then, or setBounds is called on null.
            compass = getDrawable();
        }
        compass.setBounds(0, 0, getWidth(), getHeight());
        canvas.save();
        mMatrix.reset();
        if (mPitch != 0) {
            mCamera.save();
            mCamera.rotateX(mPitch);
            mCamera.rotateY(0);
            mCamera.rotateZ(0);
            mCamera.getMatrix(mMatrix);
            mCamera.restore();
        }
        // The camera rotates about the origin; translating by half the size before and back after
        // moves the tilt pivot to the view centre.
        mMatrix.preTranslate(-getWidth() / 2, -getHeight() / 2);
        mMatrix.postTranslate(getWidth() / 2, getHeight() / 2);
        // preRotate applies first to each point, so the drawable is turned by mDirection in the
        // plane and then tilted.
        mMatrix.preRotate(mDirection, getWidth() / 2, getHeight() / 2);
        canvas.concat(mMatrix);
        compass.draw(canvas);
        canvas.restore();
    }

    public void updateDirection(float direction) {
        mDirection = direction;
        invalidate();
    }

    public void updatePitch(float pitch) {
        // Pitch is capped at 60 degrees; negative values pass through unchanged.
        if (pitch > 60) {
            mPitch = 60;
        } else {
            mPitch = pitch;
        }
        invalidate();
    }
}
