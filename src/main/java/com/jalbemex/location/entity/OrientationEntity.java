/*
 * Keeps the latest orientation readings in one shared instance: put appends a float array and
 * drops the oldest past 30, and get hands back a copy of the list and empties it.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 方向传感器存储数据结构
 *
 */
public class OrientationEntity{
	
	private static OrientationEntity instance; //单例模式
	private static final int maxSize = 30; //最大数量
	private List<float[]> list = new ArrayList<float[]>(); //保存列表

	private OrientationEntity() {
	}
	
	/**
	 * 获取单例对象
	 * @return
	 */
	public static synchronized OrientationEntity getInstance(){
		if (instance == null) {
			instance = new OrientationEntity();
		}
		return instance;
	}
	
	/**
	 * 获取方向数据
	 * @return
	 */
	public List<float[]> get() {
		synchronized (this) {
			List<float[]> newList = new ArrayList<float[]>();
			// Copying before clearing lets callers keep the returned list while new readings go
			// into the emptied one; the arrays themselves are shared.
			newList.addAll(list);
			list.clear();
			return newList;
		}
	}
	
	/**
	 * 记录传感器数据
	 * @param orien
	 */
	public void put(float[] orien){
		synchronized (this) {
			list.add(orien);
			if (list.size() > maxSize) {
				list.remove(0);
			}
		}
	}
	
}
