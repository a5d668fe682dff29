/*
 * Plans a route by sending the building, start and end points and a flag to the navigation
 * endpoint on an RMAsyncTask, then rebuilds the reply's point list as NavigatePoint objects on an
 * RMRoute. Each POI is sent as a small JSON object string. The listener gets the route whether or
 * not parsing succeeded; on failure the error is recorded through fail, and the distance and point
 * list stay unset.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.NavigatePoint;
import com.jalbemex.core.model.RMRoute;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路径规划: asks the route server for the route between two POIs of a building.
 */
public class RMNavigationUtil {

    public interface OnNavigationListener {
        void onFinished(RMRoute route);
    }

    /**
     * Only the floor and coordinates identify the point; no other POI fields are sent.
     */
    private static JSONObject point(POI poi) throws JSONException {
        return new JSONObject().put("floor", poi.getFloor()).put("x", poi.getX()).put("y", poi.getY());
    }

    /**
     * @param via     points to pass on the way; not sent, the route server plans start to end
     * @param option1 not sent
     * @param flag    passed to the route server as "flag"
     * @param option2 not sent
     */
    public static void requestNavigation(final String buildId, final POI start, final POI end,
            final List<POI> via, boolean option1, final boolean flag, boolean option2,
            final OnNavigationListener listener) {
        final String apiKey = XunluMap.getInstance().getApiKey();
        new RMAsyncTask(new RMCallBack() {

            @Override
            public Object onCallBackStart(Object... params) {
                RMRoute rsp = new RMRoute();
                rsp.setInterfaceName("navigation");
                try {
                    JSONObject json = rsp.read(RMHttpUtil.connInfo(1,
                            RMHttpUrl.getWEB_URL() + "lbs_api/v1/map/navigation",
                            new String[]{"key", "buildid", "start", "end", "flag"},
                            new String[]{apiKey, buildId, point(start).toString(), point(end).toString(),
                                    String.valueOf(flag)}));
                    if (json != null) {
                        // distance is required, so a reply without it fails the whole route.
                        rsp.setDistance((float) json.getDouble("distance"));
                        ArrayList<NavigatePoint> points = new ArrayList<NavigatePoint>();
                        JSONArray list = json.getJSONArray("pointlist");
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject p = list.getJSONObject(i);
                            NavigatePoint point = new NavigatePoint();
                            point.setBuildId(p.getString("buildid"));
                            point.setFloor(p.getString("floor"));
                            // x and y are required for each point, while action, around_poi_name,
                            // distance and important fall back to 0, empty, 0 and false.
                            point.setX((float) p.getDouble("x"));
                            point.setY((float) p.getDouble("y"));
                            point.setAction(p.optInt("action"));
                            point.setAroundPoiName(p.optString("around_poi_name"));
                            point.setDistance((float) p.optDouble("distance", 0));
                            point.setImportant(p.optBoolean("important"));
                            points.add(point);
                        }
                        // The list is attached only after every point has parsed, so one bad point
                        // leaves no partial route.
                        rsp.setPointlist(points);
                    }
                } catch (JSONException | RuntimeException e) {
                    rsp.fail(e);
                }
                return rsp;
            }

            @Override
            public void onCallBackFinish(Object result) {
                if (listener != null) {
                    listener.onFinished((RMRoute) result);
                }
            }
        }).run();
    }
}
