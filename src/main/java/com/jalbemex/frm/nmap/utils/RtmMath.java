package com.jalbemex.frm.nmap.utils;

import java.math.BigDecimal;

public class RtmMath {

    /**
     * 判断点和线段之间是否有焦点
     * @param ax 点a的x坐标
     * @param ay 点a的y坐标
     * @param ex 线段点e的x坐标
     * @param ey 线段点e的y坐标
     * @param sx 线段点s的x坐标
     * @param sy 线段点s的y坐标
     * @return true：有，false：无
     * */
    public static boolean getNearlyPoint(double ax, double ay, double ex, double ey,
                                  double sx, double sy){
        double m, n;
        m = ax - ex;
        n = ax - sx;
        double h, l;
        h = ay - ey;
        l = ay - sy;

        // True only when a lies strictly between the endpoints on every axis the segment spans:
        // vertical checks y only, horizontal checks x only, and an endpoint gives false.
        if(ex == sx) {
            if(h * l < 0) {
                return true;
            }else {
               return false;
            }
        }else if(ey == sy) {
            if(m * n < 0) {
                return true;
            }else {
                return false;
            }
        }else {
            if(m * n < 0 && h * l < 0) {
                return true;
            }else {
                return false;
            }
        }
    }

    /**
     * 判断任意点到任意线端的焦点(不需要考虑焦点是否在线段上)
     * @param ax 点a的x坐标
     * @param ay 点a的y坐标
     * @param ex 线端点e的x坐标
     * @param ey 线端点e的y坐标
     * @param sx 线端点s的x坐标
     * @param sy 线端点s的y坐标
     * @return 焦点坐标的数字
     * */
    public static float[] getVerticalPoint(float ax, float ay, float ex, float ey, float sx, float sy) {
        float bpoint[] = new float[2];
        if(ey == sy) {//1、线段平行于x轴的情况，则 x = x_a，y = y_e
            bpoint[0] = ax;
            bpoint[1] = ey;
        }
        // When e and s coincide, this branch wins and returns (ex, ay).
        if(ex == sx) {//2、线段平行于y轴的情况，则 x = x_e，y = y_a
            bpoint[0] = ex;
            bpoint[1] = ay;
        }
        if(ex != sx && ey != sy) {
            //3、任意角度的线段的情况：
            //线的斜率系数
            float r = (ey-sy)/(ex-sx);
            float r2 = r * r;
            //垂足坐标：p=[r^2*xe + r(ya-ye) + xa]/(r^2+1)
            bpoint[0] = (r2 * ex + (ay - ey) * r + ax) / (r2 + 1.0F);
            //q=r(p-xe)+ye
            bpoint[1] = r * (bpoint[0] - ex) + ey;
        }
        return bpoint;
    }


    /**
     * 根据保留位数
     * @param x 目标数字
     * @param n 保留位数
     */
    public static float toScaleNumber(float x, int n) {
        // The float's exact binary value is rounded, so 2.675f with n=2 gives 2.67.
        return new BigDecimal(x).setScale(n, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}
