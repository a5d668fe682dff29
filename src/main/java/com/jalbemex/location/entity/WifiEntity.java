/*
 * Collects Wi-Fi scan results per access point in one shared instance: put normalizes each BSSID
 * and sums signal levels per key, and get converts the sums to averages and empties the map, so
 * each get reports one averaging window.
 */
package com.jalbemex.location.entity;

import android.net.wifi.ScanResult;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 无线网络实体类
 *
 */
public class WifiEntity{
	
	private static WifiEntity instance; //单例首先定义一个私有静态成员
	private LinkedHashMap<String, MacRssEntity> apMap = new LinkedHashMap<String, MacRssEntity>(); //保存对象列表
	
	private WifiEntity() {
	}
	
	/**
	 * 获取单例对象，并初始化相应的变量
	 */
	public static synchronized WifiEntity getInstance(){
		if (instance == null) {
			instance = new WifiEntity();
		}
		return instance;
	}
	
	/**
	 * 清空map所有数据
	 */
	public synchronized void clearAp() {
		apMap.clear();
	}

	/**
	 * 获取列表
	 */
	public List<MacRssEntity> get() {
		synchronized (this) { //这里同步
			List<MacRssEntity> aps = new ArrayList<MacRssEntity>();
			// An empty map returns a new empty list at once.
			if (apMap.size() == 0) {
				return aps;
			}
			for (String mac : apMap.keySet()) { //遍历
				MacRssEntity mrf = apMap.get(mac);
				if (mrf != null) {
					if (mrf.count != 0) {
						// Integer division of the summed level, e.g. -60 and -70 with count 2 give
						// -65; count is reset to 1 so the returned entry reads as one averaged
						// sample.
						mrf.rss = mrf.rss / mrf.count; //均值滤波
						mrf.count = 1;
						aps.add(mrf); //添加数据
					}
				}
			}
			apMap.clear();
			return aps;
		}
	}
	
	/**
	 * 记录扫描结果
	 * @param sList
	 */
	public void put(List<ScanResult> sList){
		synchronized (this) {
			if (sList != null) {
				for (ScanResult sr : sList){
					// Colons are removed and letters uppercased, so lowercase and uppercase forms
					// of one BSSID share a key.
					String bssid = sr.BSSID.replace(":", "").toUpperCase(Locale.getDefault()); //转大写
					int rssi = sr.level;
					Type type = Type.channel_24; //默认值
					// ScanResult.frequency is in MHz; above 3000 is tagged channel_5, anything
					// else keeps channel_24.
					if (sr.frequency > 3000) {
						type = Type.channel_5;
					}
					if (apMap.containsKey(bssid)) { //已经记录
						// A repeated BSSID keeps its first type and adds to its running sum and
						// count.
						apMap.get(bssid).rss += rssi;
						apMap.get(bssid).count ++;
					} else {
						apMap.put(bssid, new MacRssEntity(bssid, rssi, type));
					}
				}
			}
		}
	}
}
