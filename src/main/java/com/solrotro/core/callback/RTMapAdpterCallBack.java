/*
 * Forwards map callbacks to an RTMapView, either to the view itself or to its mFontCreator, and
 * returns whatever the view gives back. The constructor first gets a native handle from init() and
 * then stores the view. Every forwarding method dereferences mMapView, so the view must be set
 * before any of them is called.
 */
package com.solrotro.core.callback;

import com.solrotro.core.RTMapView;
import com.solrotro.core.define.RTMapModel;
import com.solrotro.core.define.RTMapState;

public class RTMapAdpterCallBack
{
	public RTMapView mMapView=null;
	private long instance=0;
	
	public RTMapAdpterCallBack(RTMapView v)
	{
		instance=init();
		mMapView=v;
	}
	
	public long getInstance(){return instance;}
	public long getMapInstance() 
	{
		return mMapView.getMapInstance();
	}
	
	public byte[] getTextMouldPixels(String text, float maxWidth)
	{
		return mMapView.mFontCreator.getTextMouldPixels(text, maxWidth); 
	}
	
	public int[] getTextPixelLength(String text, float maxWidth)
	{
		return mMapView.mFontCreator.getTextPixelLength(text,maxWidth ); 
	}
	
	
	/**
	 * Implemented in native code; its result is kept as the handle that getInstance() returns.
	 */
	public native long init();
	
	public void requestMapRender() {
		mMapView.requestMapRender();
	}
	
	public byte[] loadMapResource(String filename, int filename_size, boolean isLoadFromSDCard){
		return mMapView.loadResByName(filename, filename_size, isLoadFromSDCard);
	}
	
	public void onMapLoading(float progress)
	{
		mMapView.onMapLoading(progress);
	}
	
	public void onBeforeRender(RTMapState state)
	{
		mMapView.onBeforeRender(state);
	}
	
	public void onAfterRender(RTMapState state)
	{
		mMapView.onAfterRender(state);
	}
	
	public void onPickup(RTMapModel model)
	{
		mMapView.onPickup(model);
	}
	
	
}
