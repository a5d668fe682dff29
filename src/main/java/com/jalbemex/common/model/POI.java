/*
 * Represents a point of interest on one floor of a building, with a name, category, style, plane
 * coordinates, height above ground and a working distance value. The constructors, fromJson and
 * the x/y setters all store coordinates as absolute values. toString writes JSON with the same
 * keys fromJson reads, so a POI can be turned into text and parsed back. Equality and hashing rest
 * on poiNO, buildId and floor only.
 */
package com.jalbemex.common.model;

import com.jalbemex.core.model.Location;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 * 兴趣点
 * 
 */
public class POI implements Serializable, Cloneable {
	public String name;// 名称
	public String buildId;// 楼宇ID
	public String categroyId;// 分类ID
	public String floor;// 楼层ID
	/**
	 * Public and writable directly; only the constructors and setX/setY apply Math.abs.
	 */
	public float x; // x 坐标
	public float y;// y 坐标
	public int poiNO;// 唯一ID
	public int style; // 类型

	/**
	 * Left out of equals, hashCode and toString.
	 */
	public float distance;//两点之间距离

    /**
     * zTop.兴趣点距离地面的高度
     */
    public float zTop = 0;

	public float getzTop() {
		return zTop;
	}

	public void setzTop(float zTop) {
		this.zTop = zTop;
	}

	public POI() {
		// Without a given number, poiNO is the hash of the current millisecond as text, so POIs
		// made in the same millisecond share it.
		this.poiNO = ("" + System.currentTimeMillis()).hashCode();
	}

	/**
	 * 创建兴趣点
	 * 
	 * @param buildId
	 *            楼宇ID
	 * @param floor
	 *            楼层ID
	 * @param name
	 *            名称
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 */
	public POI(String buildId, String floor, String name, float x, float y) {
        this.name = name;
        this.x = Math.abs(x);
        this.y = Math.abs(y);
        this.buildId = buildId;
        this.floor = floor;
        this.poiNO = ("" + System.currentTimeMillis()).hashCode();
    }

	/**
	 * 创建兴趣点
	 * 
	 * @param buildId
	 *            楼宇ID
	 * @param floor
	 *            楼层ID
	 * @param poiNO
	 *            唯一ID
	 * @param name
	 *            名称
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 */
	public POI(String buildId, String floor, int poiNO, String name, float x, float y) {
        this.name = name;
        this.x = Math.abs(x);
        this.y = Math.abs(y);
        this.buildId = buildId;
        this.floor = floor;
        this.poiNO = poiNO;
        this.style = style;
    }


    /**
	 * 创建兴趣点
	 *
	 * @param buildId
	 *            楼宇ID
	 * @param floor
	 *            楼层ID
	 * @param poiNO
	 *            唯一ID
	 * @param name
	 *            名称
	 * @param x
	 *            X坐标
	 * @param y
	 *            Y坐标
	 * @param style
	 *            poi类型
	 * @param categoryID 兴趣点类型
	 */
	public POI(String buildId, String floor, int poiNO, String name, float x, float y, int style , String categoryID) {
		this.name = name;
		this.x = Math.abs(x);
		this.y = Math.abs(y);
		this.buildId = buildId;
		this.categroyId = categoryID;
		this.floor = floor;
		this.poiNO = poiNO;
		this.style = style;
	}

	public static POI fromJson(String json) {
        // The fallback number is computed before parsing and used only when the JSON has no poiNO
        // key.
        int hashCode = ("" + System.currentTimeMillis()).hashCode();


        try {

            // 解析Json格式
            JSONObject dataJson = new JSONObject(json);

            // name, buildId, floor, x and y are required; when absent, categroyId defaults to an
            // empty string, style to 0 and zTop to 0. A failure prints the stack trace and returns
            // null.
            String name = dataJson.getString("name");
            String buildId = dataJson.getString("buildId");
            String floor = dataJson.getString("floor");

            float x = (float) dataJson.getDouble("x");
            float y = (float) dataJson.getDouble("y");

            int poiNO = dataJson.has("poiNO") ? dataJson.getInt("poiNO") : hashCode;
            String categroyId = dataJson.has("categroyId") ? dataJson
                    .getString("categroyId") : "";
            int style = dataJson.has("style") ? dataJson
                    .getInt("style") : 0;

            float zTop = dataJson.has("zTop") ? (float) dataJson.getDouble("zTop") : 0;


            // The constructor makes x and y absolute, so {"x":-2.5} parses to x 2.5.
            POI tempPOI = new POI(buildId, floor, poiNO, name, x, y, style , categroyId);
            tempPOI.setzTop(zTop);
            return tempPOI;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public POI clone() throws CloneNotSupportedException {
        // Object.clone copies every field one for one, which works because POI implements
        // Cloneable.
        return (POI) super.clone();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof POI))
            return false;

        POI poi = (POI) o;

        // buildId and floor must be non-null here and in hashCode, since both call methods on
        // them. Because of instanceof, a POI and a subclass such as Store compare equal when these
        // fields match.
        if (poiNO != poi.poiNO)
            return false;
        if (!buildId.equals(poi.buildId))
            return false;
        return floor.equals(poi.floor);

    }

	public String getBuildId() {
		return buildId;
	}

	public String getCategroyId() {
		return categroyId;
	}

	public float getDistance() {
		return distance;
	}

	public String getFloor() {
		return floor;
	}

	public Location getLocation() {
		// Builds a new Location on each call from the current x, y, floor and buildId.
		return new Location(x, y, floor, buildId);
	}

	public String getName() {
		return name;
	}

	public int getPoiNO() {
		return poiNO;
	}

	public int getStyle() {
		return style;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	@Override
	public int hashCode() {
		// Combines the same three fields as equals, so equal POIs hash alike.
		int result = buildId.hashCode();
		result = 31 * result + floor.hashCode();
		result = 31 * result + poiNO;
		return result;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void setCategroyId(String categroyId) {
		this.categroyId = categroyId;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPoiNO(int poiNO) {
		this.poiNO = poiNO;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public void setX(float x) {
		// Negative input is stored as positive; for example, setX(-7) stores 7.0.
		this.x = Math.abs(x);
	}

	public void setY(float y) {
		this.y = Math.abs(y);
	}

    @Override
    public String toString() {
        // Uses the same keys that fromJson reads; the texts are quoted and escaped as JSON strings.
        return "{"
                + "  \"name\":" + JSONObject.quote(String.valueOf(name)) + ", \"x\":" + x + ", \"y\":" + y
                + ", \"buildId\":" + JSONObject.quote(String.valueOf(buildId)) + ", \"categroyId\":"
                + JSONObject.quote(String.valueOf(categroyId))
                + ", \"floor\":" + JSONObject.quote(String.valueOf(floor)) + ", \"poiNO\":" + poiNO + ", \"style\":" + style
                + ", \"zTop\":" + zTop
                + "}";
    }
}
