/*
 * Searches a building's POIs by keyword through the web API's search_poi form and hands one page
 * of results to a listener. The caller sets build id, floor, keywords, page and listener through
 * the chained setters, then calls searchPoi. The request is built inside the task's start step, so
 * it uses the field values present when that step runs. RMPOIExts reads the answer, toPOIExt turns
 * each poilist entry into a POIExt, and the same RMPOIExts, filled or marked failed, goes to the
 * listener.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POIExt;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.model.RMPOIExts;
import com.jalbemex.net.ifs.OnSearchPOIExtListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按关键字搜索建筑内的poi信息; the POIs come in RMPOIExts.getPoilist().
 */
public class RMSearchPoiUtil {

    private String apiKey;
    private OnSearchPOIExtListener searchListener;
    private String buildid;
    private String floor;
    private String keywords;
    /**
     * The defaults ask for the first page of at most 100 POIs; the setters keep both values at 1
     * or more.
     */
    private int pagesize = 100;
    private int pageindex = 1;

    public RMSearchPoiUtil(final String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * Reads a POI as POI.toString writes it, with POIExt's fields when present.
     */
    static POIExt toPOIExt(JSONObject json) throws JSONException {
        // buildId, floor, poiNO, name, x and y are required and throw JSONException when missing;
        // x and y are narrowed to float, style falls back to 0 and categroyId to an empty string.
        POIExt poi = new POIExt(json.getString("buildId"), json.getString("floor"), json.getInt("poiNO"),
                json.getString("name"), (float) json.getDouble("x"), (float) json.getDouble("y"),
                json.optInt("style"), json.optString("categroyId"));
        poi.setzTop((float) json.optDouble("zTop", 0));
        // These optional fields become null, not an empty string, when absent.
        poi.setBuildName(json.optString("buildName", null));
        poi.setCategroyName(json.optString("categroyName", null));
        poi.setDesc(json.optString("desc", null));
        poi.setIsInside(json.optString("isInside", null));
        poi.setLogoImage(json.optString("logoImage", null));
        poi.setName_en(json.optString("name_en", null));
        poi.setName_jp(json.optString("name_jp", null));
        poi.setName_qp(json.optString("name_qp", null));
        return poi;
    }

    public void searchPoi() {
        new RMAsyncTask(new RMCallBack() {

            @Override
            public Object onCallBackStart(Object... params) {
                RMPOIExts rsp = new RMPOIExts();
                rsp.setInterfaceName("RMSearchPoiUtil.searchPoi");
                try {
                    // When read returns null, rsp gets no page numbers and no POI list and goes to
                    // the listener as it is.
                    JSONObject json = rsp.read(RMHttpUtil.connInfo(1,
                            RMHttpUrl.getWEB_URL() + "lbs_api/v1/map/search_poi",
                            new String[]{"key", "buildid", "floor", "keywords", "pageindex", "pagesize"},
                            new String[]{apiKey, buildid, floor, keywords, String.valueOf(pageindex),
                                    String.valueOf(pagesize)}));
                    if (json != null) {
                        // Index and size echo what was asked for; only pagecount comes from the
                        // answer, and it is 0 when absent.
                        rsp.setPageindex(pageindex);
                        rsp.setPagesize(pagesize);
                        rsp.setPagecount(json.optInt("pagecount"));
                        List<POIExt> pois = new ArrayList<POIExt>();
                        // A missing poilist or one unreadable entry throws before setPoilist, so
                        // the listener never sees a partial list.
                        JSONArray list = json.getJSONArray("poilist");
                        for (int i = 0; i < list.length(); i++) {
                            pois.add(toPOIExt(list.getJSONObject(i)));
                        }
                        rsp.setPoilist(pois);
                    }
                } catch (JSONException | RuntimeException e) {
                    // Errors are recorded on rsp instead of escaping the task, and rsp is returned
                    // either way.
                    rsp.fail(e);
                }
                return rsp;
            }

            @Override
            public void onCallBackFinish(Object result) {
                // The listener is read when the result arrives, so it may be set after searchPoi;
                // with none set, the result is dropped.
                if (searchListener != null) {
                    searchListener.onSearchPOI((RMPOIExts) result);
                }
            }
        }).run();
    }

    public RMSearchPoiUtil setBuildid(final String buildid) {
        this.buildid = buildid;
        return this;
    }

    /**
     * @param floor the floor, or null for every floor
     */
    public RMSearchPoiUtil setFloor(final String floor) {
        this.floor = floor;
        return this;
    }

    public RMSearchPoiUtil setKeywords(final String keywords) {
        this.keywords = keywords;
        return this;
    }

    public RMSearchPoiUtil setOnSearchPOIExtListener(final OnSearchPOIExtListener listener) {
        this.searchListener = listener;
        return this;
    }

    /**
     * @param pageindex the page, from 1
     */
    public RMSearchPoiUtil setPageindex(final int pageindex) {
        // setPageindex(0) and setPageindex(-3) both ask for page 1.
        this.pageindex = pageindex < 1 ? 1 : pageindex;
        return this;
    }

    public RMSearchPoiUtil setPagesize(final int pagesize) {
        // setPagesize(0) asks for one POI per page.
        this.pagesize = pagesize < 1 ? 1 : pagesize;
        return this;
    }
}
