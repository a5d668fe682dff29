/*
 * Receives the result of a POI search as an RMPOIs object.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMPOIs;

public interface OnSearchPoiListener {

    void onSearchPoi(RMPOIs result);
}
