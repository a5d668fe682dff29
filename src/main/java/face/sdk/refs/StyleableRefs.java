/*
 * Copies an int array and six int values from face.sdk.ids.StyleableIds into like-named non-final
 * static fields when StyleableRefs is first initialized.
 */
package face.sdk.refs;

import face.sdk.ids.StyleableIds;

public final class StyleableRefs {
    public static int[] WbcfTitleBarAttr;
    public static int WbcfTitleBarAttr_wbcf_bar_title;
    public static int WbcfTitleBarAttr_wbcf_left_image;
    public static int WbcfTitleBarAttr_wbcf_left_image_visible;
    public static int WbcfTitleBarAttr_wbcf_left_text;
    public static int WbcfTitleBarAttr_wbcf_right_image_visible;
    public static int WbcfTitleBarAttr_wbcf_right_text;

    static {
        // Only the array reference is copied, so StyleableRefs.WbcfTitleBarAttr and
        // StyleableIds.WbcfTitleBarAttr are the same array object. Writing an element through
        // either name changes what both see.
        WbcfTitleBarAttr = StyleableIds.WbcfTitleBarAttr;
        WbcfTitleBarAttr_wbcf_bar_title = StyleableIds.WbcfTitleBarAttr_wbcf_bar_title;
        WbcfTitleBarAttr_wbcf_left_image = StyleableIds.WbcfTitleBarAttr_wbcf_left_image;
        WbcfTitleBarAttr_wbcf_left_image_visible = StyleableIds.WbcfTitleBarAttr_wbcf_left_image_visible;
        WbcfTitleBarAttr_wbcf_left_text = StyleableIds.WbcfTitleBarAttr_wbcf_left_text;
        WbcfTitleBarAttr_wbcf_right_image_visible = StyleableIds.WbcfTitleBarAttr_wbcf_right_image_visible;
        WbcfTitleBarAttr_wbcf_right_text = StyleableIds.WbcfTitleBarAttr_wbcf_right_text;
    }
}
