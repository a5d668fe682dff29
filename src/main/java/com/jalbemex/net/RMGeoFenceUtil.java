/*
 * Fetches a building's geofences from a remote service and hands them to a listener. Both entry
 * points wrap an API key, building id and listener in a callback and run it through RMAsyncTask.
 * onCallBackStart sends the HTTP request and parses the JSON into an RMGeoFences, and
 * onCallBackFinish passes that object to the listener. The two entry points differ only in where
 * the key comes from.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.Fence;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.Location;
import com.jalbemex.core.model.RMGeoFences;
import com.jalbemex.net.ifs.OnGeoFencesFetchedListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取建筑物地理围栏信息接口
 */
public class RMGeoFenceUtil {

    /**
     * Takes the key from the XunluMap singleton instead of from the caller.
     */
    public static void requestGeoFences(String buildingId, OnGeoFencesFetchedListener listener) {
        new RMAsyncTask(new BuildGeoFenceCallBack(XunluMap.getInstance().getApiKey(), buildingId, listener)).run();
    }

    /**
     * Same request, but with a key supplied by the caller.
     */
    public static void requestGeoFences(String mapKey, String buildingId, OnGeoFencesFetchedListener listener) {
        new RMAsyncTask(new BuildGeoFenceCallBack(mapKey, buildingId, listener)).run();
    }


    /**
     * 请求建筑物地理围栏数据
     */
    private static class BuildGeoFenceCallBack implements RMCallBack {

        /**
         * Request parameters and result receiver, fixed at construction and read when the task
         * runs.
         */
        String buildId;
        String apiKey;
        OnGeoFencesFetchedListener listener;

        public BuildGeoFenceCallBack(String apiKey, String buildId, OnGeoFencesFetchedListener listener){
            this.apiKey = apiKey;
            this.buildId = buildId;
            this.listener = listener;
        }

        /**
         * Receives what onCallBackStart returned; the cast holds because that method always
         * returns an RMGeoFences. With a null listener the result is dropped.
         */
        @Override
        public void onCallBackFinish(Object result) {
            if(null!=listener){
                listener.onGeoFencesFetched((RMGeoFences)result);
            }
        }

        @Override
        public Object onCallBackStart(Object... object) {
            // Created before the request so that every path, including network and JSON failures,
            // returns a non-null object tagged with this interface name.
            RMGeoFences rmGeofences = new RMGeoFences();
            rmGeofences.setInterfaceName("build_geo_fence");

            try {
                String url = "http://203.0.113.10:8082/lbs_api/v1/map/build_geo_fence";
                // Parameter names and values are parallel arrays paired by index, so their order
                // and length must match.
                String result = RMHttpUtil.connInfo(0, url,
                        new String[]{"key" ,
                                "buildid"},
                        new String[]{this.apiKey,
                                this.buildId});
                // A null response or the literal "net_error" counts as failure; the object is then
                // returned without error fields or fences filled in here.
                if(null!=result&&!"net_error".equals(result)){
                    JSONObject resultJson = new JSONObject(result);
                    JSONObject errorObject = resultJson.getJSONObject("result");
                    // error_code arrives as a string and is parsed to int; any nonzero value
                    // returns early, so the fences stay unset and callers must check the code
                    // first.
                    rmGeofences.setError_code( Integer.parseInt(errorObject.getString("error_code")) );
                    rmGeofences.setError_msg( errorObject.getString("error_msg") );
                    if(rmGeofences.getError_code() != 0){
                        return rmGeofences;
                    }
                    JSONArray fencesArray = resultJson.getJSONArray("build_geofence");
                    List<Fence> fenceList = new ArrayList<>();
                    for (int i=0 ; i < fencesArray.length() ; i++) {
                        Fence fence = new Fence();
                        JSONObject fenceJson = fencesArray.getJSONObject(i);
                        // id, buildid, floor and radius are required: if one is missing,
                        // JSONException abandons the whole list. The fields below are set only
                        // when present.
                        fence.setId(fenceJson.getInt("id"));
                        fence.setBuildid(fenceJson.getString("buildid"));
                        fence.setFloor(fenceJson.getString("floor"));
                        fence.setRadius((float)fenceJson.getDouble("radius"));
                        if(fenceJson.has("title"))
                            fence.setTitle(fenceJson.getString("title"));
                        if(fenceJson.has("content"))
                            fence.setContent(fenceJson.getString("content"));
                        if(fenceJson.has("link_url"))
                            fence.setLinkUrl(fenceJson.getString("link_url"));
                        if(fenceJson.has("enable"))
                            fence.setEnable(fenceJson.getString("enable"));
                        if(fenceJson.has("create_time"))
                            fence.setCreateTime(fenceJson.getString("create_time"));
                        if(fenceJson.has("validity_time"))
                            fence.setValidityTime(fenceJson.getString("validity_time"));
                        List<Location> pointList = new ArrayList<>();
                        if(fenceJson.has("points")){
                            JSONArray pointsArray = fenceJson.getJSONArray("points");
                            for (int j=0 ; j < pointsArray.length() ; j++){
                                JSONObject pointJsonObject = pointsArray.getJSONObject(j);
                                // Each vertex becomes a Location from x and y narrowed to float. A
                                // fence with no points key or an empty array keeps an empty list
                                // and is skipped below.
                                pointList.add(new Location((float)pointJsonObject.getDouble("x"),(float)pointJsonObject.getDouble("y")));
                            }
                        }
                        // 只保留有顶点的围栏
                        if(pointList.size()!=0){
                            fence.setPoints(pointList);
                            fenceList.add(fence);
                        }
                    }

                    // Reached only after every element parses. For example, with two fences where
                    // one has no points, the list holds one fence.
                    rmGeofences.setFences(fenceList);
                }
            } catch (JSONException e) {
                // Parse failures are only printed. The partly filled object, which may carry
                // error_code and error_msg but no fences, is still returned and delivered.
                e.printStackTrace();
            }
            return rmGeofences;
        }
    }
}
