/*
 * Wraps WifiManager to check whether Wi-Fi is connected and to which SSID, to look up and remove
 * saved network configurations by SSID, and to add and enable an open, WEP or WPA-PSK
 * configuration. Saved and current SSIDs are compared in their double-quoted form, so callers pass
 * the bare name. connectToNetwork ties the rest together: it removes the saved entry for the SSID,
 * builds a new one with createConfiguration, adds it and enables it.
 */
package com.example.sz_airport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.List;

public class WifiHelper {
	/**
	 * Set in the constructor and replaced again by isConnectedToSsid; every instance lookup,
	 * removal and add goes through it.
	 */
	private WifiManager wifiManager;
	public WifiHelper(Context context) {
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
		WifiInfo info = wifiManager.getConnectionInfo();  
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();  
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();   
		ConnectivityManager connManager = (ConnectivityManager)  context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	}

	/**
	 * 判断Wifi否连接上网络
	 * 
	 * @param context
	 * @return true已连接
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Only CONNECTED counts; states such as CONNECTING or DISCONNECTED give false.
		return wifiInfo.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * 根据ssid查找wifi。相同ssid的wifi只会保存一条。
	 * 
	 * @param SSID
	 * @return wifi的配置信息
	 */
	private WifiConfiguration findConfiguredNetwork(String SSID) {
		// 根据ssid查找出相应的wifi配置信息。
		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
		// 判断是否包含这个ssid
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {
				// Saved SSIDs are held in quotes, so a search for Lab is matched against "Lab",
				// and the first match in the list is returned.
				if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
					return existingConfig;
				}
			}
		}
		return null;
	}

  public boolean isConnectedToSsid(Context context,String ssid){

    // Fetches the manager again from the given context and overwrites the field that the other
    // methods use.
    wifiManager = (WifiManager) context.getSystemService(context.WIFI_SERVICE);
    if(isWifiConnected(context)){
      String currentSsid = wifiManager.getConnectionInfo().getSSID();
      android.util.Log.i("ljtest", "当前连接的ssid:"+currentSsid);
      // The reported SSID is normally quoted, so Lab matches "Lab" and not "Lab2".
      if (currentSsid == null || !currentSsid.equals("\"" + ssid + "\"")) {
        return false;
      }else{
        return true;
      }
    }else{
      return false;
    }
  }
	// 移除相同ssid代表的wifi节点。
	public boolean removeNetworkBySsid(String ssid) {
		WifiConfiguration tempConfig = findConfiguredNetwork(ssid);
		if (tempConfig != null) {
			Log.d("wifidebug", "tempConfig.networkId=" + tempConfig.networkId);
			// Returns whether the framework accepted the removal of that network id.
			return wifiManager.removeNetwork(tempConfig.networkId);
		}

		// false when no saved entry has this SSID.
		return false;
	}

	/**
	 * 根据wifi信息创建或关联一个配置信息。
	 * 
	 * @param SSID
	 *            wifi的名称
	 * @param Password
	 *            wifi的密码
	 * @param maxSecurity
	 * @return true成功
	 */
	public boolean connectToNetwork(String SSID, String Password, int maxSecurity) {
		// 先移除已有的同名配置
		int networkId;
		// If the removal fails while an entry still exists, that entry's id is reused; if the
		// entry was removed or never existed, a new configuration is added. So a saved Lab that
		// cannot be removed is reused, and an unsaved Lab is added fresh.
		if (!removeNetworkBySsid(SSID) && getConfiguredNetwork(SSID) != null) {
			networkId = getConfiguredNetwork(SSID).networkId;
		} else {
			 // addNetwork returns -1 when the configuration is rejected, and enableNetwork then
			 // returns false for that id.
			 networkId = wifiManager.addNetwork(createConfiguration(SSID, Password, maxSecurity));
		}

		// Passing true also disables the other configured networks, so the device tries to connect
		// to this one.
		return wifiManager.enableNetwork(networkId, true);

	}

	/**
	 * 查找ssid相同的wifi的配置信息。相同的ssid只会存储一条。
	 * 
	 * @param SSID
	 * @return
	 */
	public WifiConfiguration getConfiguredNetwork(String SSID) {
		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
		if (existingConfigs != null) {
			for (WifiConfiguration existingConfig : existingConfigs) {
				if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
					return existingConfig;
				}
			}
		}
		return null;
	}

	/**
	 * 根据wifi信息创建配置信息
	 * 
	 * @param SSID
	 *            ：ssid
	 * @param Password
	 *            ：密码
	 * @param maxSecurity
	 *            ：加密方式\n
	 *            1、wifi没有加密<br/>
	 *            2、wap wep加密<br/>
	 *            3、wap psk加密<br/>
	 * @return 创建的配置信息
	 */
	public WifiConfiguration createConfiguration(String SSID, String Password, int maxSecurity) {
		WifiConfiguration wcg = new WifiConfiguration();
		wcg.allowedAuthAlgorithms.clear();
		wcg.allowedGroupCiphers.clear();
		wcg.allowedKeyManagement.clear();
		wcg.allowedPairwiseCiphers.clear();
		wcg.allowedProtocols.clear();

		// The SSID is stored in quotes, the same form the lookups compare against.
		wcg.SSID = "\"" + SSID + "\"";

		// Values other than 1, 2 or 3 leave only the quoted SSID set.
		if (maxSecurity == 1) {
			// hiddenSSID makes the system probe for the SSID by name, so networks that do not
			// broadcast it can also be joined.
			wcg.hiddenSSID = true;
			wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		if (maxSecurity == 2) { //wap wep加密方式
			wcg.hiddenSSID = true;
			// A quoted WEP key is read as ASCII text rather than as hex digits.
			wcg.wepKeys[0] = "\"" + Password + "\"";
			wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wcg.wepTxKeyIndex = 0;
		}
		if (maxSecurity == 3) { //wap psk加密方式
			// A quoted preSharedKey is taken as a passphrase, not as a 64-digit hex key.
			wcg.preSharedKey = "\"" + Password + "\"";
			wcg.hiddenSSID = true;
			wcg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			wcg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wcg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wcg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wcg.status = WifiConfiguration.Status.ENABLED;
		}
		return wcg;
	}

}
