// Stand-in for the map renderer's two-finger tap recognizer (part of the renderer library that is
// not here): when the second of exactly two fingers lifts, reports how far their focus moved and how
// long they were down together.
package com.solrotro.core.guesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class RTZoomOutGestureRecognizer {
    public static class SimpleOnZoomOutGestureListener {
        public void onZoomOut(RTZoomOutGestureRecognizer detector) {
        }
    }

    private final SimpleOnZoomOutGestureListener listener;
    private PointF startFocus;
    private long startTime;
    private boolean tracking;
    private float focusX, focusY;
    private long timeDelta;

    public RTZoomOutGestureRecognizer(Context context, View view, SimpleOnZoomOutGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            tracking = e.getPointerCount() == 2;
            startFocus = Gestures.focus(e, -1);
            startTime = e.getEventTime();
        } else if (action == MotionEvent.ACTION_POINTER_UP && tracking) {
            tracking = false;
            PointF focus = Gestures.focus(e, -1);
            focusX = focus.x - startFocus.x;
            focusY = focus.y - startFocus.y;
            timeDelta = e.getEventTime() - startTime;
            listener.onZoomOut(this);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            tracking = false;
        }
        return true;
    }

    public float getFocusX() {
        return focusX;
    }

    public float getFocusY() {
        return focusY;
    }

    public long getTimeDelta() {
        return timeDelta;
    }
}
