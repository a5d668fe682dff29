/*
 * Axis-aligned rectangle kept as two corner points. The four-float constructor derives the
 * right-bottom corner from position plus size; for example, (10,20) with width 5 and height 8
 * gives (15,28).
 */
package com.solrotro.core.define;

public class RTMapRectF {
    public RTMapPointF leftTop;    //左上角坐标
    public RTMapPointF rightBottom;//右下角坐标

    /**
     * Leaves both corners null.
     */
    public RTMapRectF() {

    }

    public RTMapRectF(RTMapPointF leftTop, RTMapPointF rightBottom) {
        this.leftTop = leftTop;
        this.rightBottom = rightBottom;
    }

    public RTMapRectF(float leftTopX, float leftTopY, float width, float height) {
        leftTop = new RTMapPointF();
        rightBottom = new RTMapPointF();

        leftTop.x = leftTopX;
        leftTop.y = leftTopY;
        rightBottom.x = leftTop.x + width;
        rightBottom.y = leftTop.y + height;
    }
}
