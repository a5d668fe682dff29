/*
 * Pairs a POI number and name with a color. setColor copies the four channels out of an
 * RTMapColor, and getA, getR, getG and getB read them back one at a time; every channel is 0 until
 * setColor runs.
 */
package com.solrotro.core.define;

public class RTMapPoiColor
{
	private float alpha;							// 0.0~255.0
	private float red;								// 0.0~255.0
	private float green;							// 0.0~255.0
	private float blue;								// 0.0~255.0
	
	private int poiNO;
	private String poiName;
	
	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public void setPoiNO(int poiNO) {
		this.poiNO = poiNO;
	}
	
	public float getA()
	{
		return alpha;
	}
	
	public float getR()
	{
		return red;
	}
	
	public float getG()
	{
		return green;
	}
	
	public float getB()
	{
		return blue;
	}
	
	public int getPoiNO() {
		return poiNO;
	}

	public String getPoiName() {
		return poiName;
	}

	/**
	 * Copies the channel values rather than keeping rtColor, so later changes to rtColor do not
	 * show here.
	 */
	public void setColor(RTMapColor rtColor)
	{
		alpha = rtColor.a;
		red = rtColor.r;
		green = rtColor.g;
		blue = rtColor.b;
	}
}
