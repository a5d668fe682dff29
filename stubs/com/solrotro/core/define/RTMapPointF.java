// Stand-in for the map renderer's point type (the renderer is a native engine that is not here):
// a map or screen point; z is kept for the camera's look-at position.
package com.solrotro.core.define;

public class RTMapPointF {
    public float x;
    public float y;
    public float z;

    public RTMapPointF() {
    }

    public RTMapPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public RTMapPointF(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
