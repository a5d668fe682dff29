// Stand-in for the map renderer's pan recognizer (part of the renderer library that is not here):
// follows the focus of the fingers from down to up and reports each move with its focus delta.
package com.solrotro.core.guesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

public class RTMoveGestureRecognizer {
    public interface OnMoveGestureListener {
        boolean onMoveBegin(RTMoveGestureRecognizer recognizer);

        boolean onMove(RTMoveGestureRecognizer recognizer);

        void onMoveEnd(RTMoveGestureRecognizer recognizer);
    }

    private final OnMoveGestureListener listener;
    private final PointF focusDelta = new PointF();
    private PointF lastFocus;
    private MotionEvent event;
    private boolean moving;

    public RTMoveGestureRecognizer(Context context, OnMoveGestureListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent e) {
        event = e;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastFocus = Gestures.focus(e, -1);
                moving = listener.onMoveBegin(this);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastFocus = Gestures.focus(e, -1);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                lastFocus = Gestures.focus(e, e.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                if (moving) {
                    PointF focus = Gestures.focus(e, -1);
                    focusDelta.set(focus.x - lastFocus.x, focus.y - lastFocus.y);
                    if (listener.onMove(this)) lastFocus = focus;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moving) listener.onMoveEnd(this);
                moving = false;
                break;
            default:
                break;
        }
        return true;
    }

    public MotionEvent getEvent() {
        return event;
    }

    public PointF getFocusDelta() {
        return focusDelta;
    }
}
