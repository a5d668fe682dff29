/*
 * Runs a single low-latency BLE scan, turns each advertisement into a BeaconInfo through parse and
 * hands it to BeaconEntity. init binds the current Bluetooth adapter and drops any scanner of a
 * previous one; start then obtains the LE scanner from that adapter and registers the shared
 * callback, and stop unregisters that same callback. The scanner field doubles as the running
 * flag: non-null means a scan was started, so repeated start calls are ignored until stop clears
 * it.
 */
package com.jalbemex.location.sensor;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;

import com.jalbemex.location.entity.BeaconEntity;
import com.jalbemex.location.entity.BeaconInfo;

import java.util.List;
import java.util.Locale;

/**
 * Scans for Bluetooth LE advertisements and puts every iBeacon it hears into BeaconEntity.
 * init must run before start.
 */
public class BeaconSensor {

	/** Apple's company id, under which iBeacons advertise. */
	private static final int APPLE = 0x004C;

	private static BeaconSensor instance;

	private BluetoothAdapter adapter;

	private BluetoothLeScanner scanner;

	/**
	 * One callback instance is kept for the sensor's lifetime because stopScan must receive the
	 * same object that was passed to startScan.
	 */
	private final ScanCallback callback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BeaconInfo info = parse(result);
			if (info != null) {
				BeaconEntity.getInstance().put(info);
			}
		}

		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			for (ScanResult result : results) {
				onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
			}
		}
	};

	public static synchronized BeaconSensor getInstance() {
		if (instance == null) {
			instance = new BeaconSensor();
		}
		return instance;
	}

	/**
	 * @return whether Bluetooth is on
	 */
	public boolean init(Context context) {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		// A missing BluetoothManager leaves the adapter null, which makes isBlueToothOpen return
		// false.
		BluetoothAdapter now = manager == null ? null : manager.getAdapter();
		if (now != adapter) {
			// a scan of another adapter is not this one's
			adapter = now;
			scanner = null;
		}
		return isBlueToothOpen();
	}

	public static boolean isSuportBeacon(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	public boolean isBlueToothOpen() {
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * Starts a scan when Bluetooth is on and none runs.
	 */
	public synchronized void start() {
		if (scanner != null || !isBlueToothOpen()) {
			return;
		}
		// getBluetoothLeScanner can return null, for example while Bluetooth is turning off; the
		// field then stays null and a later start tries again.
		scanner = adapter.getBluetoothLeScanner();
		if (scanner != null) {
			scanner.startScan(null, new ScanSettings.Builder()
					.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build(), callback);
		}
	}

	/**
	 * Ends the scan; with Bluetooth off it has ended already.
	 */
	public synchronized void stop() {
		if (scanner != null && isBlueToothOpen()) {
			scanner.stopScan(callback);
		}
		// Cleared even when no stopScan was sent, so the next start can begin a fresh scan.
		scanner = null;
	}

	/**
	 * Reads an iBeacon advertisement: Apple's manufacturer data 0x02 0x15, the 16-byte proximity
	 * UUID, major and minor (big-endian) and the measured power.
	 *
	 * @return the beacon, or null when the advertisement is not an iBeacon
	 */
	static BeaconInfo parse(ScanResult result) {
		ScanRecord record = result.getScanRecord();
		byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE);
		// 23 bytes are needed: 2 header, 16 UUID, 2 major, 2 minor and 1 measured power.
		if (data == null || data.length < 23 || data[0] != 0x02 || data[1] != 0x15) {
			return null;
		}
		StringBuilder uuid = new StringBuilder();
		for (int i = 2; i < 18; i++) {
			// Dashes before bytes 6, 8, 10 and 12 produce the 8-4-4-4-12 hex grouping of a UUID.
			if (i == 6 || i == 8 || i == 10 || i == 12) {
				uuid.append('-');
			}
			uuid.append(String.format(Locale.ROOT, "%02x", data[i] & 0xFF));
		}
		// Example: bytes 0x01 0x02 give major 258.
		int major = (data[18] & 0xFF) << 8 | (data[19] & 0xFF);
		int minor = (data[20] & 0xFF) << 8 | (data[21] & 0xFF);
		return new BeaconInfo(result.getDevice().getAddress(), uuid.toString(), major, minor, result.getRssi());
	}
}
