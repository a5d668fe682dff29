/*
 * Reusable builder for category POI searches: setters fill the building, floor, class ids, paging
 * and listener and return this for chaining, and searchPoi sends the current values on an
 * RMAsyncTask. Entries of the reply's poilist are parsed by POI.fromJson, and entries it rejects
 * with null are dropped. The page index and size placed on the RMPOIs are the values sent; the
 * page count comes from the reply.
 */
package com.jalbemex.net;

import com.jalbemex.common.http.RMHttpUrl;
import com.jalbemex.common.http.RMHttpUtil;
import com.jalbemex.common.model.POI;
import com.jalbemex.common.utils.RMAsyncTask;
import com.jalbemex.common.utils.RMCallBack;
import com.jalbemex.core.model.RMPOIs;
import com.jalbemex.net.ifs.OnSearchPoiListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按分类查询建筑内的poi: the POIs of any of the given class ids.
 */
public class RMSearchCatePoiUtil {

    private String apiKey;
    private OnSearchPoiListener searchListener;
    private String buildid;
    private String floor;
    /**
     * Joined with commas when sent; for example, ["1","5"] becomes "1,5".
     */
    private ArrayList<String> classid = new ArrayList<String>();
    /**
     * Defaults are 100 results per page and page 1, and the setters keep both at least 1.
     */
    private int pagesize = 100;
    private int pageindex = 1;

    public RMSearchCatePoiUtil(final String apiKey) {
        this.apiKey = apiKey;
    }

    public void searchPoi() {
        new RMAsyncTask(new RMCallBack() {

            @Override
            public Object onCallBackStart(Object... params) {
                RMPOIs rsp = new RMPOIs();
                rsp.setInterfaceName("RMSearchCatePoiUtil.searchPoi");
                try {
                    JSONObject json = rsp.read(RMHttpUtil.connInfo(1,
                            RMHttpUrl.getWEB_URL() + "lbs_api/v1/map/search_cate_poi",
                            new String[]{"key", "buildid", "floor", "classid", "pageindex", "pagesize"},
                            new String[]{apiKey, buildid, floor, String.join(",", classid),
                                    String.valueOf(pageindex), String.valueOf(pagesize)}));
                    if (json != null) {
                        rsp.setPageindex(pageindex);
                        rsp.setPagesize(pagesize);
                        // pagecount defaults to 0 when the reply omits it.
                        rsp.setPagecount(json.optInt("pagecount"));
                        ArrayList<POI> pois = new ArrayList<POI>();
                        JSONArray list = json.getJSONArray("poilist");
                        for (int i = 0; i < list.length(); i++) {
                            // Each entry is turned back into text because fromJson takes a string;
                            // a null result skips that entry instead of failing the page.
                            POI poi = POI.fromJson(list.getJSONObject(i).toString());
                            if (poi != null) {
                                pois.add(poi);
                            }
                        }
                        rsp.setPoilist(pois);
                    }
                } catch (JSONException | RuntimeException e) {
                    rsp.fail(e);
                }
                return rsp;
            }

            @Override
            public void onCallBackFinish(Object result) {
                if (searchListener != null) {
                    searchListener.onSearchPoi((RMPOIs) result);
                }
            }
        }).run();
    }

    public RMSearchCatePoiUtil setBuildid(final String buildid) {
        this.buildid = buildid;
        return this;
    }

    public RMSearchCatePoiUtil setClassid(final ArrayList<String> classid) {
        // Stores the caller's list itself, so later changes to that list show up in the next
        // search.
        this.classid = classid;
        return this;
    }

    public RMSearchCatePoiUtil setFloor(final String floor) {
        this.floor = floor;
        return this;
    }

    public RMSearchCatePoiUtil setOnSearchPoiListener(final OnSearchPoiListener listener) {
        this.searchListener = listener;
        return this;
    }

    public RMSearchCatePoiUtil setPageindex(final int pageindex) {
        // Values below 1 become 1; for example, 0 or -3 requests page 1.
        this.pageindex = pageindex < 1 ? 1 : pageindex;
        return this;
    }

    public RMSearchCatePoiUtil setPagesize(final int pagesize) {
        // Same floor of 1 applies here, so a size of 0 becomes 1.
        this.pagesize = pagesize < 1 ? 1 : pagesize;
        return this;
    }
}
