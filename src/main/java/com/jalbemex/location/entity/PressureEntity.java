/*
 * Keeps the latest pressure readings in one shared instance; put appends and drops the oldest
 * beyond 30, and get returns them in arrival order as a new list while emptying the buffer.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 气压传感器存储数据结构
 *
 */
public class PressureEntity{
	
	private static PressureEntity instance; //单例模式
	private static final int maxSize = 30; //最大数量
	private List<Float> list = new ArrayList<Float>(); //保存列表
	
	private PressureEntity() {
	}

	/**
	 * 获取单例对象
	 * @return
	 */
	public static synchronized PressureEntity getInstance(){
		if (instance == null) {
			instance = new PressureEntity();
		}
		return instance;
	}
	
	/**
	 * 获取气压数据
	 * @return
	 */
	public List<Float> get() {
		synchronized (this) {
			List<Float> newList = new ArrayList<Float>();
			newList.addAll(list);
			list.clear();
			return newList;
		}
	}
	
	/**
	 * 记录传感器数据
	 * @param pressure
	 */
	public void put(float pressure){
		synchronized (this) {
			list.add(pressure);
			if (list.size() > maxSize) {
				// Removing index 0 after the add caps the list at 30, so the 31st reading evicts
				// the first.
				list.remove(0);
			}
		}
	}
	
}
