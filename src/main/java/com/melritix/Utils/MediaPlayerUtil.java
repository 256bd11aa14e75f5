/*
 * Keeps one MediaPlayer for scenic audio guides. setDataSource releases any old player, picks a
 * downloaded local file if one exists, otherwise the network address, and prepares asynchronously.
 * Every control method checks the prepared flag, so calls made before preparation finishes or
 * after release do nothing, or return 0.
 */
package com.melritix.Utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;

/**
 * 景区简介页的语音播放器（单例）
 * <p>
 * 景区语音已下载到本地时播放本地文件，否则播放网络地址；准备好后显示播放条。
 */
public class MediaPlayerUtil {

	private static MediaPlayerUtil instance;

	private MediaPlayer mediaPlayer;
	/**
	 * 是否已准备好（准备好之前不能播放、取进度和时长）
	 */
	private boolean prepared = false;

	private MediaPlayerUtil() {
	}

	/**
	 * The context is not used to build the instance; it serves only to match the callers' call
	 * style.
	 */
	public static synchronized MediaPlayerUtil getInstance(Context context) {
		if (instance == null) {
			instance = new MediaPlayerUtil();
		}
		return instance;
	}

	/**
	 * 设置要播放的景区语音
	 *
	 * @param jqid     景区id（用来找本地已下载的语音）
	 * @param progress 准备好后从这里开始（毫秒）
	 * @param play     准备好后是否立即播放
	 * @param musicURL 网络语音地址
	 * @param layout   播放条，准备好后显示
	 */
	public void setDataSource(Context context, String jqid, final int progress, final boolean play,
			String musicURL, final LinearLayout layout) {
		// Releasing first means starting a new source always stops the previous audio and resets
		// prepared.
		releaseMediaPlayer();
		String local = DirectoryUtil.getInstance(context).getDirScenic(jqid);
		// The local copy is preferred whenever its path exists, so downloaded audio plays without
		// a network.
		String source = new File(local).exists() ? local : musicURL;

		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Set inside the callback, because seekTo, start and the getters are only valid on
				// this player after preparation.
				prepared = true;
				if (progress > 0) {
					mp.seekTo(progress);
				}
				if (play) {
					mp.start();
				}
				if (layout != null) {
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
		try {
			mediaPlayer.setDataSource(source);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			// On a bad source the player is dropped at once, so the play and pause calls later in
			// this class silently do nothing and the bar is never shown.
			releaseMediaPlayer();
		}
	}

	/**
	 * 继续播放
	 */
	public void play() {
		// Checking prepared keeps start from being called while prepareAsync is still running.
		if (mediaPlayer != null && prepared) {
			mediaPlayer.start();
		}
	}

	/**
	 * 从position（毫秒）开始播放
	 */
	public void play(int position) {
		if (mediaPlayer != null && prepared) {
			mediaPlayer.seekTo(position);
			mediaPlayer.start();
		}
	}

	/**
	 * 暂停
	 */
	public void pause() {
		if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
	}

	/**
	 * 当前播放位置（毫秒），未准备好时为0
	 */
	public int getCurrentPostion() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	/**
	 * 总时长（毫秒），未准备好时为0
	 */
	public int getDuration() {
		if (mediaPlayer != null && prepared) {
			return mediaPlayer.getDuration();
		}
		return 0;
	}

	/**
	 * 停止并释放播放器
	 */
	public void releaseMediaPlayer() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Reset even when there is no player, so state stays consistent after repeated releases.
		prepared = false;
	}
}
