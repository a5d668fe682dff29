/*
 * Requests the detail of one floor of a building, and supplies toFloor, the shared converter from
 * a floor JSON object to a Floor that RMBuildDetailUtil also uses for each entry of a building's
 * floor list.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMFloorDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取楼层详情.
 */
public class RMFloorDetailUtil {

    public interface OnGetFloorDetailListener {
        void onFinished(RMFloorDetail result);
    }

    /**
     * floor is required and throws JSONException when absent; floor_alias becomes an empty string
     * when missing.
     */
    static Floor toFloor(JSONObject json) throws JSONException {
        return new Floor(json.getString("floor"), json.optString("floor_alias"));
    }

    public static void requestFloorDetail(final String buildId, final String floor,
            final OnGetFloorDetailListener listener) {
        final String apiKey = XunluMap.getInstance().getApiKey();
        new RMAsyncTask(new RMCallBack() {

            @Override
            public Object onCallBackStart(Object... params) {
                RMFloorDetail rsp = new RMFloorDetail();
                rsp.setInterfaceName("floor_detail");
                try {
                    JSONObject json = rsp.read(RMHttpUtil.connInfo(0,
                            RMHttpUrl.getWEB_URL() + "lbs_api/v1/map/floor_detail",
                            new String[]{"key", "buildid", "floor"}, new String[]{apiKey, buildId, floor}));
                    if (json != null) {
                        // The reply nests the floor object under a floor key, which goes through
                        // the same converter.
                        rsp.setFloor(toFloor(json.getJSONObject("floor")));
                    }
                } catch (JSONException | RuntimeException e) {
                    // Any failure leaves the floor unset and records the exception on the response
                    // for the listener.
                    rsp.fail(e);
                }
                return rsp;
            }

            @Override
            public void onCallBackFinish(Object result) {
                if (listener != null) {
                    listener.onFinished((RMFloorDetail) result);
                }
            }
        }).run();
    }
}
