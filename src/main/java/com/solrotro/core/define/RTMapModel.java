/*
 * Holds a map model's name, floor, category, POI id, style, wall height, outline points, center
 * and intersection point. The constructor and setters store references as given, and the getters
 * return them unchanged. The static inPolygon tests whether a point lies inside a model's outline
 * by counting edge crossings.
 */
package com.solrotro.core.define;

public class RTMapModel extends RTOverlayInner{
	
	public String mName = "";		//名称
	public String mFloor = "";		//楼层
	public String mCategory = "";	//类别
	
	public int mPoiID = 0;				//POI ID
	
	public int mStyle = 0;				//模型样式
	
	public float mWallHeight = 0.0f;	//高度
	
	public RTMapPointF mCoords[] = null;	//点
	
	public RTMapPointF mCenter = null;		//中心点
	
	public RTMapPointF mInterSection = null;		// 常规交点
	
	public String getName() {
		return mName;
	}

	public String getFloor() {
		return mFloor;
	}

	public String getCategory() {
		return mCategory;
	}

	public int getPoiID() {
		return mPoiID;
	}

	public int getStyle() {
		return mStyle;
	}

	public float getWallHeight() {
		return mWallHeight;
	}

	public RTMapPointF[] getCoords() {
		return mCoords;
	}

	public RTMapPointF getCenter() {
		return mCenter;
	}

	public RTMapPointF getInterSection() {
		return mInterSection;
	}
	
	public void setCoords(RTMapPointF coords[])
	{
		mCoords = coords;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setFloor(String floor) {
		mFloor = floor;
	}

	public void setCategory(String category) {
		mCategory = category;
	}

	public void setPoiID(int poiID) {
		mPoiID = poiID;
	}

	public void setStyle(int style) {
		mStyle = style;
	}

	public void setWallHeight(float wallHeight) {
		mWallHeight = wallHeight;
	}
	
	public void setCenter(RTMapPointF point) {
		mCenter = point;
	}
	
	public void setInterSection(RTMapPointF point) {
		mInterSection = point;
	}
	
	public RTMapModel(String name, String floor, String category,
					  int poiID, int style, float wallHeight, RTMapPointF coords[],
					  RTMapPointF center, RTMapPointF interSection)
	{
		mName = name;
		mPoiID = poiID;
		mFloor = floor;
		mCategory = category;
		mStyle = style;
		mWallHeight = wallHeight;
		mCoords = coords;
		mCenter = center;
		mInterSection = interSection;
	}
	
	//判断某点是否在多边形内部（射线法，统计交点个数的奇偶）
	public static synchronized boolean inPolygon(RTMapModel vertexs, float x, float y)  
	{  
	    // A null outline throws NullPointerException here. An empty outline skips the loop, so the
	    // result is false.
	    int nvert = vertexs.getCoords().length;  
	    int crossings = 0;  
	              
	    for(int i = 0; i < nvert; i++)   
	    {    
	        RTMapPointF start = vertexs.getCoords()[i];  
	        // The modulo pairs the last vertex with the first, which closes the polygon.
	        RTMapPointF end = vertexs.getCoords()[(i + 1) % nvert];  
	        // Horizontal edges are skipped, which also avoids dividing by zero below. The
	        // half-open range [min, max) counts a vertex shared by two edges only once.
	        if( start.y == end.y || y < Math.min(start.y, end.y) || y >= Math.max(start.y, end.y) )  
	        {  
	            continue;  
	        }  
	        double dy = y - start.y;  
	        // This finds the edge's x at height y by linear interpolation. For example, the edge
	        // (0,0)-(4,4) at y=2 gives dy=2 and crossX=2*4/4+0=2.
	        double crossX = dy * (end.x - start.x) / (end.y - start.y) + start.x;  
	        // Only crossings strictly to the right of the point count, so this casts a ray toward
	        // +x.
	        if( crossX > x )  
	        {  
	            crossings++;    
	        }  
	    }  
	    // An odd count means inside. For the square (0,0),(4,0),(4,4),(0,4) and the point (2,2),
	    // only the edge at x=4 lies to the right, so the count is 1 and the result is true.
	    return crossings % 2 == 1;  
	}

}
