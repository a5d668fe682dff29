/*
 * A generic single-method callback that delivers one fetched value of type T.
 */
package com.jalbemex.frm.nmap.ifs;

public interface OnInfoFetchedCallBack<T> {

	/**
	 * @param info what the server sent, or null when the request failed
	 */
	void onInfoFetch(T info);
}
