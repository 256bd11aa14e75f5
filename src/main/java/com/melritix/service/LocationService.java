package com.melritix.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.tour.api.client.core.AreaApi;
import com.tour.api.client.core.model.area.entity.AreaMap;
import com.tour.api.client.core.model.area.entity.AreaSpot;
import com.melritix.activity.event.ChangeMyPositionEvent;
import com.melritix.application.MyApplication;
import com.melritix.util.GuideUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.model.SpotCache;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Polls AMap location every 5s while alive, holding a partial wake lock so updates continue with
 * the screen off.
 */
public class LocationService extends Service implements AMapLocationListener {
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
		
		com.c.a.g.d.e("oncreate");
		 // The wake lock is taken in onCreate and released in onDestroy; the two calls must stay
		 // paired.
		 startLocation(5000);
		 
		acquireWakeLock();
	}
	private void startLocation(int interval){
		locationClient = new AMapLocationClient(this);
    	locationOption = new AMapLocationClientOption();
    	// 设置定位监听
    	locationClient.setLocationListener(this);
    	// 设置为高精度定位模式
    	locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
    	locationOption.setInterval(interval);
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
	  /**
	   * PARTIAL_WAKE_LOCK keeps the CPU running but not the screen.
	   */
	  private void acquireWakeLock() {
          powerManager = (PowerManager) getSystemService(POWER_SERVICE);
          wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CPUKeepRunning");
          wakeLock.acquire();
  }
	 private int locationCount;
	AreaMap areaMap;
	@Override
	 public void onDestroy()
	 {
		 wakeLock.release(); 
		 com.c.a.g.d.e("onDestroy");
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
	 private boolean intervalReset = false;
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
		    if (location.getErrorCode() == 0) {
		    	location.getLocationType();
		    	Double latitude = location.getLatitude();
		    	Double longitude = location.getLongitude();
		    	String addr = location.getAddress();
		    	if(addr!=null)PrefsUtil.putString("address", addr);
		    	com.c.a.g.d.e("amapLocation: latitude "+latitude+" longitude "+longitude);
	    		if(latitude!=null && longitude!=null){
	    			// At a 5s interval, a server lookup happens on fix 2 and then every 120 fixes
	    			// (10 minutes); locationCount advances only on valid fixes.
	    			if(locationCount%120 ==2){
	    				requestCurrentLocation(longitude, latitude);
	    				com.c.a.g.d.e("10 分钟");
	    			}
	    			locationCount++;
	    			PrefsUtil.putString("latitude",latitude+"");
	    			PrefsUtil.putString("longitude",longitude+"");
	    			
	    			// areaMap is never assigned in this class; if it stays null, spot matching and
	    			// the position event are skipped.
	    			if(areaMap!=null){
	    				com.c.a.g.d.e("areaMap != null");
	    				List<AreaSpot>  spotList =areaMap.getSpotList();
	    					  if(spotList!=null && spotList.size()>0){
	    					   com.c.a.g.d.e("spotList != null");
	    					   com.c.a.g.d.e("spotList:"+spotList.size());
	    					   // 根据经纬度判断距哪个景点最近
		    					 AreaSpot spot 
		    					 =GuideUtil.showGuideLocation
		    							 (latitude, longitude, spotList,150.0F);	
		    					 if(spot!=null ){
		    						 com.c.a.g.d.e("areaSpot != null");
		    						 // A spot is narrated only once per SpotCache.spotMap
		    						 // lifetime, because its id is added when play starts.
		    						 if(SpotCache.spotMap!=null
		    							&& !SpotCache.spotMap.containsKey(spot.getId()) //只添加一次
		    						   	&&MyApplication.isScenicDialogShown ==true
		    						   	)
		    						 {
		    							 com.c.a.g.d.e("name:"+spot.getSname());
		    							 String mp3 ="http://audio.tourguide.example/"+spot.getAudioUrl();
		    							 
		    							 // Auto-play requires auto-guide on and sound disabled,
		    							 // the same pair the player switch shows as "on".
		    							 if(MyApplication.isAutoGuide&&!MyApplication.isSoundEnabled){
			    							// 开始播放语音解释	
		    								 SpotCache.spotMap.put(spot.getId(),spot);
		    								 Intent paly  = new Intent(this,PlayMusicService.class);
		    								 paly.putExtra("action", "play");
		    								 paly.putExtra("mp3Url",mp3);
		    								 paly.putExtra("playName", spot.getSname());
		    								 paly.putExtra("id",spot.getId());
		    								
		    								 startService(paly);
		    								 MyApplication.spotId = spot.getId();
	    				        	 }
		    						 }
		    					 }		    					 
	    			 }
	    				EventBus.getDefault().post(new ChangeMyPositionEvent(areaMap.getId(), longitude, latitude));
	    			}
	    		}
		    	// On the first successful fix the client is rebuilt once, with the same 5s
		    	// interval.
		    	if(!intervalReset){
		    		stopLocation();
		    		startLocation(5000);
		    		intervalReset = true;
		    	}
		    } else {
		    	//定位失败
		        String errText = "location Error, ErrCode:" + location.getErrorCode() + ", errInfo:"+ location.getErrorInfo();
		        com.c.a.g.d.e(errText);
		    }
		}
	}

private void requestCurrentLocation(Double longitude, Double latitude) {
		AreaApi.getCurrentLocation(longitude, latitude, new LocationCallback(this));
	}

	private void loadAreaMap(Long areaId,File file){
		AreaApi.getAreaMap(areaId, new AreaMapCallback(this,file));
	}
	  /**
	   * Reads the whole file as UTF-8 and returns an empty string on any exception. The read size
	   * comes from available().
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

}
