/*
 * Requests one POI, identified by building, floor and POI number, in the background and hands the
 * listener an RMPOIDetail. The reply's poi object is converted by RMSearchPoiUtil.toPOIExt, so its
 * field rules live there; any JSON or runtime error, including a missing poi key, goes to fail on
 * the response.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMPOIDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取poi详情 by building, floor and POI number.
 */
public class RMPoiDetailUtil {

    public interface OnGetPoiDetailListener {
        void onFinished(RMPOIDetail result);
    }

    public static void requestPoiDetail(final String buildId, final String floor, final String poiNo,
            final OnGetPoiDetailListener listener) {
        // Taken on the caller's thread at request time, so a key changed later does not affect
        // this request.
        final String apiKey = XunluMap.getInstance().getApiKey();
        new RMAsyncTask(new RMCallBack() {

            @Override
            public Object onCallBackStart(Object... params) {
                RMPOIDetail rsp = new RMPOIDetail();
                rsp.setInterfaceName("poi_detail");
                try {
                    JSONObject json = rsp.read(RMHttpUtil.connInfo(0,
                            RMHttpUrl.getWEB_URL() + "lbs_api/v1/map/poi_detail",
                            new String[]{"key", "buildid", "floor", "poi_no"},
                            new String[]{apiKey, buildId, floor, poiNo}));
                    if (json != null) {
                        rsp.setPoi(RMSearchPoiUtil.toPOIExt(json.getJSONObject("poi")));
                    }
                } catch (JSONException | RuntimeException e) {
                    rsp.fail(e);
                }
                // Returned on success and failure alike, so the listener has to check the recorded
                // error before using the poi.
                return rsp;
            }

            @Override
            public void onCallBackFinish(Object result) {
                if (listener != null) {
                    listener.onFinished((RMPOIDetail) result);
                }
            }
        }).run();
    }
}
