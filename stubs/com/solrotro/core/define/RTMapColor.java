// Stand-in for the map renderer's colour (the renderer is a native engine that is not here):
// red, green, blue and alpha on a 0 to 255 scale.
package com.solrotro.core.define;

public class RTMapColor {
    public float r;
    public float g;
    public float b;
    public float a;

    public RTMapColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public RTMapColor(RTMapColor c) {
        this(c.r, c.g, c.b, c.a);
    }
}
