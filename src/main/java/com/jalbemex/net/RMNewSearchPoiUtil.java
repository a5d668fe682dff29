/*
 * Searches the points of interest in a building by keyword through a remote service, records each
 * search for statistics, and passes the parsed list to a listener. Chained setters store the query
 * in instance fields, and searchPoi wraps the inner SearchPoiTask in an RMAsyncTask and runs it.
 * The task's start step first reports the search to RMStatistics. It then posts the fields as
 * parallel key and value arrays and parses the JSON reply into an RMPOIExts, which the finish step
 * hands to the listener if one is set.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.common.utils.RMStringUtils;
import com.jalbemex.core.XunluMap;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;
import com.jalbemex.net.statistics.RMStatistics;
import com.jalbemex.net.statistics.entity.RQSearchByWordEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按关键字搜索建筑内的poi信息
 * 
 * @category com.jalbemex.net
 */
public class RMNewSearchPoiUtil {

    // 返回类型
    public final static String SEARCHAROUNDPOILISTBYMAP = "RMSearchPoiUtil.searchAroundPoiListByMap";
    /**
     * Set as the interface name on each RMPOIExts that SearchPoiTask builds.
     */
    public final static String SEARCHPOI = "RMSearchPoiUtil.searchPoi";
    public final static String SEARCHPOIBYMAP = "RMSearchPoiUtil.searchPoiByMap";

    private String apiKey;
    /**
     * Read when onCallBackFinish runs; if it is null, the result is not delivered.
     */
    private OnSearchPOIExtListener searchListener;
    private String buildid;
    private String floor;
    /**
     * Coordinates are held as strings and put into the request exactly as given; they stay null if
     * setX or setY is never called.
     */
    private String xCoordinate;
    private String yCoordinate;
    private String keywords;
    /**
     * Defaults are 100 per page and page 1; setPagesize and setPageindex keep both at 1 or above.
     */
    private int pagesize = 100;
    private int pageindex = 1;

    /**
     * 无参数构造函数
     */
    public RMNewSearchPoiUtil() {
        // Copies the key the XunluMap singleton holds at construction; later changes there are not
        // seen unless setKey is called.
        this.apiKey = XunluMap.getInstance().getApiKey();
    }

    /**
     * 构造函数
     * 
     * @param apiKey
     */
    public RMNewSearchPoiUtil(final String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * 获取建筑的Buildid
     * 
     * @return
     */
    public String getBuildid() {
        return this.buildid;
    }

    /**
     * 获取楼层
     * 
     * @return
     */
    public String getFloor() {
        return this.floor;
    }

    /**
     * 获取用户的Key
     * 
     * @return 用户的key
     */
    public String getKey() {
        return this.apiKey;
    }

    /**
     * 获取查询关健字
     * 
     * @return
     */
    public String getKeywords() {
        return this.keywords;
    }

    /**
     * 获取分页查询时的pageno
     * 
     * @return pageno
     */
    public int getPageindex() {
        return this.pageindex;
    }

    /**
     * 获取分页查询时的pagesize
     * 
     * @return pagesize
     */
    public int getPagesize() {
        return this.pagesize;
    }

    /**
     * 获取横坐标
     * 
     * @return
     */
    public String getX() {
        return this.xCoordinate;
    }

    /**
     * 获取纵坐标
     * 
     * @return
     */
    public String getY() {
        return this.yCoordinate;
    }

    /**
     * 查询并获取信息
     */
    public void searchPoi() {
        RMAsyncTask task = new RMAsyncTask(new SearchPoiTask());
        // Each call runs a new task that reads the current fields, so changing a setter between
        // calls changes the next query.
        task.run();
    }

    /**
     * 设置建筑的BuildID
     * 
     * @param buildid
     * @return
     */
    public RMNewSearchPoiUtil setBuildid(final String buildid) {
        this.buildid = buildid;
        return this;
    }

    /**
     * 设置楼层
     * 
     * @param floor 楼层数字，会转换为楼层字符串
     * @return
     */
    public RMNewSearchPoiUtil setFloor(final int floor) {
        // The int goes through RMStringUtils.floorTransform to become the stored floor string; the
        // String overload below stores its argument as is.
        this.floor = RMStringUtils.floorTransform(floor);
        return this;
    }

    /**
     * 设置楼层
     * 
     * @param floor 楼层
     * @return
     */
    public RMNewSearchPoiUtil setFloor(final String floor) {
        this.floor = floor;
        return this;
    }

    /**
     * 设置访问的Key
     * 
     * @param key 用户的key
     * @return
     */
    public RMNewSearchPoiUtil setKey(final String key) {
        this.apiKey = key;
        return this;
    }

    /**
     * 设置查询关键字
     * 
     * @param keywords
     * @return
     */
    public RMNewSearchPoiUtil setKeywords(final String keywords) {
        this.keywords = keywords;
        return this;
    }

    /**
     * 设置监听器
     * 
     * @param listener poi查询监听
     * @return
     */
    public RMNewSearchPoiUtil setOnSearchPOIExtListener(final OnSearchPOIExtListener listener) {
        this.searchListener = listener;
        return this;
    }

    /**
     * 设置获取poi时的pageno，最小为1
     * 
     * @param pageindex 需获取的pageno
     */
    public RMNewSearchPoiUtil setPageindex(final int pageindex) {
        // setPageindex(0), or any negative value, stores 1.
        this.pageindex = pageindex < 1 ? 1 : pageindex;
        return this;
    }

    /**
     * 设置获取poi时的pagesize，最小为1
     * 
     * @param pagesize 需获取的pagesize
     */
    public RMNewSearchPoiUtil setPagesize(final int pagesize) {
        // setPagesize(-1) stores 1, so the smallest request is one POI per page.
        this.pagesize = pagesize < 1 ? 1 : pagesize;
        return this;
    }

    /**
     * 设置横坐标
     * 
     * @param x 横坐标
     * @return
     */
    public RMNewSearchPoiUtil setX(final String x) {
        this.xCoordinate = x;
        return this;
    }

    /**
     * 设置纵坐标
     * 
     * @param y 纵坐标
     * @return
     */
    public RMNewSearchPoiUtil setY(final String y) {
        this.yCoordinate = y;
        return this;
    }

    private class SearchPoiTask implements RMCallBack {

        @Override
        public void onCallBackFinish(final Object obj) {
            if (searchListener != null) {
                // The cast expects the RMPOIExts that onCallBackStart returns; any other object
                // would raise ClassCastException.
                searchListener.onSearchPOI((RMPOIExts)obj);
            }
        }

        @Override
        public Object onCallBackStart(final Object... params) {

            // The statistics record is sent before the request and uses the raw field values, so
            // it is logged even when the request later fails or returns an error code.
            RMStatistics.statistics(new RQSearchByWordEntity(XunluMap.getInstance().getUserId(), apiKey,
                    buildid, floor, keywords));

            RMPOIExts rsp = new RMPOIExts();
            // Set before the request, so an early return still carries SEARCHPOI.
            rsp.setInterfaceName(SEARCHPOI);

            try {
                // 定义键值对
                String[] keys = {"key", "buildId", "keywords", "floor", "pageSize", "pageNo", "x", "y"};
                // values[i] is sent under keys[i], so the two arrays must be changed together; the
                // coordinate strings go in unchanged.
                String[] values = {
                        apiKey, buildid, keywords, floor, String.valueOf(pagesize), String.valueOf(pageindex),
                        xCoordinate, yCoordinate
                };
                String rspStr = RMHttpUtil.connInfo(1, "https://lbsvip.maps.example/map/h5poi/searchkeys",
                        keys, values);
                // 如果没有网络，直接返回
                if ((rspStr == null) || "net_error".equals(rspStr)) {
                    return rsp;
                }
                JSONObject resultObj = new JSONObject(rspStr);
                // retCode is parsed from text; a non-numeric value throws NumberFormatException,
                // which the JSONException handler below does not catch.
                rsp.setError_code(Integer.parseInt(resultObj.getString("retCode")));
                rsp.setError_msg(resultObj.getString("message"));
                // "data" is read after retCode, so an error reply without it still carries its
                // code and message.
                JSONObject infoObj = resultObj.getJSONObject("data");
                // Only a zero code fills in paging and results; any other code leaves just the
                // code and message.
                if (rsp.getError_code() == 0) { // 未返回错误码
                    if (infoObj.has("pageSize")) {
                        rsp.setPagesize(Integer.parseInt(infoObj.getString("pageSize")));
                    }
                    if (infoObj.has("pageNo")) {
                        rsp.setPageindex(Integer.parseInt(infoObj.getString("pageNo")));
                    }
                    if (infoObj.has("pageCount")) {
                        rsp.setPagecount(Integer.parseInt(infoObj.getString("pageCount")));
                    }
                    // The list is attached only after the loop ends, so a JSONException on any
                    // element leaves no list on rsp, while the paging values set above remain.
                    ArrayList<POI> rPoiLists = new ArrayList<POI>();
                    if (infoObj.has("dateList")) {
                        JSONArray rpois = infoObj.getJSONArray("dateList");
                        for (int i = 0; i < rpois.length(); i++) {
                            POI poi = new POI();
                            JSONObject poiJson = rpois.getJSONObject(i);
                            poi.setBuildId(poiJson.getString("buildId"));
                            poi.setFloor(poiJson.getString("floor"));
                            poi.setPoiNO(Integer.parseInt(poiJson.getString("poiNo")));
                            if (poiJson.has("poiName")) {
                                poi.setName(poiJson.getString("poiName"));
                            }
                            // dist is optional and is read as a double, then narrowed to float, so
                            // 12.345678901 is stored as about 12.345679.
                            if (poiJson.has("dist")) {
                                poi.setDistance((float)poiJson.getDouble("dist"));
                            }
                            // x and y, like buildId, floor and poiNo, are required; a missing one
                            // throws JSONException and ends parsing.
                            poi.setX(Float.parseFloat(poiJson.getString("x")));
                            poi.setY(Float.parseFloat(poiJson.getString("y")));
                            rPoiLists.add(poi);
                        }
                    }
                    // Each element here is a plain POI, not a POIExt, and the list is stored
                    // through setSearchPoiList.
                    rsp.setSearchPoiList(rPoiLists);
                }
            } catch (JSONException e) {
                // The failure is only printed; the partly filled rsp is still returned.
                e.printStackTrace();
            }
            return rsp;
        }
    }
}
