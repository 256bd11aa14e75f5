/*
 * Finds nearby access points whose SSID matches the AILVGO or EASYGO names, tracks the strongest
 * one, and connects to it by reusing a saved configuration or adding an open network. Each query
 * rescans through getSignalStrengthWifi, which resets and refills the shared level, BSSID, SSID
 * and hasAilvgo fields, so they describe only the latest scan. A high-performance Wi-Fi lock is
 * acquired in the constructor and held until releseWifiLock.
 */
package com.melritix.Utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtils {
	
	private WifiManager wifiManager;
	
	/**
	 * Signal of the best match in dBm. It starts at -100, so a match must be stronger than -100 to
	 * be recorded.
	 */
	public int level;
	private String SSID;
	public String BSSID;
	private boolean hasAilvgo = false;
	private WifiManager.WifiLock wifiLock;
	
	private Context context;
	
	public WifiUtils(Context context){
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifiLock = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "com.melritix");
		wifiLock.acquire();
	}
	
	/**
	 * Reads the cached scan results without starting a new scan. Returns the best match's BSSID,
	 * or an empty string when there are no results or no match. Example: matches at -70 and -55
	 * leave level at -55 and that network's BSSID.
	 */
	public String getSignalStrengthWifi(){
		BSSID = "";
		level = -100;
		SSID = null;
		hasAilvgo = false;
		List<ScanResult> list = wifiManager.getScanResults();
		if (list == null || list.size() == 0) {
			return BSSID;
		}
		for (ScanResult scanResult : list) {
			// Plain and quoted SSID forms are both accepted, and any SSID containing EASYG also
			// matches.
			if("AILVGO".equals(scanResult.SSID) || "\"AILVGO\"".equals(scanResult.SSID) 
					|| "EASYGO".equals(scanResult.SSID) ||scanResult.SSID.contains("EASYG") || "\"EASYGO\"".equals(scanResult.SSID)){
				// A stronger match also sets hasAilvgo, which is reset at the start of each scan.
				if(scanResult.level > level){
					level = scanResult.level;
					BSSID = scanResult.BSSID;
					SSID = scanResult.SSID;
					hasAilvgo = true;
				}
			}
		}
		return BSSID;
	}
	
	public boolean connectMyAilvgoWifi(){
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info.getSSID();
		return "AILVGO".equals(ssid) || "\"AILVGO\"".equals(ssid) || ssid.contains("EASYGO") || "\"EASYGO\"".equals(ssid);
	}
	
	/**
	 * Returns false when already connected to a matching network; otherwise returns whether a
	 * matching network appears in the scan results.
	 */
	public boolean hasAilvgoWifi(){
		WifiInfo info = wifiManager.getConnectionInfo();
		String ssid = info.getSSID();
		boolean tmp = false;
		if("AILVGO".equals(ssid) || "\"AILVGO\"".equals(ssid) || ssid.contains("EASYGO") || "\"EASYGO\"".equals(ssid)){
			tmp = false;
		}else{
			getSignalStrengthWifi();
			tmp = hasAilvgo;
		}
		return tmp;
	}
	
	public boolean hasAilvgoWifi2(){
		getSignalStrengthWifi();
		return hasAilvgo;
	}
	
	/**
	 * Turns Wi-Fi on if it is off, then targets the strongest match and returns false if there is
	 * none. Quotes are stripped from the SSID so saved configurations can be compared in both
	 * quoted and bare form.
	 */
	public boolean connectAilvgoWifi(){
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
        }
		String easyssid;
		getSignalStrengthWifi();
		if (SSID == null) {
			return false;
		}
		easyssid = SSID.replace("\"", "");
		List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
		if (existingConfigs != null) {
			for(WifiConfiguration wc:existingConfigs){
				if(wc.SSID.equals("\""+easyssid+"\"") || wc.SSID.equals(easyssid)){
					int netId = wc.networkId;
					boolean tmp = wifiManager.enableNetwork(netId, true);
					return tmp;
				}
			}
		}
		
		// No saved configuration matched, so an open network with key management NONE is added.
		// Passing true to enableNetwork disables the other configured networks.
		WifiConfiguration wifiConfig = new WifiConfiguration();
		wifiConfig.allowedAuthAlgorithms.clear(); 
		wifiConfig.allowedGroupCiphers.clear(); 
		wifiConfig.allowedKeyManagement.clear(); 
		wifiConfig.allowedPairwiseCiphers.clear(); 
		wifiConfig.allowedProtocols.clear(); 
		wifiConfig.SSID="\""+easyssid+"\""; 
		wifiConfig.wepKeys[0] = "\"\""; 
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE); 
		wifiConfig.wepTxKeyIndex = 0; 
		int netId = wifiManager.addNetwork(wifiConfig); 
		boolean tmp = wifiManager.enableNetwork(netId, true);
		
		return tmp;
	}
	
	/**
	 * Releases only while the lock is held, so repeated calls do not throw.
	 */
	public void releseWifiLock(){
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
	}

}
