/*
 * Wraps the WifiManager obtained in init to switch Wi-Fi off, report the device IP address and
 * start scans whose results are stored in WifiEntity. Without init the manager is null, so
 * toggling and scanning are skipped and the IP comes only from the fallback.
 */
package com.jalbemex.location.sensor;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.jalbemex.location.LocationApp;
import com.jalbemex.location.entity.WifiEntity;
import com.jalbemex.location.utils.UtilLoc;

public class WifiController {

	private static WifiController inst;
	private static Context context;

	private WifiManager wifiManager;

	private WifiController() {
	}

	public static synchronized WifiController getInstance() {
		if (inst == null) {
			inst = new WifiController();
		}
		return inst;
	}

	public void disableWifi() {
		if (wifiManager != null) {
			wifiManager.setWifiEnabled(false);
		}
	}

	public String getLocalIp() {
		String s = "0.0.0.0";

		try {
			String address = "0.0.0.0";
			if (wifiManager != null) {
				int ip = wifiManager.getConnectionInfo().getIpAddress();
				address = UtilLoc.intToIp(ip);
			}
			if (address.equals("0.0.0.0")) {
				address = UtilLoc.getLocalIpAddress();
				if (address == null) {
					return s;
				}
			}
			s = address;
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * startScan only requests a scan, so the results stored when isTime is true are the ones the
	 * system already holds from the latest finished scan.
	 */
	public void scanWifi(boolean isTime) {
		// 获取是否打开wifi
		boolean wifiON = wifiManager != null && wifiManager.isWifiEnabled();
		LocationApp.getInstance().setWifiopen(wifiON);
		if (wifiManager != null && wifiON) {
			wifiManager.startScan();

			if (isTime) {
				WifiEntity.getInstance().put(wifiManager.getScanResults());
			}
		}
	}

	public void destroy() {
		if (wifiManager != null) {
			wifiManager = null;
		}
	}

	public boolean init(Context c) {
		context = c;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}
}
