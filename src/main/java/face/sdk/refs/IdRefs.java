/*
 * Holds two view ids in mutable static fields, which are filled from IdIds when the class is first
 * initialised.
 */
package face.sdk.refs;

import face.sdk.ids.IdIds;

/**
 * These are non-final copies of the IdIds values, set once at class initialisation.
 */
public final class IdRefs {
    public static int wbcf_contain;
    public static int wbcf_title_bar;

    static {
        wbcf_contain = IdIds.wbcf_contain;
        wbcf_title_bar = IdIds.wbcf_title_bar;
    }
}
