// Stand-in for the map renderer's pinch recognizer (part of the renderer library that is not here):
// with two fingers down, reports the change of their distance (scale factor) and of the direction
// of the line between them (degrees) since the last consumed event.
package com.solrotro.core.guesture;

import android.content.Context;
import android.view.MotionEvent;

public class RTScaleRotateGestureRecongnizer {
    public static class SimpleOnScaleRotateGestureListener {
        public boolean onScaleRotateBegin(RTScaleRotateGestureRecongnizer detector) {
            return true;
        }

        public boolean onScaleRotate(RTScaleRotateGestureRecongnizer detector) {
            return false;
        }

        public void onScaleRotateEnd(RTScaleRotateGestureRecongnizer detector) {
        }
    }

    private final SimpleOnScaleRotateGestureListener listener;
    private boolean active;
    private float lastSpan, lastAngle;
    private float scaleFactor = 1, rotationDelta;

    public RTScaleRotateGestureRecongnizer(Context context, SimpleOnScaleRotateGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && e.getPointerCount() == 2) {
            lastSpan = Gestures.span(e);
            lastAngle = Gestures.angle(e);
            active = listener.onScaleRotateBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE && active && e.getPointerCount() >= 2) {
            float span = Gestures.span(e);
            float angle = Gestures.angle(e);
            scaleFactor = lastSpan > 0 ? span / lastSpan : 1;
            rotationDelta = angle - lastAngle;
            if (rotationDelta > 180) rotationDelta -= 360;
            if (rotationDelta < -180) rotationDelta += 360;
            if (listener.onScaleRotate(this)) {
                lastSpan = span;
                lastAngle = angle;
            }
        } else if (active && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP && e.getPointerCount() == 2)) {
            active = false;
            listener.onScaleRotateEnd(this);
        }
        return true;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public float getRotationDegreesDelta() {
        return rotationDelta;
    }
}
