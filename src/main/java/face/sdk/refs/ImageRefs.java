/*
 * Copies the four image ids of face.sdk.ids.ImageIds into like-named non-final static fields when
 * ImageRefs is first initialized.
 */
package face.sdk.refs;

import face.sdk.ids.ImageIds;

public final class ImageRefs {
    public static int wbcf_back;
    public static int wbcf_light_icon;
    public static int wbcf_verify_fail;
    public static int wbcf_verify_success;

    static {
        wbcf_back = ImageIds.wbcf_back;
        wbcf_light_icon = ImageIds.wbcf_light_icon;
        wbcf_verify_fail = ImageIds.wbcf_verify_fail;
        wbcf_verify_success = ImageIds.wbcf_verify_success;
    }
}
