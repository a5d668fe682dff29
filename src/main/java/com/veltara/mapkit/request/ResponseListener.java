package com.veltara.mapkit.request;

/**
 * 创建回调接口
 */
public interface ResponseListener {
    /**
     * 回调方法，返回实体类SearchResponse
     * @param response
     */
    void onResponse(SearchResponse response);
}
