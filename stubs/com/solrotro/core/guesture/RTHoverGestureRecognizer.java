// Stand-in for the map renderer's tilt recognizer (part of the renderer library that is not here):
// with two fingers down, reports the move of their common focus since the last consumed event.
package com.solrotro.core.guesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

public class RTHoverGestureRecognizer {
    public interface OnHoverGestureListener {
        boolean onHoveBegin(RTHoverGestureRecognizer detector);

        boolean onHove(RTHoverGestureRecognizer detector);

        void onHoveEnd(RTHoverGestureRecognizer detector);
    }

    private final OnHoverGestureListener listener;
    private final PointF focusDelta = new PointF();
    private PointF lastFocus;
    private boolean active;

    public RTHoverGestureRecognizer(Context context, View view, OnHoverGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_POINTER_DOWN && e.getPointerCount() == 2) {
            lastFocus = Gestures.focus(e, -1);
            active = listener.onHoveBegin(this);
        } else if (action == MotionEvent.ACTION_MOVE && active && e.getPointerCount() == 2) {
            PointF focus = Gestures.focus(e, -1);
            focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
            if (listener.onHove(this)) lastFocus = focus;
        } else if (active && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_POINTER_UP)) {
            active = false;
            listener.onHoveEnd(this);
        }
        return true;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
