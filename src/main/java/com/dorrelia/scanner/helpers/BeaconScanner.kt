package com.dorrelia.scanner.helpers

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import app.resources.beacon.model.IBeacon
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Region
import org.altbeacon.beacon.d_2
import org.altbeacon.beacon.j_2
import org.altbeacon.beacon.k

class BeaconScanner(private val context: Context):
        d_2, k, j_2 {

    private var beaconManager: BeaconManager = BeaconManager.getInstanceForApplication(context)
    /**
     * Keyed by region identifier. Registering the same identifier again replaces the earlier
     * listener, and events for a region with no listener are dropped.
     */
    private val callbacks = HashMap<String,BeaconListener>()

    interface BeaconListener {
        fun onBeaconsScanned(beacons: ArrayList<IBeacon>)
        fun onRegionChanged(region: Region?)
    }

    init {
        // Register the iBeacon layout so those advertisements are parsed
        val beaconParser = beaconManager.getBeaconParsers()
        val iBeaconParser = BeaconParser()
        // Bytes 2-3 must equal 0215; the first id is bytes 4-19 (16 bytes), the next two ids are 2
        // bytes each, and the power byte is 24.
        iBeaconParser.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
        beaconParser.add(iBeaconParser)
        // The casts pick the overload, since this class implements all three interfaces.
        beaconManager.a(this as d_2)
        beaconManager.a(this as j_2)
        beaconManager.a(this as k)
    }

    override fun b(region: Region?) {
        // Both region callbacks reach onRegionChanged, so the listener cannot tell them apart.
        callbacks[region?.b()]?.onRegionChanged(region)
    }

    override fun a(region: Region?) {
        callbacks[region?.b()]?.onRegionChanged(region)
    }

    override fun a(state: Int, region: Region?) {
        println("teee hee")
    }

    fun startRanging(identifier: String) {
        // Null ids make the region match every beacon of a registered layout.
        beaconManager.b(Region(identifier, null, null, null))

        if (identifier == "background") {
            beaconManager.a(10000)
            beaconManager.b(5000)
        }
    }

    fun stopRanging(identifier: String) {
            beaconManager.c(Region(identifier, null, null, null))
            if (identifier == "background") {
                beaconManager.a(10000)
                beaconManager.b(5000)
            }
    }

    fun startMonitoring(identifier: String) {
            beaconManager.d(Region(identifier, null, null, null))
    }

    fun stopMonitoring(identifier: String) {
            beaconManager.e(Region(identifier, null, null, null))
    }


    fun registerCallback(identifier: String, onBeaconScanned: BeaconListener) {
        callbacks[identifier] = onBeaconScanned
    }

    override fun a(beacons: MutableCollection<Beacon>?, region: Region?) {
        val array = ArrayList<IBeacon>()
        // A null collection throws NullPointerException here.
        for (beacon in beacons!!) {
            val iBeacon = IBeacon()
            iBeacon.setRssi(beacon.k())
            iBeacon.setDistance(beacon.c())
            iBeacon.setBluetoothAddress(beacon.getBluetoothAddress())
            iBeacon.setTxPower(beacon.m())
            iBeacon.setMajor(beacon.i().e())
            iBeacon.setMinor(beacon.j().e())
            iBeacon.setUuid(beacon.getId1().toString().toUpperCase())
            array.add(iBeacon)
        }
        callbacks[region?.b()]?.onBeaconsScanned(array)
    }


    override fun a() {
        beaconManager.a(this as k)
    }

    override fun b(): Context {
        return context
    }

    override fun a(intent: Intent?, connection: ServiceConnection?, flags: Int): Boolean {
        return true
    }

}
