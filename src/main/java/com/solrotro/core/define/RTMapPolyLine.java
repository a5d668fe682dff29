/*
 * Describes a polyline overlay: its points, one of the type codes below, a width, an RGBA color
 * and an optional highlighted index range. The constructor chosen sets the type. Coords alone give
 * normal_line, and an explicit code is stored as is. Color arguments give color_line, or
 * colorLine_overlay when bUseLightColor is true.
 */
package com.solrotro.core.define;

/**
 * 线
 *
 */
public class RTMapPolyLine extends RTOverlayInner {
    public static final int highlight_line = 0;        //高亮线
    public static final int normal_line = 1;        //普通线
    public static final int dash_line = 2;            //虚线
    public static final int transparent_line = 3;    //透明线
    public static final int color_line = 4;            //纯色线
    public static final int colorLine_overlay = 5;	//纯色标线
    public static final int normalLine_overlay = 6;    //普通线
    /**
     * -1 means no highlighted segment; only setHighligthSegment changes these two fields.
     */
    private int highlightStart = -1;//高亮起点索引
    private int highlightEnd = -1;    //高亮终点索引
    private RTMapPointF[] coords = null;//点坐标范围	//点
    private int type = normal_line;//线类型			//类型
    /**
     * Defaults to 40 unless a constructor passes a width.
     */
    private float lineWidth = 5 * 8;    //线宽
    /**
     * Channel order is red, green, blue, alpha; the default is opaque red.
     */
    private float[] lineColor = new float[]{1.0f, 0.0f, 0.0f, 1.0f};//线色

    //构造线
    public RTMapPolyLine(RTMapPointF[] coords) {
        this.coords = coords;
        this.type = normal_line;
    }

    //构造线
    public RTMapPolyLine(RTMapPointF[] coords, int line_type, float line_width) {
        this.coords = coords;
        this.type = line_type;
        this.lineWidth = line_width;
    }

    //构造单色线
    public RTMapPolyLine(RTMapPointF[] coords, float line_width, float line_red, float line_green,
                         float line_blue, float line_alpha) {
        this.coords = coords;
        this.type = color_line;
        this.lineWidth = line_width;
        // A new array is made, so this line does not share its color array with the default or
        // with other lines.
        this.lineColor = new float[]{line_red, line_green, line_blue, line_alpha};
    }

    //构造单色线
    public RTMapPolyLine(RTMapPointF[] coords, boolean bUseLightColor, float line_width, float line_red, float line_green,
                         float line_blue, float line_alpha) {
        this.coords = coords;
        this.type = bUseLightColor ? colorLine_overlay : color_line;
        this.lineWidth = line_width;
        this.lineColor = new float[]{line_red, line_green, line_blue, line_alpha};
    }

    public float[] getLineColor() {
        return this.lineColor;
    }

    public float getLineWidth() {
        return this.lineWidth;
    }

    public int getType() {
        return this.type;
    }

    public RTMapPointF[] lineCoords() {
        return this.coords;
    }


    /**
     * Indices are stored as given, with no check against the length of coords.
     */
    public void setHighligthSegment(int start_idx, int end_idx) {
        this.highlightStart = start_idx;
        this.highlightEnd = end_idx;
    }

    /**
     * Writes into the existing array, so an array already returned by getLineColor sees the new
     * values.
     */
    public void setLineColor(float red, float green, float blue, float alpha) {
        lineColor[0] = red;
        lineColor[1] = green;
        lineColor[2] = blue;
        lineColor[3] = alpha;
    }
}
