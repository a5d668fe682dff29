/*
 * A paged search reply that holds plain POIs. The list setter takes only an ArrayList, while the
 * getter returns it as a List; the page size, index and count are kept beside it.
 */
package com.jalbemex.core.model;

import com.jalbemex.common.model.POI;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of POIs found by a search.
 */
public class RMPOIs extends RMResult {

	private int pagesize;

	private int pageindex;

	private int pagecount;

	private List<POI> poilist;

	public List<POI> getPoilist() {
		return poilist;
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

	public void setPoilist(ArrayList<POI> poilist) {
		this.poilist = poilist;
	}
}
