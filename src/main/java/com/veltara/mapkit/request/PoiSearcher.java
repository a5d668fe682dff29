/*
 * Runs an indoor keyword POI search against a map HTTP endpoint and hands the parsed result to a
 * listener. Callers chain setters for building, keywords, floor, position and language, then call
 * execute, which passes a new PoiSearchCallback to RMAsyncTask. The callback's start step posts
 * the fields as request parameters, parses the JSON reply into an RMPOIExts holding the error
 * code, message, paging and POI list, and returns it. Its finish step casts that object back and
 * passes it to the listener. Setter values are read only when the request is built, so they should
 * be set before execute.
 */
package com.veltara.mapkit.request;

import android.util.Log;

import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 室内搜索点请求
 */
public class PoiSearcher {
    /**
     * 搜索穿进来的参数
     */
    private String buildId, keywords, positionX, positionY, floor,language;
    /**
     * Fixed at 100 results and page 1, since no setter changes them; both are sent as strings.
     */
    private int pageSize = 100, pageNo = 1;
    /**
     * 搜索结果监听
     */
    private OnSearchPOIExtListener listener;

    public PoiSearcher(String apiKey) {

    }

    /**
     * 添加监听
     */
    public PoiSearcher setListener(OnSearchPOIExtListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 搜索 buildId 即 搜索哪个楼
     */
    public PoiSearcher setBuildId(String buildId) {
        this.buildId = buildId;
        return this;
    }

    /**
     * 执行 搜索
     */
    public void execute() {
        // A new task and callback are created on each call, so every execute sends its own request
        // using the field values current at that time.
        new RMAsyncTask(new PoiSearchCallback()).run();
    }

    /**
     * 搜索哪一层
     */
    public PoiSearcher setFloor(String floor) {
        this.floor = floor;
        return this;
    }

    /**
     * 搜索关键字
     */
    public PoiSearcher setKeywords(String keywords) {
        this.keywords = keywords;
        return this;
    }

    public PoiSearcher setLanguage(String language){
        this.language = language;
        return this;
    }

    /**
     * 以** 为中心 搜索
     */
    public PoiSearcher setPositionX(String x) {
        this.positionX = x;
        return this;
    }

    /**
     * 以** 为中心 搜索
     */
    public PoiSearcher setPositionY(String y) {
        this.positionY = y;
        return this;
    }

    private class PoiSearchCallback implements RMCallBack {

        @Override
        public void onCallBackFinish(Object param) {
            // With no listener the result is dropped; the cast expects the RMPOIExts that
            // onCallBackStart returns.
            if (listener != null)
                listener.onSearchPOI((RMPOIExts) param);
        }

        @Override
        public Object onCallBackStart(Object... param) {
            RMPOIExts pois = new RMPOIExts();
            // The interface name is set before the request, so even a failed result carries it.
            pois.setInterfaceName("RMSearchPoiUtil.searchPoi");
            try {
                // Keys and values are matched by position, so both arrays must keep the same order
                // and length; areaFlag is always sent as "true", and any unset field is passed as
                // a null value.
                String serverData = RMHttpUtil.connInfo(1, "https://map-api.example/new-lbs-api/maps/searchkeys", new String[]{
                        "buildId", "keywords", "floor", "pageSize", "pageNo", "x", "y", "areaFlag", "language"
                }, new String[]{
                        buildId, keywords, floor, String.valueOf(pageSize), String.valueOf(pageNo), positionX, positionY, "true", language
                });
                Log.i("PoiSearch", String.valueOf(serverData));
                // A null reply or the "net_error" marker skips parsing, so the returned result
                // carries only the interface name set above.
                if (!(serverData == null || "net_error".equals(serverData))) {
                    JSONObject json = new JSONObject(serverData);
                    // data is read before retCode is checked, so a reply with no data object
                    // throws JSONException and ends in fail even when it reports an error.
                    JSONObject dataJson = json.getJSONObject("data");
                    // retCode arrives as a string and is parsed to an int; only 0 leads on to
                    // paging and list parsing.
                    pois.setError_code(Integer.parseInt(json.getString("retCode")));
                    pois.setError_msg(json.getString("message"));
                    if (pois.getError_code() == 0) {
                        // The paging fields are optional, and a missing one leaves that value on
                        // the result untouched.
                        if (dataJson.has("pageSize")) {
                            pois.setPagesize(Integer.parseInt(dataJson.getString("pageSize")));
                        }
                        if (dataJson.has("pageNo")) {
                            pois.setPageindex(Integer.parseInt(dataJson.getString("pageNo")));
                        }
                        if (dataJson.has("pageCount")) {
                            pois.setPagecount(Integer.parseInt(dataJson.getString("pageCount")));
                        }
                        List<POI> poiList = new ArrayList<POI>();
                        // A successful reply with no dateList still gets an empty list rather than
                        // none.
                        if (dataJson.has("dateList")) {
                            JSONArray array = dataJson.getJSONArray("dateList");
                            for (int i = 0; i < array.length(); i++) {
                                POI poi = new POI();
                                JSONObject poiJson = array.getJSONObject(i);
                                // buildId, floor, poiNo, x, y, twoClass and idMarket are required;
                                // a missing one throws JSONException, which abandons the whole
                                // list, while paging fields already set stay on the result.
                                poi.setBuildId(poiJson.getString("buildId"));
                                poi.setFloor(poiJson.getString("floor"));
                                poi.setPoiNO(Integer.parseInt(poiJson.getString("poiNo")));
                                if (poiJson.has("poiName")) {
                                    poi.setName(poiJson.getString("poiName"));
                                }
                                // Stores the raw distance first; the block below replaces it with
                                // a rounded value whenever dist is present.
                                if (poiJson.has("dist")) {
                                    poi.setDistance((float) poiJson.getDouble("dist"));
                                }
                                poi.setX(Float.parseFloat(poiJson.getString("x")));
                                poi.setY(Float.parseFloat(poiJson.getString("y")));
                                poi.setCategroyId(poiJson.getString("twoClass"));
                                if (poiJson.has("dist")) {
                                    String dist = poiJson.getString("dist");
                                    // Rounds from the string's exact decimal text to two places,
                                    // half up, before narrowing to float: "12.345" gives 12.35 and
                                    // "3.004" gives 3.0.
                                    BigDecimal bigDecimal = new BigDecimal(dist);
                                    float value = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                                    poi.setDistance(value);
                                }
                                // idMarket is read as an int and stored as the POI's style.
                                poi.setStyle(poiJson.getInt("idMarket"));
                                poiList.add(poi);
                            }
                        }
                        // Set only after every entry has parsed, so a result either holds the
                        // complete list or no list.
                        pois.setSearchPoiList(poiList);
                    }
                }
            } catch (JSONException e) {
                // The partly filled pois is still returned after this, marked as failed.
                e.printStackTrace();
                pois.fail(e);
            }
            return pois;
        }

    }


}
