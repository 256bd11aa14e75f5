/*
 * Produces a device identifier string and caches it in phoneinfo.data under the app's files
 * directory. getId returns the file's content when it is non-empty; otherwise it concatenates the
 * uppercase Wi-Fi MAC, the device ID or subscriber ID, and the SIM serial, substitutes a random
 * UUID when that text is empty or contains "null", hashes the result with MD5 into uppercase
 * base-32 and writes it to the file. The helpers keep no state, so the file is the only thing
 * shared between calls.
 */
package com.alnemex.jarpkg;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class PhoneUniqueFlag {
	private static final String TAG = "PhoneUniqueFlag";
	
	/*
	 *得到手机的mac 地址
	 */
	private static String getMac(Context cx){
		// Stays null when the Wi-Fi service, its connection info or the address is missing, and
		// getId then leaves the MAC out.
		String macString = null ;
		WifiManager wifi = (WifiManager)cx.getApplicationContext().getSystemService(Context.WIFI_SERVICE) ;
		if(wifi !=null)
		{
			WifiInfo wifiInfo = wifi.getConnectionInfo();
			if(wifiInfo != null)
			{
				String mac = wifiInfo.getMacAddress();
				if(mac!=null)
				{
					macString =mac.toUpperCase();//转为大写  change to upcase
				}
			}
		}
		
			
		return macString;
		
	}
	/*
	 * 得到手机的IMEI
	 */
	private static String getImei(Context cx){
		TelephonyManager tm =(TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		String imsi = tm.getSubscriberId();
		// Prefers the device ID, then the subscriber ID, and returns null only when both are
		// absent.
		if(imei !=null)
		{
			return imei;
		}
		if(imsi != null)
		{
			return imsi;
		}
		return null;
	}
	/*
	 * 得到手机的SN 码
	 */
	private static String getSn(Context cx){
		TelephonyManager tm =(TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
		String serialNumber = tm.getSimSerialNumber();
		boolean b =TextUtils.isEmpty(serialNumber);
		return serialNumber;
	}
	/*
	 * 得到手机的UUID
	 */
	private static String getUUID(){
		return UUID.randomUUID().toString();
	}
	/*
	 * 综合mac 和IMEI 得到一个唯一标识符
	 */
	public static String getId(Context cx){
		String uniqueFlag = null;
		File f = new File(cx.getFilesDir()+File.separator+"phoneinfo.data");
		// A non-empty cached value wins, so repeated calls return the same identifier; an empty
		// file or a read error falls through to regeneration.
		if(f.exists())
		{
			try {
				uniqueFlag =getStringFromFile(f);
				if(!TextUtils.isEmpty(uniqueFlag))
				{
					return uniqueFlag;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		String	macString =null;
		String	imeiString =null;
		String serialNString =null;
		uniqueFlag ="";
		macString =getMac(cx);
		if(macString !=null)
		{
			uniqueFlag +=macString;
		}
		imeiString = getImei(cx);
		if(imeiString !=null)
		{
			uniqueFlag +=imeiString;
		}
		serialNString =getSn(cx);
		if(serialNString !=null)
		{
			uniqueFlag +=serialNString;
		}
		// With no usable hardware values the hash is taken over a random UUID, so that identifier
		// lasts only as long as the cached file.
		if(uniqueFlag.equals("")||uniqueFlag.contains("null")||uniqueFlag ==null)
		{
			uniqueFlag = getUUID();
		}
		uniqueFlag = getmd5(uniqueFlag);
		// Yields null instead of the hash when the file cannot be created or written.
		uniqueFlag = writeStringToFile(uniqueFlag, f);
		return uniqueFlag;
	}
	/**
	 * 读取
	 * @param f 文件
	 * @return string字符串
	 * @throws IOException
	 */
	private static String getStringFromFile(File f) throws IOException{
	        InputStream instream = new FileInputStream(f);  
	        try {
	        // The buffer is sized from available() and filled in one read; the bytes decode with
	        // the platform default charset.
	        int size = instream.available();
	        byte[] buffer = new byte[size];  
	        instream.read(buffer);
			String content = new String(buffer);
	        return content;
	        } finally {
	        	instream.close();
	        }
	}
	/**
	 * 写入
	 * @param str 字符串
	 * @param f 文件
	 */
    private static String writeStringToFile(final String str, final File f){
    	
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
				return null;
			}
		}
		OutputStream outstream = null;
		try {
			// Opening without append truncates the file, so any earlier content is replaced.
			outstream = new FileOutputStream(f);
			outstream.write(str.getBytes());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (outstream != null) {
				try {
					outstream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return str;
    }
    /**
     *对字符串进行md5加密 
     */
    private static String  getmd5(String str){
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		}
		digest.update(str.getBytes());
		// 加密后的字符  Encrypted characters
		BigInteger digestInteger = new BigInteger(1, digest.digest());
		// Radix 32 turns the 128-bit digest into at most 26 digits from 0-9 and a-v; leading zero
		// digits are dropped, so shorter strings can occur, and uppercasing maps a-v to A-V.
		String digestString = digestInteger.toString(32);
		str =digestString.toUpperCase();
    	return str;
    }
}
