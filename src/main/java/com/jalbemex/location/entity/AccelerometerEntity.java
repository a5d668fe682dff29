/*
 * Buffers three-axis accelerometer samples as text in one shared instance: put formats a sample
 * and drops the oldest beyond 100, and get drains every buffered sample into a single string.
 */
package com.jalbemex.location.entity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccelerometerEntity{
	
	private static AccelerometerEntity instance;
	private DecimalFormat format = new DecimalFormat("###.##");
	private static final int maxSize = 100;
	private List<String> values = new ArrayList<String>();
	
	private AccelerometerEntity() {}
	
	public static synchronized AccelerometerEntity getInstance(){
		if (instance == null) {
			instance = new AccelerometerEntity();
		}
		return instance;
	}
		
	/**
	 * Each sample gets a leading #, so two samples give "#1.2$0$9.81#1.3$0$9.8" and an empty
	 * buffer gives ""; clearing afterwards means each sample is returned once.
	 */
	public String get() {
		synchronized (this) {
			String data = "";
			Iterator<String> iterator = values.iterator();
			while (iterator.hasNext()) {
				String string = iterator.next();
				data += "#" + string;
			}
			values.clear();
			return data;
		}
	}
	
	public void put(float[] values){
		synchronized (this) {
			// Needs at least three values; "###.##" keeps up to two decimals, so 9.806 prints as
			// "9.81".
			String string = this.format.format(values[0]) + "$" + this.format.format(values[1]) + "$" + this.format.format(values[2]);
			this.values.add(string);
			if (this.values.size() > maxSize) {
				this.values.remove(0);
			}
		}
	}
	
}
