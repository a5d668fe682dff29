/*
 * A server reply that carries a list of categories beside the status inherited from RMResult.
 */
package com.jalbemex.core.model;

import java.util.List;

public class RMCateList extends RMResult {

	private List<CateInfo> catelist;

	public List<CateInfo> getCatelist() {
		return catelist;
	}

	public void setCatelist(List<CateInfo> catelist) {
		this.catelist = catelist;
	}
}
