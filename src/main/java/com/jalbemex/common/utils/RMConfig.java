/*
 * A static holder for the device MAC and a reader of the app's manifest meta-data.
 */
package com.jalbemex.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class RMConfig {

    /** The device MAC, read once and kept here. */
    public static String mac = "";

    /**
     * @return the manifest meta-data value of that name as a string, or null when it is absent
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData == null || !info.metaData.containsKey(name)) {
                return null;
            }
            // Non-string values are turned into text, e.g. an integer 5 gives "5"; a key that is
            // present with a null value gives "null".
            return String.valueOf(info.metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
