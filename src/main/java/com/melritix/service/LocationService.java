/*
 * Tracks the device's position in the background and turns location fixes into audio-guide
 * playback. A location client started in onCreate delivers fixes to onLocationChanged, which
 * stores the coordinates and, on the third fix and every 120th after, asks the server which area
 * the position lies in. LocationCallback and AreaMapCallback answer that request by setting
 * areaMap, from a cached JSON file when one exists or else from the server. Once areaMap is set,
 * each fix is matched against the area's spots to start PlayMusicService or to broadcast a prompt.
 * A partial wake lock held from onCreate to onDestroy keeps the CPU running while the screen is
 * off.
 */
package com.melritix.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.alibaba.fastjson.JSON;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.area.map.CurrentLocation;
import com.sdk.api.client.core.bean.area.map.AreaMap;
import com.sdk.api.client.core.bean.area.map.AreaSpot;
import com.melritix.activity.event.ChangeMyPositionEvent;
import com.melritix.activity.event.CurrentPositionEvent;
import com.melritix.activity.event.InCurrentScenicEvent;
import com.melritix.application.MyApplication;
import com.melritix.util.GuideUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.StorageUtil;
import com.melritix.model.SpotCache;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class LocationService extends Service implements AMapLocationListener {
	/**
	 * startLocation replaces this client on each call, and stopLocation destroys the current one.
	 */
	public AMapLocationClient locationClient;
	
	 private PowerManager powerManager;
	  private PowerManager.WakeLock wakeLock; 
	    public AMapLocationClientOption locationOption = null;
    private boolean paused;
    boolean started;
    long startTime = 0;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		com.lidroid.xutils.util.LogUtils.e("oncreate");
		 // Fixes are requested every 5000 ms; at that rate the 120-fix cycle in onLocationChanged
		 // lasts 600 s.
		 startLocation(5000);
		 
		acquireWakeLock();
	}
	private void startLocation(int interval){
		// Each call builds a new client and option, so the previous client has to be stopped
		// first, as onLocationChanged does before calling this again.
		locationClient = new AMapLocationClient(this);
    	locationOption = new AMapLocationClientOption();
    	// 设置定位监听
    	locationClient.setLocationListener(this);
    	// 设置为高精度定位模式
    	locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    	locationOption.setInterval(interval);
    	// Addresses are requested so that onLocationChanged can store getAddress.
    	locationOption.setNeedAddress(true);
    	// 设置定位参数
    	locationClient.setLocationOption(locationOption);
    	// 启动定位
    	locationClient.startLocation();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	  private void acquireWakeLock() {
          powerManager = (PowerManager) getSystemService(POWER_SERVICE);
          wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
          // The lock is acquired without a timeout and stays held until onDestroy releases it.
          wakeLock.acquire();
  }
	 /**
	  * Counts successful fixes with coordinates and is never reset; it drives the server-request
	  * cycle.
	  */
	 private int locationCount;
	/**
	 * The spots of the area the server last reported. The two callbacks write it, every fix reads
	 * it, and it is null outside any area.
	 */
	AreaMap areaMap;
	@Override
	 public void onDestroy()
	 {
		 wakeLock.release(); 
		 com.lidroid.xutils.util.LogUtils.e("onDestroy");
		 stopLocation();
		super.onDestroy();
	 }
	 
	 private void stopLocation(){
		 // 停止定位
	     if (null != locationClient) {
	     		locationClient.stopLocation();
	     		locationClient.onDestroy();
	     	}
	 }
	 /**
	  * Stays false until the first successful fix, after which the client is rebuilt once.
	  */
	 private boolean intervalReset = false;
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
		    // Only error code 0 counts as a fix; any other code is logged together with its info.
		    if (location.getErrorCode() == 0) {
		    	location.getLocationType();
		    	Double latitude = location.getLatitude();
		    	Double longitude = location.getLongitude();
		    	String addr = location.getAddress();
		    	if(addr!=null)PrefsUtil.putString("address", addr);
		    	com.lidroid.xutils.util.LogUtils.e("amapLocation: latitude "+latitude+" longitude "+longitude);
	    		if(latitude!=null && longitude!=null){
	    			// The check runs before the increment, so requests go out at counts 2, 122,
	    			// 242 and so on: the third fix, then every 120th, about every 10 minutes at
	    			// the 5000 ms interval.
	    			if(locationCount%120 ==2){
	    				requestCurrentLocation(longitude, latitude);
	    				com.lidroid.xutils.util.LogUtils.e("10 分钟");
	    			}
	    			locationCount++;
	    			// The coordinates are stored on every fix, not just on the fixes that reach
	    			// the server.
	    			PrefsUtil.putString("latitude",latitude+"");
	    			PrefsUtil.putString("longitude",longitude+"");
	    			
	    			// areaMap is set once the server places the position inside a scenic area; until
	    			// then spot matching and the position event are skipped.
	    			if(areaMap!=null){
	    				com.lidroid.xutils.util.LogUtils.e("areaMap != null");
	    				List<AreaSpot>  spotList =areaMap.getSpotList();
	    					  if(spotList!=null && spotList.size()>0){
	    					   com.lidroid.xutils.util.LogUtils.e("spotList != null");
	    					   com.lidroid.xutils.util.LogUtils.e("spotList:"+spotList.size());
	    					   // 根据经纬度判断距哪个景点最近
		    					 AreaSpot spot 
		    					 =GuideUtil.showGuideLocation
		    							 (latitude, longitude, spotList,150.0F);	
		    					 // GuideUtil.showGuideLocation receives the position, the spots
		    					 // and 150.0F. A null result means no spot qualified, and nothing
		    					 // plays.
		    					 if(spot!=null ){
		    						 com.lidroid.xutils.util.LogUtils.e("areaSpot != null");
		    						 // SpotCache.spotMap holds the ids of spots already played, so
		    						 // each spot plays once. An id is added only when playback
		    						 // actually starts, so a spot passed while the guide is off or
		    						 // muted can still play later.
		    						 if(SpotCache.spotMap!=null
		    							&& !SpotCache.spotMap.containsKey(spot.getId()) //只添加一次
		    						   	&&MyApplication.isScenicDialogShown ==true
		    						   	)
		    						 {
		    							 com.lidroid.xutils.util.LogUtils.e("name:"+spot.getSname());
		    							 String mp3 ="http://audio.tourguide.example/"+spot.getAudioUrl();
		    							 
		    							 if(MyApplication.isAutoGuide&&!MyApplication.isAutoGuideMuted){
			    							// 开始播放语音解释	
		    								 SpotCache.spotMap.put(spot.getId(),spot);
		    								 // PlayMusicService streams or loads this URL and
		    								 // forwards the title to the floating player.
		    								 // MyApplication.spotId records the spot last started.
		    								 Intent paly  = new Intent(this,PlayMusicService.class);
		    								 paly.putExtra("action", "play");
		    								 paly.putExtra("mp3Url",mp3);
		    								 paly.putExtra("playName", spot.getSname());
		    								 paly.putExtra("id",spot.getId());
		    								
		    								 startService(paly);
		    								 MyApplication.spotId = spot.getId();
	    				        	 }
		    						 } else if (!MyApplication.isScenicDialogShown) {
		    							 // 第一次走近景点：由BaseActivity的GeneralPlayerReceiver提示是否播放讲解
		    							 Intent prompt = new Intent("com.ailvgo.player");
		    							 // As long as isScenicDialogShown is false, every fix near
		    							 // a spot sends this prompt again. The spot is not added
		    							 // to SpotCache here, so it stays eligible for playback
		    							 // afterwards.
		    							 prompt.putExtra("areaName", areaMap.getSname());
		    							 prompt.putExtra("spotName", spot.getSname());
		    							 prompt.putExtra("mp3Url", "http://audio.tourguide.example/" + spot.getAudioUrl());
		    							 prompt.putExtra("spotId", spot.getId());
		    							 sendBroadcast(prompt);
		    						 }
		    					 }		    					 
	    			 }
	    				// Posted on every fix while areaMap is set, whether or not a spot is near.
	    				EventBus.getDefault().post(new ChangeMyPositionEvent(areaMap.getId(), longitude, latitude));
	    			}
	    		}
		    	// After the first successful fix the client is torn down and rebuilt once, with
		    	// the same 5000 ms interval; intervalReset keeps this from repeating.
		    	if(!intervalReset){
		    		stopLocation();
		    		startLocation(5000);
		    		intervalReset = true;
		    	}
		    } else {
		    	//定位失败
		        String errText = "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:"+ location.getErrorInfo();
		        com.lidroid.xutils.util.LogUtils.e(errText);
		    }
		}
	}

private void requestCurrentLocation(Double longitude, Double latitude) {
		// Note the argument order: longitude first, then latitude.
		AreaApi.getCurrentLocation(longitude, latitude, new LocationCallback(this));
	}

	private void loadAreaMap(Long areaId,File file){
		// The file goes to the callback, which writes the response there so later runs can read it
		// instead.
		AreaApi.getAreaMap(areaId, new AreaMapCallback(this,file));
	}
	  /**
	   * Sizes the buffer from available() and decodes the bytes as UTF-8. Any exception is printed
	   * and yields an empty string, which LocationCallback treats as having no cache, so it falls
	   * back to the server.
	   */
	  public String readFileFromSdcard(File file) {  
	        String str = "";  
	        try {  
	            FileInputStream stream = new FileInputStream(file);  
	            int lenght = stream.available();  
	            byte[] buffer = new byte[lenght];  
	            stream.read(buffer);  
	            str = EncodingUtils.getString(buffer, "UTF-8");  
	            stream.close();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        return str;  
	    }
	  
	  private boolean isAppInForeground() {
		  		    	ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		  		    	String packageName = getApplicationContext().getPackageName();
		  		    	List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		  		    	if (appProcesses == null) {
		  		    		return false;
		  		    	}
		  		    	for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
		  		    		// The name of the process that this object is associated with.
		  		    		if (appProcess.processName.equals(packageName)
		  		    		&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
		  		    				return true;
		  		    		}
		  		    	}
		  		    	return false;
		  		  }

	/**
	 * 服务器给出当前位置所在的城市和景区：通知界面，记下所在景区；在景区内时取景区地图（先读本地缓存）。
	 */
	private static class LocationCallback implements RequestListener<String> {
		private final LocationService service;

		LocationCallback(LocationService service) {
			this.service = service;
		}

		@Override
		public void onSuccess(String data) {
			RootBean root = JSON.parseObject(data, RootBean.class);
			// Responses without code 200 or without data are dropped, leaving areaMap and
			// touristId unchanged.
			if (root == null || root.getCode() == null || root.getCode() != 200 || root.getData() == null) {
				return;
			}
			CurrentLocation current = JSON.parseObject(root.getData(), CurrentLocation.class);
			EventBus.getDefault().post(new CurrentPositionEvent(current.getCityId(), current.getCityName(),
					current.getAreaId(), current.getAreaName()));
			// touristId keeps the previous area id, and moving into a different non-null area
			// posts InCurrentScenicEvent. Outside any area it is overwritten with null, so leaving
			// area 7 and coming back gives null then 7 and posts the event again, while 7 followed
			// by 7 posts nothing.
			Long previousAreaId = MyApplication.touristId;
			MyApplication.touristId = current.getAreaId();
			// 到达景区时提示
			if (current.getAreaId() != null && !current.getAreaId().equals(previousAreaId)) {
				EventBus.getDefault().post(new InCurrentScenicEvent(true));
			}
			if (current.getAreaId() == null) {
				// Clearing areaMap outside any area stops spot matching and position events until
				// an area is reported again.
				service.areaMap = null;
				return;
			}
			// If the reported area is already loaded, nothing is read or fetched again.
			if (service.areaMap != null && current.getAreaId().equals(service.areaMap.getId())) {
				return;
			}
			// The cache file sits in the resource directory under data, named by area id, for
			// example data/7.json for area 7.
			File file = new File(StorageUtil.getDirResource() + File.separator + "data" + File.separator
					+ current.getAreaId() + ".json");
			String json = file.exists() ? service.readFileFromSdcard(file) : "";
			if (json.length() > 0) {
				service.areaMap = JSON.parseObject(json, AreaMap.class);
			} else {
				service.loadAreaMap(current.getAreaId(), file);
			}
		}

		@Override
		public void onError(String msg) {
			com.lidroid.xutils.util.LogUtils.e("getCurrentLocation: " + msg);
		}
	}

	/**
	 * 景区地图取回后保存到缓存文件，并用于景点讲解的位置判断。
	 */
	private static class AreaMapCallback implements RequestListener<String> {
		private final LocationService service;
		private final File file;

		AreaMapCallback(LocationService service, File file) {
			this.service = service;
			this.file = file;
		}

		@Override
		public void onSuccess(String data) {
			RootBean root = JSON.parseObject(data, RootBean.class);
			if (root == null || root.getCode() == null || root.getCode() != 200 || root.getData() == null) {
				return;
			}
			// areaMap is assigned before the write, so spot matching starts even if saving fails.
			// A failed save only means the next run fetches the area from the server again.
			service.areaMap = JSON.parseObject(root.getData(), AreaMap.class);
			try {
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(root.getData().getBytes("UTF-8"));
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String msg) {
			com.lidroid.xutils.util.LogUtils.e("getAreaMap: " + msg);
		}
	}
}
