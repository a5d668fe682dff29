/*
 * Accumulates beacon readings per MAC in one shared instance: put sums RSSI and counts repeats for
 * a MAC, and get turns the sums into averages and empties the map.
 */
package com.jalbemex.location.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class BeaconEntity {
	
	private static BeaconEntity instance;
	private LinkedHashMap<String, BeaconInfo> beacons = new LinkedHashMap<String, BeaconInfo>();
	
	private BeaconEntity() {
	}
	
	public static synchronized BeaconEntity getInstance(){
		if (instance == null) {
			instance = new BeaconEntity();
		}
		return instance;
	}
	
	public synchronized void clearBeacon() {
		beacons.clear();
	}
	
	/**
	 * Each kept entry's rssi is divided in place by its count, so a sum of -150 with count 2
	 * yields -75; entries with count 0 are left out, and the map is cleared afterwards.
	 */
	public synchronized List<BeaconInfo> get() {
		List<BeaconInfo> beaconList = new ArrayList<BeaconInfo>();
		for (String mac : beacons.keySet()) {
			BeaconInfo beacon = beacons.get(mac);
			if (beacon.count != 0) {
				beacon.rssi /= beacon.count;
				beaconList.add(beacon);
			}
		}
		beacons.clear();
		return beaconList;
	}
	
	public synchronized void put(BeaconInfo info) {
		String mac = info.mac;
		int rssi = info.rssi;
		if (beacons.containsKey(mac)) {
			beacons.get(mac).rssi += rssi;
			beacons.get(mac).count++;
		} else {
			// The first reading stores the caller's object itself, so later readings for that MAC
			// add into it.
			beacons.put(mac, info);
		}
	}
	
}
