// Stand-in for the Youtu face-reflect library (native code in the face-verify SDK, which can't be had
// here): holds the reflection sequence's layout, the Lab value and times recorded for it, and
// converts sRGB colours to CIE Lab (D65).
package com.tencent.youtuface;

import java.util.ArrayList;

public class YoutuFaceReflect {
    private static final YoutuFaceReflect INSTANCE = new YoutuFaceReflect();

    private int begin;
    private int end;
    private int changePoint;
    private long beginTime;
    private long endTime;
    private long changePointTime;
    private Double[] labSeq = new Double[0];

    public static YoutuFaceReflect getInstance() {
        return INSTANCE;
    }

    /** A sequence of count flashes: it begins at the first, changes halfway and ends at the last. */
    public void FRInit(int count) {
        begin = 0;
        end = count - 1;
        changePoint = count / 2;
        beginTime = endTime = changePointTime = 0;
        labSeq = new Double[count];
    }

    public int FRGetConfigBegin() {
        return begin;
    }

    public int FRGetConfigEnd() {
        return end;
    }

    public int FRGetChangePoint() {
        return changePoint;
    }

    /** The Lab component recorded: L, the lightness the flashes change most. */
    public int FRGetChannel() {
        return 0;
    }

    public void FRSetBegin(long time) {
        beginTime = time;
    }

    public void FRSetEnd(long time) {
        endTime = time;
    }

    public void FRSetChangePointTime(long time) {
        changePointTime = time;
    }

    public long FRGetBeginTime() {
        return beginTime;
    }

    public long FRGetEndTime() {
        return endTime;
    }

    public long FRGetChangePointTime() {
        return changePointTime;
    }

    public void FRSetlabSeq(int index, double value) {
        labSeq[index] = value;
    }

    /** The recorded values; null where none was recorded. */
    public Double[] FRGetLabSeq() {
        return labSeq.clone();
    }

    /** Appends L, a and b of the 0-255 sRGB colour rgb to lab. */
    public void FRrgb2labvalue2(ArrayList<Integer> rgb, ArrayList<Float> lab) {
        double[] c = new double[3];
        for (int i = 0; i < 3; i++) {
            double v = rgb.get(i) / 255.0;
            c[i] = v <= 0.04045 ? v / 12.92 : Math.pow((v + 0.055) / 1.055, 2.4);
        }
        double x = f((0.4124 * c[0] + 0.3576 * c[1] + 0.1805 * c[2]) / 0.95047);
        double y = f(0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2]);
        double z = f((0.0193 * c[0] + 0.1192 * c[1] + 0.9505 * c[2]) / 1.08883);
        lab.add((float) (116 * y - 16));
        lab.add((float) (500 * (x - y)));
        lab.add((float) (200 * (y - z)));
    }

    private static double f(double t) {
        return t > 216.0 / 24389 ? Math.cbrt(t) : (24389.0 / 27 * t + 16) / 116;
    }
}
