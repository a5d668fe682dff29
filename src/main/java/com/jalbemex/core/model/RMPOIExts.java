/*
 * A paged keyword-search reply that is filled through setters. Both lists are returned exactly as
 * stored, so either one is null when the search filled only the other.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.POI;
import com.jalbemex.common.model.POIExt;

import java.util.List;

/**
 * A page of POIs found by a keyword search: POIExt entries in poilist, or plain POI entries in
 * searchPoiList, depending on the search.
 */
public class RMPOIExts extends RMResult {

	private int pagesize;

	private int pageindex;

	private int pagecount;

	private List<POIExt> poilist;

	/**
	 * Stays null unless setSearchPoiList is called, so callers check which of the two lists holds
	 * the results.
	 */
	private List<POI> searchPoiList;

	public List<POIExt> getPoilist() {
		return poilist;
	}

	public List<POI> getSearchPoiList() {
		return searchPoiList;
	}

	public void setPagecount(int pagecount) {
		this.pagecount = pagecount;
	}

	public void setPageindex(int pageindex) {
		this.pageindex = pageindex;
	}

	public void setPagesize(int pagesize) {
		this.pagesize = pagesize;
	}

	public void setPoilist(List<POIExt> poilist) {
		this.poilist = poilist;
	}

	public void setSearchPoiList(List<POI> searchPoiList) {
		this.searchPoiList = searchPoiList;
	}
}
