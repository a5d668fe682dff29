/*
 * Requests one building's detail on an RMAsyncTask and hands the listener an RMBuildDetail built
 * from the reply. Floors are converted with RMFloorDetailUtil.toFloor, so both replies share one
 * floor format. Any JSON or runtime failure is recorded on the response through fail, and a
 * non-null listener receives the response either way.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.BuildingInfo;
import com.jalbemex.common.model.Floor;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMBuildDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取建筑物详情: name, map angle and floors.
 */
public class RMBuildDetailUtil {

    public interface OnGetBuildDetailListener {
        void onFinished(RMBuildDetail result);
    }

    public static void requestBuildDetail(final String buildId, final OnGetBuildDetailListener listener) {
        // The key is read on the calling thread when the request is made, not inside the task.
        final String apiKey = XunluMap.getInstance().getApiKey();
        new RMAsyncTask(new RMCallBack() {

            @Override
            public Object onCallBackStart(Object... params) {
                RMBuildDetail rsp = new RMBuildDetail();
                rsp.setInterfaceName("build_detail");
                try {
                    JSONObject json = rsp.read(RMHttpUtil.connInfo(0,
                            RMHttpUrl.getWEB_URL() + "lbs_api/v1/map/build_detail",
                            new String[]{"key", "buildid"}, new String[]{apiKey, buildId}));
                    if (json != null) {
                        JSONObject build = json.getJSONObject("build");
                        BuildingInfo info = new BuildingInfo();
                        info.setBuildId(build.getString("buildid"));
                        info.setBuildName(build.optString("build_name"));
                        // optDouble with default 0 keeps a building without map_angle usable, with
                        // angle 0.
                        info.setMapAngle((float) build.optDouble("map_angle", 0));
                        List<Floor> floors = new ArrayList<Floor>();
                        // A missing floorlist gives an empty floor list rather than null.
                        JSONArray list = build.optJSONArray("floorlist");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            // A malformed floor entry throws and fails the whole response, and
                            // setBuild is never reached, so the floors already read are dropped.
                            floors.add(RMFloorDetailUtil.toFloor(list.getJSONObject(i)));
                        }
                        info.setFloorlist(floors);
                        rsp.setBuild(info);
                    }
                } catch (JSONException | RuntimeException e) {
                    rsp.fail(e);
                }
                return rsp;
            }

            @Override
            public void onCallBackFinish(Object result) {
                if (listener != null) {
                    listener.onFinished((RMBuildDetail) result);
                }
            }
        }).run();
    }
}
