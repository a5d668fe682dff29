/*
 * Exposes two raw resource ids as public constants, each read straight from the generated R class.
 */
package face.sdk.ids;

import com.szairport.oneid.R;

/**
 * Raw resource ids (the upload key's file and the keep-face-in prompt), taken from the generated R.
 */
public final class MiscIds {
    public static final int idap_rsa_public_key = R.raw.idap_rsa_public_key;
    public static final int wbcf_keep_face_in = R.raw.wbcf_keep_face_in;
}
