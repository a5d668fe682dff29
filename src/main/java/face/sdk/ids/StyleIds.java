/*
 * Mirrors eight style ids from the generated R class as public static fields, so code in this
 * package can name these styles without importing R.
 */
package face.sdk.ids;

import com.szairport.oneid.R;

/**
 * Style ids, taken from the generated R.
 */
public final class StyleIds {
    public static final int WbcfAlertButton = R.style.WbcfAlertButton;
    /**
     * The protocol themes and the face themes each come in black, custom and white variants; each
     * field holds only the id that R assigned.
     */
    public static final int wbcfFaceProtocolThemeBlack = R.style.wbcfFaceProtocolThemeBlack;
    public static final int wbcfFaceProtocolThemeCustom = R.style.wbcfFaceProtocolThemeCustom;
    public static final int wbcfFaceProtocolThemeWhite = R.style.wbcfFaceProtocolThemeWhite;
    public static final int wbcfFaceThemeBlack = R.style.wbcfFaceThemeBlack;
    public static final int wbcfFaceThemeCustom = R.style.wbcfFaceThemeCustom;
    public static final int wbcfFaceThemeWhite = R.style.wbcfFaceThemeWhite;
    public static final int wbcf_white_text_16sp_style = R.style.wbcf_white_text_16sp_style;
}
