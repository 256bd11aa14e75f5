/*
 * Binds chat messages to list rows, showing either text or a voice bubble, and plays the recorded
 * audio file when a bubble is tapped. getView picks the row content by message type. For voice
 * rows it adds the bubble's frame animation to a shared list and wires a click that calls
 * playVoice. playVoice manages the single MediaPlayer field and replaces a player that is still
 * playing; releaseMedia lets the host stop and free it.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.entity.ChatMessage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

	private Context context;
	private List<ChatMessage> messageList;
	private MediaPlayer mediaPlayer;
	/**
	 * Holds the animation of each bound voice row so that a tap can rewind all of them before one
	 * starts. An entry is added every time a voice row is bound.
	 */
	private List<AnimationDrawable> myAnimation = new ArrayList<AnimationDrawable>();
	
	public ChatMessageAdapter(Context context, List<ChatMessage> list){
		this.context = context;
		messageList = list;
	}
	
	class ViewHolder {
		private TextView tv_time;
		private TextView tv_voiceTime;
		private TextView tv_content;
		private RelativeLayout rl_playVoice;
		private ImageView iv_animation;
	}
	
	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int position) {
		return messageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(context).inflate(R.layout.chatmessage_item, null);
			holder = new ViewHolder();
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		final ChatMessage message = messageList.get(position);
		holder.tv_time = (TextView) view.findViewById(R.id.chat_item_time);
		holder.tv_time.setText(message.getDateTime());
		
		holder.tv_content = (TextView) view.findViewById(R.id.chat_item_content);
		holder.rl_playVoice = (RelativeLayout) view.findViewById(R.id.chat_play_voice);
		// Only the exact type "TXT" is shown as text. Any other type is treated as voice, and its
		// message body is used as the audio file path.
		if (message.getType().equals("TXT")) {
			holder.tv_content.setVisibility(View.VISIBLE);
			holder.rl_playVoice.setVisibility(View.GONE);
			holder.tv_content.setText(message.getMessageBody());
		} else {
			holder.tv_content.setVisibility(View.GONE);
			holder.rl_playVoice.setVisibility(View.VISIBLE);
			holder.tv_voiceTime = (TextView) view.findViewById(R.id.chat_item_voicetime);
			holder.iv_animation = (ImageView) view.findViewById(R.id.user_voice_animation);
			
			holder.tv_voiceTime.setText(message.getVoicelength());
			// The cast requires the image's background to be an AnimationDrawable; this is the
			// frame animation shown while the clip plays.
			final AnimationDrawable animationDrawable = (AnimationDrawable) holder.iv_animation.getBackground();
			myAnimation.add(animationDrawable);
			holder.rl_playVoice.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					File file = new File(message.getMessageBody());
					// If the path is missing or points to a directory, the tap does nothing.
					if (file.exists() && file.isFile()) {
						playVoice(message.getMessageBody(), animationDrawable);
						System.out.println("paly");
						// Playback is started first. Then every collected animation is stopped and
						// rewound to frame 0, so only the tapped bubble is left animating.
						for (AnimationDrawable an : myAnimation) {
							an.stop();
							an.selectDrawable(0);// 选择第一帧显示
						}
						animationDrawable.start();
					} 
				}
			});
		}
		
		return view;
	}

	public void playVoice(String mediaPath,final AnimationDrawable animationDrawable){
		File file = new File(mediaPath);
		if (file.exists()) {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		
			// A clip that is already playing is stopped and released before a new player is
			// created, so taps do not overlap playback.
			if(mediaPlayer !=null && mediaPlayer.isPlaying()){ // 已经有音频文件在播放的处理
				if (animationDrawable.isRunning()){
					animationDrawable.stop();
					animationDrawable.selectDrawable(0);// 选择第一帧显示
				}
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			
			mediaPlayer = new MediaPlayer();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			try {
				mediaPlayer.setDataSource(mediaPath);
				// prepare() blocks until the file is ready. A source that fails ends in the
				// IOException handler, and playback does not start.
				mediaPlayer.prepare();
				// On completion the player is released and the field is cleared, so the next tap
				// builds a fresh player. The bubble's animation is also rewound to its first
				// frame.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mediaPlayer.release();
						mediaPlayer = null;
						if (animationDrawable.isRunning()){
							animationDrawable.stop();
							animationDrawable.selectDrawable(0);// 选择第一帧显示
						}
					}
				});
				mediaPlayer.start();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	public void releaseMedia(){
		// This acts only while audio is playing. It then stops, releases and clears the player.
		if(mediaPlayer != null && mediaPlayer.isPlaying()){
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
