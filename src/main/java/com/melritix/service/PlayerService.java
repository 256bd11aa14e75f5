/*
 * Bound service that wraps one MediaPlayer for guide audio. playMusic resets the player and
 * prepares it asynchronously. onPrepared marks it loaded and starts playback. stopMusic resets it
 * and clears loaded, and pauseOrPlay only resumes while something is loaded. A start intent with
 * action=pause toggles playback and broadcasts the resulting state to PlayerReceiver.
 */
package com.melritix.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.melritix.brocastreceiver.PlayerReceiver;

/**
 * 导览语音播放服务（绑定方式使用）：播放、暂停/继续、停止一个音频。
 * 通知栏的暂停按钮以 action=pause 启动本服务，切换暂停/播放并通知 PlayerReceiver 更新图标。
 */
public class PlayerService extends Service implements MediaPlayer.OnPreparedListener {

	public class LocalBinder extends Binder {
		public PlayerService getService() {
			return PlayerService.this;
		}
	}

	private final IBinder binder = new LocalBinder();

	private MediaPlayer mediaPlayer;

	/**
	 * 是否被停止（stopMusic），播放新的音频时清除
	 */
	public boolean isStop;

	/**
	 * 是否有准备好的音频在播放或暂停中（playMusic准备完成之后、stopMusic之前）
	 */
	private boolean loaded;

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "pause".equals(intent.getStringExtra("action"))) {
			boolean paused = pauseOrPlay();
			// "playing"：显示播放图标（已暂停）；"pause"：显示暂停图标（播放中）
			Intent receiverIntent = new Intent(this, PlayerReceiver.class);
			receiverIntent.setAction("com.lttclaw.playerReceiver");
			receiverIntent.putExtra("action", paused ? "playing" : "pause");
			sendBroadcast(receiverIntent);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 播放音频（本地路径或网址），准备好后开始
	 */
	public void playMusic(String url) {
		try {
			// reset must precede setDataSource, which only an idle player accepts. loaded is
			// cleared so that pauseOrPlay cannot start the new source before onPrepared.
			mediaPlayer.reset();
			loaded = false;
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
			isStop = false;
		} catch (Exception e) {
			// If the path or URL is bad, only the trace is printed. The player stays reset with
			// loaded false, and isStop keeps its earlier value because the exception skips the
			// line that clears it.
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loaded = true;
		mp.start();
	}

	/**
	 * 停止播放
	 */
	public void stopMusic() {
		mediaPlayer.reset();
		loaded = false;
		isStop = true;
	}

	/**
	 * 播放中则暂停，暂停中则继续
	 *
	 * @return true 表示现在没有在播放（已暂停）
	 */
	public boolean pauseOrPlay() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		} else if (loaded) {
			mediaPlayer.start();
		}
		// When nothing is loaded or playing, no player call is made and the result is true, for
		// example right after stopMusic.
		return !mediaPlayer.isPlaying();
	}

	/**
	 * 是否有音频可以暂停/继续（已播放且未停止）
	 */
	public boolean isPause() {
		return loaded;
	}

	@Override
	public void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}
}
