/*
 * Serializable value object for an indoor position result: a building and floor with x and y
 * coordinates, plus a result code, message and interface name. Getters and setters store values
 * with no checks, and toString lists every field.
 */
package com.jalbemex.location.entity;

import java.io.Serializable;

/**
 * 室内用户坐标
 *
 */
public class RMLocationConstraint implements Serializable {

	/**
	 * Serialization compares this id, so changing it makes earlier serialized forms unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays -1 until setError_code is called, so -1 means no code has been set.
	 */
	private int error_code = -1; //返回码，默认-1

	private String error_msg; //异常信息
	
	private String interfaceName; //调用的接口名称
	
	private String buildid; //建筑id
	
	private String buildName; //建筑名称
	
	private String floor; //楼层名
	
	private String floorDesc; //楼层描述
	
	/**
	 * Both coordinates default to 0 until set.
	 */
	private float x; //x坐标
	
	private float y; //y坐标
	
	public String getBuildName() {
		return buildName;
	}

	public String getBuildid() {
		return buildid;
	}

	public int getError_code() {
		return error_code;
	}

	public String getError_msg() {
		return error_msg;
	}

	public String getFloor() {
		return floor;
	}

	public String getFloorDesc() {
		return floorDesc;
	}

	public String getInterfaceName() {
		return interfaceName;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setBuildName(String buildName) {
		this.buildName = buildName;
	}

	public void setBuildid(String buildid) {
		this.buildid = buildid;
	}

	public void setError_code(int error_code) {
		this.error_code = error_code;
	}

	public void setError_msg(String error_msg) {
		this.error_msg = error_msg;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public void setFloorDesc(String floorDesc) {
		this.floorDesc = floorDesc;
	}

	public void setInterfaceName(String interfaceName) {
		this.interfaceName = interfaceName;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	@Override
	public String toString() {
		// Strings are quoted and unset ones print as 'null', e.g. floor='null'.
		return "RMLocationConstraint{" +
				"error_code=" + error_code +
				", error_msg='" + error_msg + '\'' +
				", interfaceName='" + interfaceName + '\'' +
				", buildid='" + buildid + '\'' +
				", buildName='" + buildName + '\'' +
				", floor='" + floor + '\'' +
				", floorDesc='" + floorDesc + '\'' +
				", x=" + x +
				", y=" + y +
				'}';
	}
}
