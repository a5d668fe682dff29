/*
 * Buffers three-axis magnetic field samples as text in one shared instance: put formats and
 * appends a sample, trimming the oldest past 100, and get joins and clears them and records the
 * drain time.
 */
package com.jalbemex.location.entity;

import com.jalbemex.location.utils.UtilLoc;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 地磁传感器存储数据结构
 *
 */
public class MagneticFieldEntity{
	
	private static MagneticFieldEntity instance; //单例模式
	private DecimalFormat format = new DecimalFormat("###.##"); //保留两位小数存储

	private static final int maxSize = 100; //最大数量
	private List<String> values = new ArrayList<String>();
	/**
	 * Holds the UtilLoc.getUtcTime value from the latest get, not a sample time; it is 0 before
	 * any get.
	 */
	public long time; //时间

	private MagneticFieldEntity() {}
	
	/**
	 * 获取单例对象
	 * @return
	 */
	public static synchronized MagneticFieldEntity getInstance(){
		if (instance == null) {
			instance = new MagneticFieldEntity();
		}
		return instance;
	}
		
	/**
	 * 获取地磁数据，使用#分割
	 */
	public String get() {
		synchronized (this) {
			String data = "";
			Iterator<String> iterator = values.iterator();
			while (iterator.hasNext()) { //字符串连接
				String string = iterator.next();
				// A buffer holding one sample "12.5$-3$40.1" yields "#12.5$-3$40.1"; an empty
				// buffer yields "".
				data += "#" + string;
			}
			values.clear();
			this.time = UtilLoc.getUtcTime(); //更新时间戳
			return data;
		}
	}
	
	/**
	 * 记录传感器数据
	 * @param values
	 */
	public void put(float[] values){
		synchronized (this) {
			// Requires three or more array elements; trailing zeros are dropped, so 40.0 prints as
			// "40".
			String string = this.format.format(values[0]) + "$" + this.format.format(values[1]) + "$" + this.format.format(values[2]);
			this.values.add(string);//添加数据
			if (this.values.size() > maxSize) {
				// Caps the buffer at 100 entries by discarding the earliest one.
				this.values.remove(0);
			}
		}
	}
	
}
