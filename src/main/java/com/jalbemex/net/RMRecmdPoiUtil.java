/*
 * Requests recommended stores for one building floor from a web service and passes them to a
 * listener as an RMPOIs. The caller sets the building, floor and listener, then calls searchPoi.
 * That method runs an anonymous callback through RMAsyncTask: its start step sends the key,
 * building and floor and parses the reply, and its finish step delivers the result.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.net.ifs.OnSearchPoiListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RMRecmdPoiUtil {

    /**
     * Fixed by a constructor; there is no setter for it.
     */
    private String apiKey;
    private String buildid;
    private String floor;
    private OnSearchPoiListener searchListener;

    /**
     * 无参数构造函数
     */
    public RMRecmdPoiUtil() {
        this.apiKey = XunluMap.getInstance().getApiKey();
    }

    /**
     * 构造函数
     * 
     * @param apiKey
     */
    public RMRecmdPoiUtil(final String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * 查询并获取信息
     */
    public void searchPoi() {
        // The callback reads buildid, floor and apiKey when its start step runs, and
        // searchListener when its finish step runs.
        RMAsyncTask task = new RMAsyncTask(new RMCallBack() {

            @Override
            public void onCallBackFinish(final Object obj) {
                if (searchListener != null) {
                    searchListener.onSearchPoi((RMPOIs)obj);
                }
            }

            @Override
            public Object onCallBackStart(final Object... params) {

                RMPOIs rsp = new RMPOIs();
                // Set before the request, so an early return still carries this name.
                rsp.setInterfaceName("RMRecmdPoiUtil.searchPoi");

                try {
                    // The base address is fetched from RMHttpUrl on each call, and the fixed path
                    // is appended to it.
                    String url = RMHttpUrl.getWEB_URL() + "rtmap_lbs_api/v1/rtmap/get_recommendedstore";
                    String[] keys = {"key", "buildid", "floor"};
                    String[] values = {apiKey, buildid, floor};
                    String rspStr = RMHttpUtil.connInfo(0, url, keys, values);
                    // 如果没有网络，直接返回
                    if ((rspStr == null) || "net_error".equals(rspStr)) {
                        return rsp;
                    }
                    JSONObject infoObj = new JSONObject(rspStr);
                    // The error fields sit in a nested "result" object, while "poiinfo" is read
                    // from the top level; a reply without "result" throws JSONException before any
                    // code is set.
                    JSONObject resultObj = infoObj.getJSONObject("result");
                    rsp.setError_code(Integer.parseInt(resultObj.getString("error_code")));
                    rsp.setError_msg(resultObj.getString("error_msg"));
                    // Only a zero code builds the list; any other code leaves just the code and
                    // message.
                    if (rsp.getError_code() == 0) { // 未返回错误码
                        ArrayList<POI> poilists = new ArrayList<POI>();
                        if (infoObj.has("poiinfo")) {
                            JSONArray poiArray = infoObj.getJSONArray("poiinfo");
                            for (int i = 0; i < poiArray.length(); i++) {
                                // Each entry is created as a POIExt but used through the POI type;
                                // every field here, including name and classid, is required, so
                                // one missing key stops parsing and no list is attached.
                                POI poi = new POIExt();
                                JSONObject poiobj = poiArray.getJSONObject(i);
                                poi.setBuildId(poiobj.getString("buildid"));
                                poi.setFloor(poiobj.getString("floor"));
                                poi.setPoiNO(Integer.parseInt(poiobj.getString("poi_no")));
                                poi.setName(poiobj.getString("name"));
                                poi.setX(Float.parseFloat(poiobj.getString("x")));
                                poi.setY(Float.parseFloat(poiobj.getString("y")));
                                poi.setCategroyId(poiobj.getString("classid"));
                                poilists.add(poi);
                            }
                        }
                        rsp.setPoilist(poilists);
                    }
                } catch (JSONException e) {
                    // The failure is only printed; the partly filled rsp is still returned.
                    e.printStackTrace();
                }
                return rsp;
            }
        });
        task.run();
    }

    /**
     * 设置建筑的BuildID
     * 
     * @param buildid
     * @return
     */
    public RMRecmdPoiUtil setBuildId(final String buildid) {
        this.buildid = buildid;
        return this;
    }

    /**
     * 设置楼层
     * 
     * @param floor 楼层
     * @return
     */
    public RMRecmdPoiUtil setFloor(final String floor) {
        this.floor = floor;
        return this;
    }

    /**
     * 设置监听器
     * 
     * @param listener 监听器
     * @return
     */
    public RMRecmdPoiUtil setOnSearchPoiListener(final OnSearchPoiListener listener) {
        this.searchListener = listener;
        return this;
    }
}
