// Stand-in for the map renderer's camera state (the renderer is a native engine that is not here):
// metres per pixel, rotation and pitch in degrees, and the look-at point with y mirrored.
package com.solrotro.core.define;

public class RTMapState {
    public float mZoomScale;
    public float mRotatAngle;
    public float mPitchAngle;
    public RTMapPointF mLookAtPostion = new RTMapPointF();
}
