/*
 * A mutable holder for one ranged beacon, filled through setters and read back as an id string and
 * a field map.
 */
package com.beacon.sdk.model;

import java.util.HashMap;

/**
 * An iBeacon seen by a scan: BeaconScanner fills it from each ranged beacon, and BeaconHelper
 * forwards it by its id (uuid:major:minor) with its fields as data.
 */
public class IBeacon {
    private String uuid;
    private int major;
    private int minor;
    private int rssi;
    private int txPower;
    private double distance;
    private String bluetoothAddress;

    public String getId() {
        // E.g. uuid U, major 1 and minor 2 give U:1:2; an unset uuid shows as null and unset
        // numbers as 0.
        return uuid + ":" + major + ":" + minor;
    }

    public HashMap<String, Object> getData() {
        // Builds a fresh map on every call, with the ints boxed as Integer and distance as Double;
        // later setter calls don't change maps already returned.
        HashMap<String, Object> data = new HashMap<>();
        data.put("uuid", uuid);
        data.put("major", major);
        data.put("minor", minor);
        data.put("rssi", rssi);
        data.put("txPower", txPower);
        data.put("distance", distance);
        data.put("bluetoothAddress", bluetoothAddress);
        return data;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setMajor(int major) {
        this.major = major;
    }

    public void setMinor(int minor) {
        this.minor = minor;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setBluetoothAddress(String bluetoothAddress) {
        this.bluetoothAddress = bluetoothAddress;
    }
}
