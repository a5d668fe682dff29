/*
 * Receives the RMPOIExts page that RMSearchPoiUtil.searchPoi produces.
 */
package com.jalbemex.net.ifs;

import com.jalbemex.core.model.RMPOIExts;

public interface OnSearchPOIExtListener {

    void onSearchPOI(RMPOIExts result);
}
