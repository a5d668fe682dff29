/*
 * Converts projected map X/Y pairs to longitude and latitude in degrees, turns floor labels into
 * signed integers, and formats the current time as UTC text; every member is a stateless static.
 */
package com.veltara.mapkit.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class GeoConverter {
    /**
     * 将墨卡托X/Y转换成经纬度
     *
     * @param x x
     * @param y y
     */

    public static double toLongitude(final float x, final float y) {
        final double mcX = x;
        final double mcY = y;
        // Both inputs go through a fixed linear combination plus an offset, and the result is then
        // scaled to degrees.
        return (mcX * 0.49666048175696115 + mcY * 0.9815079984675639 + 1.2669584242431467E7) / 2.003750834E7 * 180.0;
    }

    public static double toLatitude(final float x, final float y) {
        final double mcX = x;
        final double mcY = y;
        // The combined value goes through atan(exp(t*pi))*2 - pi/2, the inverse Mercator mapping,
        // and the last factor converts radians to degrees.
        return (Math.atan(Math.exp((mcX * -0.9815080203564657 + mcY * 0.4966607007087962 + 2.5880343526221327E6) / 2.003750834E7 * 3.141592653589793)) * 2.0 - 1.5707963267948966) * 57.29577951308232;
    }

    public static int parseSignedLevel(final String level) {
        // A b or B anywhere marks the level as negative, so "B2" gives -2 and "F3" or "3" gives 3.
        // Any other non-digit left after stripping makes parseInt throw.
        Boolean negative = Pattern.matches("(.*b.*)|(.*B.*)", level);
        int rst = Integer.parseInt(level.replaceAll("(b)|(B)|(f)|(F)", ""));
        return negative ? -rst : rst;
    }

    public static String formatUtcNow() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // zone is set to UTC so the literal Z suffix is correct.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }
}
