/*
 * Static helpers: a log tagged "mapsdk", lookups of the calling class, method and line from the
 * current stack, dp and px conversion by screen density, a Bluetooth state check and a Wi-Fi MAC
 * cached in RMConfig.
 */
package com.jalbemex.core.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.jalbemex.common.utils.RMConfig;

public class Utils {

	/**
	 * The SDK's log.
	 */
	public static class Log {
		public static void e(String msg) {
			// String.valueOf turns a null message into the text "null", so the log always receives
			// a non-null string.
			android.util.Log.e("mapsdk", String.valueOf(msg));
		}
	}

	/** The frame that called the Utils method. */
	private static StackTraceElement caller() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		// 0 getStackTrace, 1 caller(), 2 the Utils method, 3 its caller
		return trace.length > 3 ? trace[3] : trace[trace.length - 1];
	}

	public static String getClassInfo() {
		return caller().getClassName() + " ";
	}

	public static String getMethodName() {
		return caller().getMethodName() + " ";
	}

	public static String getLineInfo() {
		return "line " + caller().getLineNumber();
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
		// 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static float px2dip(Context context, float px) {
		// No rounding is applied, so the fraction is kept: 5 px at density 2 gives 2.5.
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static boolean isBluetoothEnable() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/**
	 * @return the device's Wi-Fi MAC, read once and kept in RMConfig.mac
	 */
	public static String getMac(Context context) {
		// The MAC is asked of WifiManager only while RMConfig.mac is empty; once a value is
		// stored, later calls return it directly.
		if (RMConfig.mac.isEmpty() && context != null) {
			WifiManager wifi = (WifiManager) context.getApplicationContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
			// With no connection info or no address, RMConfig.mac is left as it was and returned
			// unchanged.
			if (info != null && info.getMacAddress() != null) {
				RMConfig.mac = info.getMacAddress();
			}
		}
		return RMConfig.mac;
	}
}
