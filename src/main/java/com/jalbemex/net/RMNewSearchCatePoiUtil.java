/*
 * Sends a keyword search for categorized points of interest in one building to a remote service
 * and hands the parsed result to a listener. Callers set up the query with chained setters that
 * each return this instance, then call searchPoi, which wraps the inner SearchCatePoiTask in an
 * RMAsyncTask and runs it. The task's start step reads the current fields, posts them as key and
 * value pairs and parses the JSON reply into an RMPOIs. Its finish step passes that object to the
 * listener if one is set.
 */
package com.jalbemex.net;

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

/**
 * 按关键字查询分类poi信息
 * 
 * @category com.jalbemex.net
 */
public class RMNewSearchCatePoiUtil {

    // 返回类型
    public final static String SEARCHPOI = "RMSearchCatePoiUtil.searchPoi";

    /**
     * Comes from the XunluMap singleton in the no-argument constructor, or is passed in directly;
     * it is sent as the "key" parameter.
     */
    private String apiKey;
    /**
     * Read when onCallBackFinish runs, not when the task is created; if it is null, the result is
     * dropped.
     */
    private OnSearchPoiListener searchListener;
    private String buildid;
    private String floor;
    private String keywords;
    /**
     * Defaults are 30 per page and page 1; the setters keep both at 1 or above.
     */
    private int pageSize = 30;
    private int pageNo = 1;
    /**
     * Sent as text through String.valueOf, so an unset location goes out as "0.0".
     */
    private float xCoordinate = 0;
    private float yCoordinate = 0;

    /**
     * 无参数构造函数
     */
    public RMNewSearchCatePoiUtil() {
        // Copies the key the XunluMap singleton holds at this moment; later changes there are not
        // seen unless setKey is called.
        this.apiKey = XunluMap.getInstance().getApiKey();
    }

    /**
     * 构造函数
     * 
     * @param apiKey
     */
    public RMNewSearchCatePoiUtil(final String apiKey) {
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
     * 获取拉去分类信息时的pageno
     * 
     * @return pageno
     */
    public int getPageNo() {
        return this.pageNo;
    }

    /**
     * 获取拉去分类信息时的pagesize
     * 
     * @return pagesize
     */
    public int getPageSize() {
        return this.pageSize;
    }

    /**
     * 查询并获取信息
     */
    public void searchPoi() {
        // Each call builds a new task that reads the outer fields when its start step runs, so
        // changing a setter between calls changes the next query.
        RMAsyncTask task = new RMAsyncTask(new SearchCatePoiTask());
        task.run();
    }

    /**
     * 设置建筑的BuildID
     * 
     * @param buildid
     * @return
     */
    public RMNewSearchCatePoiUtil setBuildid(final String buildid) {
        this.buildid = buildid;
        return this;
    }

    /**
     * 设置楼层
     * 
     * @param floor 楼层
     * @return
     */
    public RMNewSearchCatePoiUtil setFloor(final String floor) {
        this.floor = floor;
        return this;
    }

    /**
     * 设置访问的Key
     * 
     * @param key 用户的key
     * @return
     */
    public RMNewSearchCatePoiUtil setKey(final String key) {
        this.apiKey = key;
        return this;
    }

    /**
     * 设置查询关键字
     * 
     * @param keywords
     * @return
     */
    public RMNewSearchCatePoiUtil setKeyWords(final String keywords) {
        this.keywords = keywords;
        return this;
    }

    /**
     * 设置坐标
     * 
     * @param x
     * @param y
     * @return
     */
    public RMNewSearchCatePoiUtil setLocation(final float x, final float y) {
        // Signs are dropped: setLocation(-3.5f, 2f) stores 3.5 and 2.0, which are later sent as
        // "3.5" and "2.0".
        this.xCoordinate = Math.abs(x);
        this.yCoordinate = Math.abs(y);
        return this;
    }

    /**
     * 设置监听器
     * 
     * @param listener poi查询监听
     * @return
     */
    public RMNewSearchCatePoiUtil setOnSearchPoiListener(final OnSearchPoiListener listener) {
        this.searchListener = listener;
        return this;
    }

    /**
     * 设置获取poi时的pageno，最小为1
     * 
     * @param pageNo 需获取的pageno
     */
    public RMNewSearchCatePoiUtil setPageNo(final int pageNo) {
        // Values below 1 are raised to 1, so setPageNo(0) and setPageNo(-4) both ask for page 1.
        this.pageNo = pageNo < 1 ? 1 : pageNo;
        return this;
    }

    /**
     * 设置获取poi时的pagesize，最小为1
     * 
     * @param pageSize 需获取的pagesize
     */
    public RMNewSearchCatePoiUtil setPageSize(final int pageSize) {
        // Same clamp as setPageNo: setPageSize(0) asks for one POI per page.
        this.pageSize = pageSize < 1 ? 1 : pageSize;
        return this;
    }

    private class SearchCatePoiTask implements RMCallBack {

        @Override
        public void onCallBackFinish(final Object obj) {
            if (searchListener != null) {
                // The cast expects the RMPOIs that onCallBackStart returns; any other object would
                // raise ClassCastException.
                searchListener.onSearchPoi((RMPOIs)obj);
            }
        }

        @Override
        public Object onCallBackStart(final Object... params) {

            RMPOIs rsp = new RMPOIs();
            // The interface name is set before any network work, so even an early return carries
            // SEARCHPOI.
            rsp.setInterfaceName(SEARCHPOI);

            try {
                // 定义键值对
                String[] keys = {"buildId", "floor", "key", "keywords", "pageSize", "pageNo", "x", "y"};
                // values[i] is sent under keys[i], so the two arrays must be changed together.
                String[] values = {
                        buildid, floor, apiKey, keywords, String.valueOf(pageSize), String.valueOf(pageNo),
                        String.valueOf(xCoordinate), String.valueOf(yCoordinate)
                };
                String rspStr = RMHttpUtil.connInfo(1,
                        "https://locateapi.maps.example/rtmap/poi/searchkeys", keys, values);
                // 如果没有网络，直接返回
                if ((rspStr == null) || "net_error".equals(rspStr)) {
                    return rsp;
                }
                JSONObject resultObj = new JSONObject(rspStr);
                // retCode arrives as text and is parsed to an int; a non-numeric value throws
                // NumberFormatException, which the JSONException handler below does not catch.
                rsp.setError_code(Integer.parseInt(resultObj.getString("retCode")));
                rsp.setError_msg(resultObj.getString("message"));
                // "data" is read after retCode, so an error reply without a data object still
                // carries its code and message.
                JSONObject infoObj = resultObj.getJSONObject("data");
                // Only a zero code fills in paging and list data; any other code leaves just the
                // code, message and interface name on the response.
                if (rsp.getError_code() == 0) { // 未返回错误码
                    // Each paging field is optional; an absent one leaves that value on rsp
                    // unchanged.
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
                    // element leaves rsp with no list, though the paging values set above remain.
                    ArrayList<POI> rPoiLists = new ArrayList<POI>();
                    if (infoObj.has("dateList")) {
                        JSONArray rpois = infoObj.getJSONArray("dateList");
                        for (int i = 0; i < rpois.length(); i++) {
                            POIExt poiext = new POIExt();
                            JSONObject poiJson = rpois.getJSONObject(i);
                            // buildId, floor, poiNo, x, y and id are required and throw
                            // JSONException if missing; poiName and keywords are optional.
                            poiext.setBuildId(poiJson.getString("buildId"));
                            poiext.setFloor(poiJson.getString("floor"));
                            poiext.setPoiNO(Integer.parseInt(poiJson.getString("poiNo")));
                            if (poiJson.has("poiName")) {
                                poiext.setName(poiJson.getString("poiName"));
                            }
                            poiext.setX(Float.parseFloat(poiJson.getString("x")));
                            poiext.setY(Float.parseFloat(poiJson.getString("y")));
                            // The entry's "id" becomes the category id and its "keywords" become
                            // the description.
                            poiext.setCategroyId(poiJson.getString("id"));
                            if (poiJson.has("keywords")) {
                                poiext.setDesc(poiJson.getString("keywords"));
                            }
                            rPoiLists.add(poiext);
                        }
                    }
                    rsp.setPoilist(rPoiLists);
                }
            } catch (JSONException e) {
                // The failure is only printed; the partly filled rsp is still returned.
                e.printStackTrace();
            }
            return rsp;
        }
    }
}
