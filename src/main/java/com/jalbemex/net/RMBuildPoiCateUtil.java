/*
 * Requests a building's POI categories in the background and delivers an RMCateList to the
 * listener when done. The key comes from XunluMap at call time, and each entry of the reply's
 * catelist array becomes a CateInfo of class id and name.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.CateInfo;
import com.jalbemex.core.model.RMCateList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取建筑物内的poi分类.
 */
public class RMBuildPoiCateUtil {

    public interface OnGetBuildPoiCateListener {
        void onFinished(RMCateList result);
    }

    public static void requestBuildPoiCate(final String buildId, final OnGetBuildPoiCateListener listener) {
        final String apiKey = XunluMap.getInstance().getApiKey();
        new RMAsyncTask(new RMCallBack() {

            @Override
            public Object onCallBackStart(Object... params) {
                RMCateList rsp = new RMCateList();
                rsp.setInterfaceName("poi_category");
                try {
                    JSONObject json = rsp.read(RMHttpUtil.connInfo(0,
                            RMHttpUrl.getWEB_URL() + "lbs_api/v1/map/poi_category",
                            new String[]{"key", "buildid"}, new String[]{apiKey, buildId}));
                    if (json != null) {
                        List<CateInfo> cates = new ArrayList<CateInfo>();
                        // getJSONArray throws when catelist is absent, so a reply without it is
                        // reported through fail rather than as an empty list.
                        JSONArray list = json.getJSONArray("catelist");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject cate = list.getJSONObject(i);
                            // classid is required and throws when missing; name falls back to an
                            // empty string.
                            cates.add(new CateInfo(cate.getString("classid"), cate.optString("name")));
                        }
                        // Set only after every entry has parsed, so a failure leaves no partial
                        // list on the response.
                        rsp.setCatelist(cates);
                    }
                } catch (JSONException | RuntimeException e) {
                    rsp.fail(e);
                }
                return rsp;
            }

            @Override
            public void onCallBackFinish(Object result) {
                // With a null listener the request still runs, and its result is dropped.
                if (listener != null) {
                    listener.onFinished((RMCateList) result);
                }
            }
        }).run();
    }
}
