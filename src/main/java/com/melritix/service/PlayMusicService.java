/*
 * Plays one guide audio track at a time with a single MediaPlayer and mirrors its state to the
 * floating player. Commands arrive as start intents: "play" carries a URL and a title, and the
 * overlay's controls send "start", "pause", "seekto" and "stop". play, pause, onPrepared and
 * onCompletion each write a play status to PrefsUtil, broadcast "com.ailvgo.playorpause", send the
 * matching action to GeneralPlayerService and post a JSPlayOrPauseEvent. A one-second Timer hands
 * progress ticks to a main-thread Handler. Tracks not yet cached are downloaded in the background
 * so that later plays read the local file.
 */
package com.melritix.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.melritix.activity.event.AudioDurationEvent;
import com.melritix.activity.event.JSPlayOrPauseEvent;
import com.melritix.application.MyApplication;
import com.melritix.util.PrefsUtil;
import com.melritix.util.StorageUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PlayMusicService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
	/**
	 * stop() sets this to null; play, pause, seekTo and the progress handler check for null first.
	 */
	public MediaPlayer mediaPlayer; 
	/**
	 * Its task is scheduled in onCreate and cancelled in stop().
	 */
	private Timer progressTimer = new Timer(); 	

	@Override
	public IBinder onBind(Intent t) {
		return null;
	}
      
	 @Override  
   public void onCreate() {  
	 com.lidroid.xutils.util.LogUtils.e("onCreate");
	        try {  
	                mediaPlayer = new MediaPlayer();  
	                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);  
	                mediaPlayer.setOnBufferingUpdateListener(this);  
	                mediaPlayer.setOnPreparedListener(this);  
	                mediaPlayer.setOnCompletionListener(this);  
	                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
	                        @Override
	                        public boolean onError(MediaPlayer mp, int what, int extra) {
	                                // Clearing currentUrl makes the next play of the same URL go
	                                // through reset and prepare instead of start(). Returning
	                                // false lets MediaPlayer go on to call onCompletion.
	                                currentUrl = "";
	                                return false;
	                        }
	                });
	        } catch (Exception e) {
	                e.printStackTrace();
	        }  
    // progressTask and progressHandler are field initializers, so they exist before this call. The
    // first tick fires at once, then one every 1000 ms.
    progressTimer.schedule(progressTask, 0, 1000);  
   downloader = new HttpUtils();
   }  

private HttpUtils downloader;
@Override  
     public int onStartCommand(Intent intent, int flags, int startId) { 
	 com.lidroid.xutils.util.LogUtils.e("onStart");
	 if(intent==null)return super.onStartCommand(intent, flags, startId);
	 String action = intent.getStringExtra("action");	 
	 if(action==null)return super.onStartCommand(intent, flags, startId);
	 com.lidroid.xutils.util.LogUtils.e("action:"+action);
	 // Read on every command, not only "play"; a missing extra gives 0.
	 mediaId = intent.getLongExtra("id",0);
             if(action.equals("play")){  
		   String path = intent.getStringExtra("mp3Url");  
		   String title = intent.getStringExtra("playName");
		   com.lidroid.xutils.util.LogUtils.e(path);
		   // An empty path ends the command without touching the player or the overlay.
		   if(path.isEmpty())return super.onStartCommand(intent, flags, startId);
		   playUrl(path);  
		   com.lidroid.xutils.util.LogUtils.e("onStart");
		   // The overlay is told to show or retitle itself before the track is prepared, so the
		   // title appears while the track buffers.
		   Intent i = new Intent(this, GeneralPlayerService.class);
		   i.putExtra("action", "play");
		   i.putExtra("playName", title);
		   startService(i);
		 
             }else if(action.equals("start")){
            	 play();
            	 
             }else if(action.equals("pause")){ 
            	 pause();
            	 
           }else if(action.equals("seekto")){
            	
                   // The position is a 0..100 percent from the overlay's SeekBar.
                   int currentPercentage = intent.getIntExtra("position",0);  
                   seekTo(currentPercentage);
                   
             }else if(action.equals("stop")){ 
            	 
            	 stop();
             }
     	    
 	   
 	 return super.onStartCommand(intent, flags, startId);
     }  
private Long mediaId;
@Override  
     public void onDestroy() {  
	stop();
	MyApplication.isMusicPlaying = false;
	com.lidroid.xutils.util.LogUtils.e("onDestroy");
         super.onDestroy();
     } 

 /**
  * The source the player was last prepared with, either a local path or a remote URL. The error
  * paths clear it so that the next request prepares again.
  */
 private String currentUrl="";
/**
 * Uses the cached copy when it exists. Otherwise it starts a download beside the cache path
 * (".tmp", renamed to it once complete) and still streams the remote URL.
 */
public void playUrl(String url) { 
	// 如果本地有这个文件，语音讲解从本地取出播放 
		   File file = getCacheFile(url);
		   // The cached path replaces the URL. Only the file's existence is checked, but downloads
		   // write to a ".tmp" file first, so a partial download never exists under the final
		   // name.
		   if(file != null && file.exists()) {
			   url = file.getAbsolutePath();
		   }else{
			   downloadFile(url, file.getAbsolutePath());
		   }
		    	try {
		    		// 播放的url不是同一个才重新开始播放
		    		if(url.equals(currentUrl)){
		    			play();
		    			com.lidroid.xutils.util.LogUtils.e("play");
		    		}else{
		    			com.lidroid.xutils.util.LogUtils.e("reset");
		    			// 暂停背景音频
		    			Intent intent  = new Intent();
					             intent.setAction("com.ailvgo.playorpause");
					             intent.putExtra("action", "pause");
				                 // Other audio is told to pause before the new source is loaded.
				                 sendBroadcast(intent);
		    		// currentUrl is updated before preparing, so a repeat of this URL is treated
		    		// as the same track.
		    		currentUrl = url;
				    mediaPlayer.reset();
			        mediaPlayer.setDataSource(url);
				    // prepareAsync returns at once, and onPrepared starts playback when buffering
				    // completes.
				    mediaPlayer.prepareAsync(); // 缓冲
		    		}
		    
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				currentUrl = "";
				e.printStackTrace();

			}
}
public void seekTo(int position){
	if (mediaPlayer != null ) {
		// Converts the percent to milliseconds, for example a 200000 ms track at 25 gives 50000.
		// The int product stays in range for durations up to about 21474836 ms.
		int p = mediaPlayer.getDuration()*position/100;
		com.lidroid.xutils.util.LogUtils.e("positionpositionposition"+p);
		mediaPlayer.seekTo(p);
		
	   }
}
public void play(){
	// Starts the player without checking its state, then reports the start everywhere: status 1,
	// the broadcast, "start" to the overlay, isMusicPlaying and the event.
	if (mediaPlayer != null ) {
		mediaPlayer.start();
		 PrefsUtil.setPlayStatus(1);
        Intent intent  = new Intent();
	             intent.setAction("com.ailvgo.playorpause");
	             intent.putExtra("action", "start");
                 sendBroadcast(intent);
      

                 Intent i = new Intent(this, GeneralPlayerService.class);
                 i.putExtra("action", "start");
                 startService(i);
                  MyApplication.isMusicPlaying = true;
                 EventBus.getDefault().post(new JSPlayOrPauseEvent(true));
	   }
}
public void pause(){
	// Acts only while playing, so a second pause sends nothing.
	if (mediaPlayer != null && mediaPlayer.isPlaying()) {
		mediaPlayer.pause(); 
		 PrefsUtil.setPlayStatus(2);
                Intent intent  = new Intent();
		             intent.setAction("com.ailvgo.playorpause");
		             intent.putExtra("action", "pause");
	                 sendBroadcast(intent);
	     com.lidroid.xutils.util.LogUtils.e("action:pause");
	    
				  Intent i = new Intent(this, GeneralPlayerService.class);
				  i.putExtra("action", "pause");
				  startService(i);
				  MyApplication.isMusicPlaying = false;
				  EventBus.getDefault().post(new JSPlayOrPauseEvent(false));
	   }
}
public void stop(){
	// A released player cannot be reused, so the field is nulled. stop() runs again from onDestroy
	// after stopSelf, and these null checks then skip the release and the timer cancel.
	if (mediaPlayer != null) {
		mediaPlayer.stop(); 
		mediaPlayer.release();  
		mediaPlayer = null;
		PrefsUtil.setPlayStatus(3);
		MyApplication.isMusicPlaying = false;
	   }
	if (progressTimer != null) {
		progressTimer.cancel();
		progressTimer = null;
	   }
	
	            Intent intent  = new Intent();
		        intent.setAction("com.ailvgo.playorpause");
		        intent.putExtra("action", "pause");
		        sendBroadcast(intent);
		        // Stopping GeneralPlayerService runs its onDestroy, which detaches the floating
		        // window.
		        stopService(new Intent(this, GeneralPlayerService.class));
		        com.lidroid.xutils.util.LogUtils.e("stopService");
    stopSelf();  
}
TimerTask progressTask = new ProgressTask(this); 

@SuppressLint("HandlerLeak")
Handler progressHandler = new PlayHandler(this); 

@Override
public void onPrepared(MediaPlayer arg0) {
	// 装载完毕回调 
        arg0.start();
        // arg0 is the player prepared in playUrl. Playback begins here, when prepareAsync
        // completes, so the same notifications as play() follow.
        PrefsUtil.setPlayStatus(1);
        Intent intent  = new Intent();
        intent.setAction("com.ailvgo.playorpause");
        intent.putExtra("action", "start");
        sendBroadcast(intent);
		Intent i = new Intent(this, GeneralPlayerService.class);
        i.putExtra("action", "start");
        startService(i);
         MyApplication.isMusicPlaying = true;	
         EventBus.getDefault().post(new JSPlayOrPauseEvent(true));

} 
@Override  
    public void onBufferingUpdate(MediaPlayer arg0, int percent) { 
	//缓冲 
	Intent  intent = new Intent(this, GeneralPlayerService.class);
	 // The buffering percent goes to the overlay as secondary progress on the same 0..100 scale.
	 intent.putExtra("action", "secondProgress");
    intent.putExtra("progress", percent);
	startService(intent);
} 
@Override  
public void onCompletion(MediaPlayer arg0) { 
	//播放结束 	
	PrefsUtil.setPlayStatus(2);
	 // Completion reports the same state as pause, status 2 and "pause" everywhere, without
	 // calling pause(), which would skip because the player is no longer playing.
	 Intent intent  = new Intent();
     intent.setAction("com.ailvgo.playorpause");
     intent.putExtra("action", "pause");
     sendBroadcast(intent);
		Intent i = new Intent(this, GeneralPlayerService.class);
        i.putExtra("action", "pause");
        startService(i);
        	MyApplication.isMusicPlaying = false;
	  EventBus.getDefault().post(new JSPlayOrPauseEvent(false));
}

/**
 * Target paths with a download in flight. add returns false for a path already present, so each
 * file is downloaded once at a time. Both callback outcomes remove the path, so a failed file can
 * be retried.
 */
private final java.util.Set<String> downloading = new java.util.HashSet<String>();
private void downloadFile(String url,String file){
	  if(!downloading.add(file))return;
	  DownloadCallback callback = new DownloadCallback(this);
	  callback.target = file;
	  // The download writes target + ".tmp", and DownloadCallback renames it to the target when it
	  // succeeds.
	  downloader.download(url, file + ".tmp", true, callback);
}
private File getCacheFile(String url) {
	// The cache name is the URL's last path segment: a URL ending in "/guide/12.mp3" maps to
	// "12.mp3" in the mp3 folder. URLs that share a last segment share one cache file.
	String file_name = url.substring(url.lastIndexOf("/")+1); 
	String fileUrl = StorageUtil.getDirResource() + "mp3" + File.separator + file_name;
	File file = new File(fileUrl);
	File parentFile = file.getParentFile();
	if(!parentFile.exists()){
		parentFile.mkdirs();
	}
	return file;
}


/**
 * 每秒触发一次，交给主线程的 progressHandler 去读取播放进度。
 */
private static class ProgressTask extends TimerTask {
	private final PlayMusicService service;

	ProgressTask(PlayMusicService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// Runs on the Timer's thread. It touches no player state and only posts message 0 to
		// progressHandler, which handles it on the main looper.
		service.progressHandler.sendEmptyMessage(0);
	}
}

/**
 * 播放中把当前进度和总时长发给悬浮播放器，并通知界面语音时长。
 */
private static class PlayHandler extends Handler {
	private final PlayMusicService service;

	PlayHandler(PlayMusicService service) {
		// Bound to the main looper, so the player is read on the main thread even though the ticks
		// come from the Timer thread.
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		MediaPlayer player = service.mediaPlayer;
		// Ticks while paused, stopped or not yet prepared do nothing.
		if (player == null || !player.isPlaying()) {
			return;
		}
		int max = player.getDuration();
		// getDuration gives -1 when no duration is available, and such ticks are skipped.
		if (max <= 0) {
			return;
		}
		int current = player.getCurrentPosition();
		Intent intent = new Intent(service, GeneralPlayerService.class);
		intent.putExtra("action", "progress");
		intent.putExtra("max", max);
		intent.putExtra("current", current);
		service.startService(intent);
		// Posted on every tick while playing, not only when the duration changes.
		EventBus.getDefault().post(new AudioDurationEvent(max));
	}
}

/**
 * 语音文件已写入缓存目录，下次播放同一个语音时从本地取出。
 */
private static class DownloadCallback extends RequestCallBack<File> {

	private final PlayMusicService service;
	/**
	 * Set by downloadFile right after construction. It holds the final path, while the download
	 * itself writes to target + ".tmp".
	 */
	private String target;

	DownloadCallback(PlayMusicService service) {
		this.service = service;
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		// The rename gives the file its final name only after a complete download, which is the
		// name playUrl checks for.
		new File(target + ".tmp").renameTo(new File(target));
		service.downloading.remove(target);
		com.lidroid.xutils.util.LogUtils.e("download: " + responseInfo.result);
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		service.downloading.remove(target);
		com.lidroid.xutils.util.LogUtils.e("download failed: " + msg);
	}
}
}
