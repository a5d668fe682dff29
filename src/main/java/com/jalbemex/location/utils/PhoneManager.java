/*
 * Thin static wrappers that forward to Utils and NetUtil or read android.os.Build, so positioning
 * code does not depend on those helpers directly.
 */
package com.jalbemex.location.utils;

import android.content.Context;
import android.os.Build;

import com.jalbemex.core.utils.Utils;
import com.jalbemex.frm.nmap.utils.NetUtil;

/**
 * Facts about the phone for the positioning requests.
 */
public class PhoneManager {

    public static String getMac(Context context) {
        return Utils.getMac(context);
    }

    /**
     * @return brand and model, e.g. "Google Pixel 7"
     */
    public static String getPhoneType() {
        // A single space joins brand and model, and neither value is trimmed.
        return Build.BRAND + " " + Build.MODEL;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetUtil.isNetworkAvailable(context);
    }
}
