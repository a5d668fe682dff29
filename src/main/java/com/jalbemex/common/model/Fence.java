/*
 * Describes an electronic fence on one building floor as a list of Location points plus a radius:
 * one point with a radius is a circle, two points a line, and three or more a polygon. getType
 * reports which shape the point count gives. isInFence tests a coordinate against that shape,
 * using a distance for a single point and an Android Path turned into a Region otherwise. Identity
 * for equals and hashCode rests on id, buildid and floor alone; title, content, link and times are
 * just carried along.
 */
package com.jalbemex.common.model;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;

import com.jalbemex.core.model.Location;
import com.jalbemex.core.utils.RMathUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 电子围栏
 *
 */
public class Fence implements Serializable {

    public static final int TYPE_FENCE_CIRCLE = 1;//圆形

    public static final int TYPE_FENCE_POLYGON = 2;//多边形

    public static final int TYPE_FENCE_LINE = 3;//直线

    /**
     * 电子围栏ID
     */
    private int id;
    /**
     * 楼宇ID
     */
    private String buildid;
    /**
     * 楼层ID
     */
    private String floor;
    /**
     * 点集合
     */
    private List<Location> points;
    /**
     * 半径
     */
    private float radius;

    private String title;
    private String content;
    private String linkUrl;
    /**
     * Defaults to "1"; only the eleven-argument constructor or setEnable replaces it.
     */
    private String enable = "1";
    private String createTime;
    private String validityTime;

    public Fence() {
    }

    public Fence(int id, String buildid, String floor, float radius, List<Location> points) {
        this.id = id;
        this.buildid = buildid;
        this.floor = floor;
        this.radius = radius;
        this.points = points;
    }

    /**
     * 创建圆形电子围栏
     *
     * @param buildid 楼宇ID
     * @param floor    楼层ID
     * @param radius   半径
     * @param location 圆心坐标
     */
    public Fence(String buildid, String floor, float radius, Location location) {
        // The id is the hash of the current millisecond as a string, so fences made in the same
        // millisecond get the same id.
        this.id = ("" + System.currentTimeMillis()).hashCode();
        this.buildid = buildid;
        this.floor = floor;
        this.radius = radius;
        points = new ArrayList<Location>();
        points.add(location);
    }

    public Fence(int id, String buildid, String floor, float radius, List<Location> locationArrayList, String title) {
        this.id = id;
        this.buildid = buildid;
        this.floor = floor;
        this.radius = radius;
        this.points = locationArrayList;
        this.title = title;
    }

    public Fence(int id, String buildid, String floor, float radius, List<Location> locationArrayList, String title, String content, String linkUrl, String enable, String createTime, String validityTime) {
        this.id = id;
        this.buildid = buildid;
        this.floor = floor;
        this.radius = radius;
        this.points = locationArrayList;
        this.title = title;
        this.content = content;
        this.linkUrl = linkUrl;
        this.enable = enable;
        this.createTime = createTime;
        this.validityTime = validityTime;

    }


    /**
     * 创建多边形电子围栏
     *
     * @param buildid 楼宇ID
     * @param floor    楼层ID
     * @param points   点集合
     */
    public Fence(String buildid, String floor, List<Location> points) {
        this.id = ("" + System.currentTimeMillis()).hashCode();
        this.buildid = buildid;
        this.floor = floor;
        // A zero radius plays no part in polygon tests; if the list holds a single point,
        // isInFence treats it as a circle of radius zero.
        this.radius = 0;
        this.points = points;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Fence))
            return false;

        Fence fence = (Fence) o;

        // Points, radius and the text fields are not compared, so fences with the same id,
        // building and floor are equal even if their shapes differ.
        if (id != fence.id)
            return false;
        if (buildid != null ? !buildid.equals(fence.buildid)
                : fence.buildid != null)
            return false;
        return floor != null ? floor.equals(fence.floor) : fence.floor == null;

    }

    public String getBuildid() {
        return buildid;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEnable() {
        return enable;
    }

    public String getFloor() {
        return floor;
    }

    public int getId() {
        return id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public List<Location> getPoints() {
        return points;
    }

    public float getRadius() {
        return radius;
    }

    public String getTitle() {
        return title;
    }

    /**
     * 获取围栏类型
     *
     * @return TYPE_FENCE_CIRCLE(圆形)，TYPE_FENCE_POLYGON(多边形)，TYPE_FENCE_LINE(直线)
     */
    public int getType() {
        // Decided by point count alone: 5 points give TYPE_FENCE_POLYGON, 2 give TYPE_FENCE_LINE,
        // and 1 or an empty list give TYPE_FENCE_CIRCLE.
        if (points.size() > 2) {
            return TYPE_FENCE_POLYGON;
        } else if (points.size() == 2) {
            return TYPE_FENCE_LINE;
        } else {
            return TYPE_FENCE_CIRCLE;
        }
    }

    public String getValidityTime() {
        return validityTime;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal fences hash alike.
        int result = id;
        result = 31 * result + (buildid != null ? buildid.hashCode() : 0);
        result = 31 * result + (floor != null ? floor.hashCode() : 0);
        return result;
    }

    public boolean isInFence(float x, float y) {

        // A null or empty point list contains nothing.
        if (points == null || points.isEmpty()) {
            return false;
        }

        if (points.size() == 1) {
            Location l = points.get(0);
            // The query point is compared as (|x|, |y|) and the radius as its absolute value. A
            // distance equal to the radius counts as inside; for example, distance 5 with radius
            // -5 gives true.
            double d = RMathUtils.distance(l.getX(), l.getY(), Math.abs(x),
                    Math.abs(y));
            return !(d > Math.abs(radius));
        } else {
            // Points are joined in list order, with moveTo first and then lineTo. close adds the
            // edge back to the first point, so the list order must trace the outline.
            Path p = new Path();

            for (int index = 0; index < points.size(); index++) {
                Location l = points.get(index);
                if (p.isEmpty()) {
                    p.moveTo(l.getX(), l.getY());
                } else {
                    p.lineTo(l.getX(), l.getY());
                }
            }
            p.close();
            RectF r = new RectF();

            // The path's bounds, cast to whole numbers, become the clip Region that setPath needs,
            // and the resulting region is the inside of the path within that rectangle.
            p.computeBounds(r, true);
            Region region = new Region();
            region.setPath(p, new Region((int) r.left, (int) r.top,
                    (int) r.right, (int) r.bottom));

            // Query coordinates are made absolute and rounded to integers; for example, (-3.6,
            // 2.4) is tested as (4, 2).
            if (region.contains(Math.round(Math.abs(x)), Math.round(Math.abs(y)))) {
                return true;
            }
        }
        return false;
    }

    public void setBuildid(String buildid) {
        this.buildid = buildid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setPoints(List<Location> points) {
        this.points = points;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValidityTime(String validityTime) {
        this.validityTime = validityTime;
    }
}
