/*
 * Copies two R.id values into static fields with the same names.
 */
package face.sdk.ids;

import com.szairport.oneid.R;

/**
 * View ids, taken from the generated R.
 */
public final class IdIds {
    public static final int wbcf_contain = R.id.wbcf_contain;
    public static final int wbcf_title_bar = R.id.wbcf_title_bar;
}
