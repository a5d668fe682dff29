/*
 * Copies four R.mipmap values into static fields with the same names, read when the class
 * initialises.
 */
package face.sdk.ids;

import com.szairport.oneid.R;

/**
 * Image (mipmap) ids, taken from the generated R.
 */
public final class ImageIds {
    public static final int wbcf_back = R.mipmap.wbcf_back;
    public static final int wbcf_light_icon = R.mipmap.wbcf_light_icon;
    public static final int wbcf_verify_fail = R.mipmap.wbcf_verify_fail;
    public static final int wbcf_verify_success = R.mipmap.wbcf_verify_success;
}
