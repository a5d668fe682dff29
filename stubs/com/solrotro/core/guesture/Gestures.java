// Part of the stand-in for the map renderer's gesture recognizers (the renderer library is not
// here): the focus, span and angle of the fingers on the screen.
package com.solrotro.core.guesture;

import android.graphics.PointF;
import android.view.MotionEvent;

final class Gestures {
    private Gestures() {
    }

    /** The mean of the pointers, leaving out the one at index skip (-1: none). */
    static PointF focus(MotionEvent e, int skip) {
        float x = 0, y = 0;
        int n = 0;
        for (int i = 0; i < e.getPointerCount(); i++) {
            if (i == skip) continue;
            x += e.getX(i);
            y += e.getY(i);
            n++;
        }
        return n == 0 ? new PointF() : new PointF(x / n, y / n);
    }

    /** Distance between the first two pointers. */
    static float span(MotionEvent e) {
        return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
    }

    /** Direction of the line from the first pointer to the second, in degrees. */
    static float angle(MotionEvent e) {
        return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
    }
}
