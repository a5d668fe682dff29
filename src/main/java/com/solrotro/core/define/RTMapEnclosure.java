package com.solrotro.core.define;

/**
 * Filled shape that is either a circle or a polygon; type says which fields apply, and the others
 * keep their defaults.
 */
public class RTMapEnclosure extends RTOverlayInner{
	
	public static final int CIRCLE_ENCLOSURE = 0;		//圆
	public static final int POLYGON_ENCLOSURE = 1;		//多边形
	
	private RTMapPointF coords[] = null;				//多边形坐标点
	/**
	 * The default fill and border are opaque red on a 0 to 255 channel scale.
	 */
	private RTMapColor color = 	new RTMapColor(255f,0f,0f,255f);//填充色
	private RTMapColor borderColor = new RTMapColor(255f,0f,0f,255f);//边线颜色
	private float borderWidth = 2f;						//边线宽度
	private RTMapPointF center = new RTMapPointF();		//圆心
	private float radius = 0;							//半径
	private int type = POLYGON_ENCLOSURE;				//多边形、圆
	
	/**
	 * 构造圆
	 * @param center 圆心
	 * @param radius 半径
	 * @param color 填充色
	 * @param border_color 边线颜色
	 * @param border_width 边线宽度
	 */
	public RTMapEnclosure(RTMapPointF center, float radius, RTMapColor color, RTMapColor border_color, float border_width)
	{
		// For a circle coords stays null, so readers must check type before using getCoords.
		this.type = CIRCLE_ENCLOSURE;
		this.coords = null;
		this.center = center;
		this.radius = radius;
		this.color = new RTMapColor(color);
		this.borderColor = new RTMapColor(border_color);
		this.borderWidth = border_width;
	}
	
	/**
	 * 构造多边形
	 * @param coords 多边形坐标点
	 * @param color 填充色
	 * @param border_color 边线颜色
	 * @param border_width 边线宽度
	 */
	public RTMapEnclosure(RTMapPointF coords[], RTMapColor color, RTMapColor border_color, float border_width)
	{
		this.type = POLYGON_ENCLOSURE;
		// The array is kept by reference, so later edits by the caller change this shape.
		this.coords = coords;
		this.color = new RTMapColor(color);
		this.borderColor = new RTMapColor(border_color);
		this.borderWidth = border_width;
	}
	
	public RTMapColor getBorderColor() {
		return borderColor;
	}
	public float getBorderWidth() {
		return borderWidth;
	}
	public RTMapPointF getCenter() {
		return center;
	}
	public RTMapColor getColor() {
		return color;
	}
	public RTMapPointF[] getCoords() {
		return coords;
	}
	
	public float getRadius() {
		return radius;
	}
	public int getType() {
		return type;
	}
	public void setBorderColor(RTMapColor borderColor) {
		this.borderColor = borderColor;
	}
	public void setColor(RTMapColor color) {
		this.color = color;
	}

}
