/*
 * Wraps the AltBeacon BeaconManager so callers range and monitor beacon regions by a string
 * identifier and get results through listeners. The constructor registers an iBeacon parser, binds
 * this object as consumer and attaches it as range and monitor notifier. Each start or stop call
 * builds a Region from the identifier with no id filters. Notifier callbacks find the listener
 * whose key equals the region's unique id.
 */
package com.dorrelia.scanner.helpers

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import com.beacon.sdk.model.IBeacon
import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconConsumer
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.RangeNotifier
import org.altbeacon.beacon.Region

class BeaconScanner(private val context: Context):
        BeaconConsumer, MonitorNotifier, RangeNotifier {

    private var beaconManager: BeaconManager = BeaconManager.getInstanceForApplication(context)
    /**
     * Keyed by region unique id; events for a region with no registered listener are silently
     * dropped by the safe-call lookups.
     */
    private val callbacks = HashMap<String,BeaconListener>()

    interface BeaconListener {
        fun onBeaconsScanned(beacons: ArrayList<IBeacon>)
        fun onRegionChanged(region: Region?)
    }

    init {
        // Register the iBeacon layout so those advertisements are parsed
        val beaconParsers = beaconManager.getBeaconParsers()
        val iBeaconParser = BeaconParser()
        iBeaconParser.setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24")
        beaconParsers.add(iBeaconParser)
        // Scan through the BeaconService that bind() binds (bindService below), not scheduled jobs.
        if (!beaconManager.isAnyConsumerBound) beaconManager.setEnableScheduledScanJobs(false)
        beaconManager.bind(this)
        beaconManager.addRangeNotifier(this)
        beaconManager.addMonitorNotifier(this)
    }

    override fun didExitRegion(region: Region?) {
        callbacks[region?.getUniqueId()]?.onRegionChanged(region)
    }

    override fun didEnterRegion(region: Region?) {
        callbacks[region?.getUniqueId()]?.onRegionChanged(region)
    }

    override fun didDetermineStateForRegion(state: Int, region: Region?) {
        println("teee hee")
    }

    /**
     * The Region has only the identifier and null ids, so it matches every parsed beacon; stopping
     * needs the same identifier to match.
     */
    fun startRanging(identifier: String) {
        beaconManager.startRangingBeacons(Region(identifier, null, null, null))

        // Only the identifier "background" also sets background timing: 10000 ms scanning, then
        // 5000 ms pause, per cycle.
        if (identifier == "background") {
            beaconManager.setBackgroundScanPeriod(10000)
            beaconManager.setBackgroundBetweenScanPeriod(5000)
        }
    }

    fun stopRanging(identifier: String) {
            beaconManager.stopRangingBeacons(Region(identifier, null, null, null))
            if (identifier == "background") {
                beaconManager.setBackgroundScanPeriod(10000)
                beaconManager.setBackgroundBetweenScanPeriod(5000)
            }
    }

    fun startMonitoring(identifier: String) {
            beaconManager.startMonitoring(Region(identifier, null, null, null))
    }

    fun stopMonitoring(identifier: String) {
            beaconManager.stopMonitoring(Region(identifier, null, null, null))
    }


    /**
     * A later registration for the same identifier replaces the earlier listener.
     */
    fun registerCallback(identifier: String, listener: BeaconListener) {
        callbacks[identifier] = listener
    }

    /**
     * Converts each ranged Beacon to an IBeacon: id1 becomes an upper-case UUID string, and id2
     * and id3 become the major and minor as ints; beacons must be non-null.
     */
    override fun didRangeBeaconsInRegion(beacons: MutableCollection<Beacon>?, region: Region?) {
        val array = ArrayList<IBeacon>()
        for (beacon in beacons!!) {
            val iBeacon = IBeacon()
            iBeacon.setRssi(beacon.getRssi())
            iBeacon.setDistance(beacon.getDistance())
            iBeacon.setBluetoothAddress(beacon.getBluetoothAddress())
            iBeacon.setTxPower(beacon.getTxPower())
            iBeacon.setMajor(beacon.getId2().toInt())
            iBeacon.setMinor(beacon.getId3().toInt())
            iBeacon.setUuid(beacon.getId1().toString().uppercase())
            array.add(iBeacon)
        }
        // The listener gets the whole list, which is empty if no beacons were ranged.
        callbacks[region?.getUniqueId()]?.onBeaconsScanned(array)
    }


    override fun onBeaconServiceConnect() {
        beaconManager.addMonitorNotifier(this)
    }

    override fun getApplicationContext(): Context {
        return context
    }

    /**
     * Delegates service binding to the held Context; intent and connection must be non-null.
     */
    override fun bindService(intent: Intent?, connection: ServiceConnection?, flags: Int): Boolean {
        return context.bindService(intent!!, connection!!, flags)
    }

    override fun unbindService(connection: ServiceConnection?) {
        context.unbindService(connection!!)
    }

}
