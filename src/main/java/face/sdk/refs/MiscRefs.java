/*
 * Copies two ints from face.sdk.ids.MiscIds into like-named non-final static fields at class
 * initialization.
 */
package face.sdk.refs;

import face.sdk.ids.MiscIds;

public final class MiscRefs {
    public static int idap_rsa_public_key;
    public static int wbcf_keep_face_in;

    static {
        idap_rsa_public_key = MiscIds.idap_rsa_public_key;
        wbcf_keep_face_in = MiscIds.wbcf_keep_face_in;
    }
}
