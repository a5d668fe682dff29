/*
 * Copies the eight style ids of face.sdk.ids.StyleIds into like-named non-final static fields when
 * StyleRefs is first initialized. The names, including the capitalized WbcfAlertButton, match
 * StyleIds exactly.
 */
package face.sdk.refs;

import face.sdk.ids.StyleIds;

public final class StyleRefs {
    public static int WbcfAlertButton;
    public static int wbcfFaceProtocolThemeBlack;
    public static int wbcfFaceProtocolThemeCustom;
    public static int wbcfFaceProtocolThemeWhite;
    public static int wbcfFaceThemeBlack;
    public static int wbcfFaceThemeCustom;
    public static int wbcfFaceThemeWhite;
    public static int wbcf_white_text_16sp_style;

    static {
        // Each value is copied once, so reassigning a field here later does not change StyleIds.
        WbcfAlertButton = StyleIds.WbcfAlertButton;
        wbcfFaceProtocolThemeBlack = StyleIds.wbcfFaceProtocolThemeBlack;
        wbcfFaceProtocolThemeCustom = StyleIds.wbcfFaceProtocolThemeCustom;
        wbcfFaceProtocolThemeWhite = StyleIds.wbcfFaceProtocolThemeWhite;
        wbcfFaceThemeBlack = StyleIds.wbcfFaceThemeBlack;
        wbcfFaceThemeCustom = StyleIds.wbcfFaceThemeCustom;
        wbcfFaceThemeWhite = StyleIds.wbcfFaceThemeWhite;
        wbcf_white_text_16sp_style = StyleIds.wbcf_white_text_16sp_style;
    }
}
