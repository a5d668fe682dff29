/*
 * Carries a search's integer error code, which stays -1 until set, and a PoiDetail, which stays
 * null until setDetail is called.
 */
package com.veltara.mapkit.request;

import com.veltara.mapkit.model.PoiDetail;

public class SearchResponse {
    private int errorCode = -1;
    private PoiDetail detail;
    public int getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }


    public void setMessage(String message) {}

    public void setDetail(PoiDetail detail) {
        this.detail = detail;
    }

    public PoiDetail getDetail() {
        return detail;
    }
}
