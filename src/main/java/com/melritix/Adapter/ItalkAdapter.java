/*
 * Shows a list of voice posts, each row with author, title, short date, avatar, like and comment
 * counts, and an inline player for the post's audio. The row whose index equals currentPosition
 * shows its player panel and pause icon. Tapping play either plays a copy already saved in the
 * cache folder or downloads it first. A single MediaPlayer and Timer are shared by all rows, so
 * starting one post stops the one already playing, and a 250 ms timer task keeps that row's seek
 * bar in step. Tapping like marks the row locally and posts the like to the server; tapping
 * comment opens the comment screen or, with no saved login, asks to open the login screen.
 */
package com.melritix.Adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Activity.CommentActivity;
import com.melritix.activity.LoginActivity;
import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.view.RoundImageView;
import com.melritix.entity.ITalkInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ItalkAdapter extends BaseAdapter {
	private List<ITalkInfo> list;
	private Context context;
	private String path;
	private HttpUtils httpUtils;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Index of the row whose player panel is open, or -1 when none is; getView compares every row
	 * against it, so changing it and calling notifyDataSetChanged collapses all other rows.
	 */
	public int currentPosition = -1;
	/**
	 * Shared by all rows and replaced on each playVoice call; it is null when nothing is playing
	 * or after playback has completed.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Created anew in playVoice and cancelled when playback stops or completes; only the task
	 * scheduled after the latest playVoice updates a seek bar.
	 */
	private Timer timer;
	private List<Integer> priaseStaus;
	// 1 marks a position that has already been liked
	private int priase[];

	public ItalkAdapter(Context context, List<ITalkInfo> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.pic_large).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100).build();
		httpUtils = new HttpUtils();
		// Downloaded audio is cached here under the last path segment of its URL, so a later tap
		// on the same post plays the file without downloading it again.
		path = DirectoryUtil.getInstance(context).getDirTemp() + "/italk/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		priaseStaus = new ArrayList<Integer>();
		priase = new int[1000];
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.italk_item, null);
			holder = new ViewHolder();
			holder.italk_comment = (TextView) convertView
					.findViewById(R.id.italk_usercomment);
			holder.italk_face = (RoundImageView) convertView
					.findViewById(R.id.italk_item_photo);
			holder.italk_playtime = (TextView) convertView
					.findViewById(R.id.italk_item_currenttime);
			holder.italk_time = (TextView) convertView
					.findViewById(R.id.italk_usertime);
			holder.italk_title = (TextView) convertView
					.findViewById(R.id.italk_voicename);
			holder.italk_totaltime = (TextView) convertView
					.findViewById(R.id.italk_item_totaltime);
			holder.italk_userlike = (TextView) convertView
					.findViewById(R.id.italk_userlike);
			holder.italk_username = (TextView) convertView
					.findViewById(R.id.italk_username);
			holder.iv_play = (ImageView) convertView
					.findViewById(R.id.italk_playorpause);
			holder.rl_playvoice = (RelativeLayout) convertView
					.findViewById(R.id.italk_item_playvoice);
			holder.seekBar = (SeekBar) convertView
					.findViewById(R.id.italk_seekbar);
			holder.italk_progress = (TextView) convertView
					.findViewById(R.id.italk_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Because views are recycled, the panel visibility and the icon are set on every bind, not
		// only when the view is inflated.
		if (currentPosition == position) {
			holder.rl_playvoice.setVisibility(View.VISIBLE);
			holder.iv_play.setImageResource(R.drawable.btn_pause);
		} else {
			holder.rl_playvoice.setVisibility(View.GONE);
			holder.iv_play.setImageResource(R.drawable.btn_play);
		}
		final ViewHolder finalholder = holder;
		final ITalkInfo info = list.get(position);
		// Drops the first five characters and everything from the last colon onward. If the string
		// is shaped like yyyy-MM-dd HH:mm:ss, this leaves MM-dd HH:mm.
		finalholder.italk_time.setText(info.getDate().substring(5,
				info.getDate().lastIndexOf(":")));
		finalholder.italk_username.setText("发布者" + "  " + info.getAuthorName());
		finalholder.italk_title.setText(info.getTitle());
		finalholder.italk_userlike.setText(overMax(info.getPraise()));
		finalholder.italk_comment.setText(overMax(info.getCommentNum()));
		finalholder.italk_playtime.setText("00:00");
		finalholder.italk_totaltime.setText("00:00");
		imageLoader.displayImage(info.getLogoPic(), finalholder.italk_face,
				options);
		// A liked row shows a fixed label in place of the count and is disabled, so it cannot be
		// liked twice.
		if (priase[position] == 1) {
			finalholder.italk_userlike.setBackgroundResource(R.drawable.btn_like_down);
			finalholder.italk_userlike.setText("已赞");
			finalholder.italk_userlike.setTextColor(context.getResources()
					.getColor(R.color.white));
			finalholder.italk_userlike.setEnabled(false);
		} else {
			finalholder.italk_userlike.setBackgroundResource(R.drawable.btn_like_nor);
			finalholder.italk_userlike.setText(overMax(info.getPraise()));
			finalholder.italk_userlike.setTextColor(context.getResources()
					.getColor(R.color.chat_gray));
			finalholder.italk_userlike.setEnabled(true);
		}
		holder.iv_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// An open panel means this row is the one playing, so the tap collapses it and
				// stops playback.
				if (finalholder.rl_playvoice.getVisibility() == View.VISIBLE) {
					finalholder.rl_playvoice.setVisibility(View.GONE);
					currentPosition = -1;
					notifyDataSetChanged();
					stopVoice();
					finalholder.iv_play.setImageResource(R.drawable.btn_play);
				} else {
					final String url = info.getMusicURL();
					// Keeps only the text after the last '/': for a URL ending in a/b/c.mp3 the
					// cached file is path + "c.mp3".
					final String filePath = url.substring(
							url.lastIndexOf("/") + 1, url.length());
					File soundFile = new File(path + filePath);
					if (soundFile.exists()) {
						finalholder.rl_playvoice.setVisibility(View.VISIBLE);
						finalholder.italk_progress.setVisibility(View.GONE);
						// currentPosition is set before notifyDataSetChanged so that the redraw
						// opens this row and collapses the rest.
						currentPosition = position;
						notifyDataSetChanged();
						playVoice(path + filePath, (ImageView) v);
						// The seek bar works in milliseconds, the unit MediaPlayer uses for
						// duration and position, so progress values can go straight to seekTo.
						finalholder.seekBar.setMax(getDuration());
						if (timer != null) {
							timer.schedule(new TimerTask() {

								@Override
								public void run() {
									// isPlay is false once playback stops or completes, so the
									// task leaves the bar where it stopped.
									if (isPlay) {
										finalholder.seekBar
												.setProgress(getCurrentPosion());
									}
								}
							}, 0, 250);
						}
						finalholder.iv_play
								.setImageResource(R.drawable.btn_pause);
					} else {
						// Saves to a ".tmp" name and renames on success, so the cache check above
						// only finds fully downloaded files.
						httpUtils.download(url, path + filePath + ".tmp",
								new RequestCallBack<File>() {

									@Override
									public void onLoading(long total,
											long current, boolean isUploading) {
										super.onLoading(total, current,
												isUploading);
										// If the server sends no length, total may be 0 and no
										// percentage is shown.
										if (total > 0) {
											finalholder.italk_progress
													.setText((100 * current / total)
															+ "%");
										}
									}

									@Override
									public void onStart() {
										super.onStart();
										finalholder.italk_progress
												.setVisibility(View.VISIBLE);
									}

									@Override
									public void onSuccess(
											ResponseInfo<File> arg0) {
										arg0.result.renameTo(new File(path + filePath));
										Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT)
												.show();
										finalholder.rl_playvoice
												.setVisibility(View.VISIBLE);
										finalholder.italk_progress
												.setVisibility(View.GONE);
										// If the screen was paused while downloading, the file
										// stays cached and is not played; the panel is still
										// shown.
										if (isPaused) {
											return;
										}
										currentPosition = position;
										notifyDataSetChanged();
										playVoice(path + filePath,
												(ImageView) v);
										finalholder.seekBar
												.setMax(getDuration());
										if (timer != null) {
											timer.schedule(new TimerTask() {

												@Override
												public void run() {
													if (isPlay) {
														finalholder.seekBar
																.setProgress(getCurrentPosion());
													}
												}
											}, 0, 250);
										}
										finalholder.iv_play
												.setImageResource(R.drawable.btn_pause);
									}

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
										Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT)
												.show();
									}
								});
					}
				}
			}
		});
		finalholder.italk_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A saved phone other than the default "0" counts as logged in.
				String phone = PrefsUtil.getString("phone", "0");
				if (phone != null && !phone.equals("0")) {
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra("itemType", "iTalk");
					intent.putExtra("jqid", info.getId());
					intent.putExtra("title", "脱口秀评论");
					context.startActivity(intent);
				} else {
					final AlertDialog dlg1 = new AlertDialog.Builder(context)
							.create();
					dlg1.show();
					Window window = dlg1.getWindow();
					window.setContentView(R.layout.download_dialog);
					TextView tv = (TextView) window
							.findViewById(R.id.download_dialog_text);
					tv.setText("亲，您还没有登录，登陆后才可评论!是否要跳转登录页面？");
					TextView ok = (TextView) window
							.findViewById(R.id.download_dialog_yes);
					ok.setText("跳转");
					ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);
							dlg1.dismiss();
						}
					});
					TextView cancel = (TextView) window
							.findViewById(R.id.download_dialog_no);
					cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg1.dismiss();
						}
					});
				}
			}
		});
		finalholder.italk_userlike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set before the request returns, so the row shows as liked whatever
				// the server answers.
				priase[position] = 1;
				notifyDataSetChanged();
				addPriase(info.getId(), position);
			}
		});
		finalholder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeks only when the user lets go of the thumb, not on each drag step.
				play(seekBar.getProgress());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Runs on timer updates as well as drags, so both labels follow playback.
				finalholder.italk_totaltime.setText(timeFormat(seekBar.getMax()));
				finalholder.italk_playtime.setText(timeFormat(progress));
			}
		});
		return convertView;
	}

	class ViewHolder {
		private RoundImageView italk_face;// 脱口秀头像
		private TextView italk_username;// 用户名
		private TextView italk_comment;// 评论数
		private TextView italk_time;// 发表时间
		private TextView italk_title;// 脱口秀标题
		private TextView italk_userlike;// 赞
		private ImageView iv_play;
		private TextView italk_playtime;
		private TextView italk_totaltime;
		private RelativeLayout rl_playvoice;
		private SeekBar seekBar;
		private TextView italk_progress;
	}

	/**
	 * Caps a count for display: "150" gives "99+", "42" is returned as is. Text that is not an
	 * integer throws NumberFormatException.
	 */
	private String overMax(String data) {
		int num = Integer.parseInt(data);
		if (num > 99)
			return "99+";
		else
			return data;
	}

	/**
	 * Same formatting as the int overload, but for a count of seconds given as text.
	 */
	private String timeFormat(String time) {
		int all = Integer.parseInt(time);
		if (all > 300)
			return "00:00";
		int min = all / 60;
		int sec = all % 60;
		if (sec < 10)
			return "0" + min + ":0" + sec;
		else
			return "0" + min + ":" + sec;

	}

	/**
	 * Takes milliseconds: 125000 gives 125 s, which is 2 min 5 s, shown as "02:05". Anything over
	 * 300 s shows "00:00", and the minutes always get a single leading zero.
	 */
	private String timeFormat(int time) {
		int all = time / 1000;
		if (all > 300)
			return "00:00";
		int min = all / 60;
		int sec = all % 60;
		if (sec < 10)
			return "0" + min + ":0" + sec;
		else
			return "0" + min + ":" + sec;
	}
	
	/**
	 * True only between a successful start and a stop or completion; the seek bar timer tasks read
	 * it.
	 */
	private boolean isPlay=false;
	/** Set while the screen is paused: a download finishing then does not start playing. */
	public boolean isPaused = false;
	/**
	 * Does nothing if the file is missing. prepare() runs on the calling thread, so playback
	 * starts before this method returns; an IOException is only printed, and isPlay then stays
	 * false.
	 */
	public void playVoice(final String filePath, final ImageView iv_play) {
		if (new File(filePath).exists()) {
			AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Only a player that is still playing is stopped and released here before the new one
			// replaces it.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				if (timer != null) {
					timer.cancel();
				}
			}
			mediaPlayer = new MediaPlayer();
			timer = new Timer();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				mediaPlayer.setDataSource(filePath);
				mediaPlayer.prepare();
				mediaPlayer.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer arg0) {
						// Completion releases the player and resets the given button to the play
						// icon, but leaves currentPosition alone, so the panel stays open.
						if (mediaPlayer != null) {
							isPlay=false;
							mediaPlayer.stop();
							mediaPlayer.release();
							mediaPlayer = null;
							iv_play.setImageResource(R.drawable.btn_play);
							if (timer != null) {
								timer.cancel();
							}
						}
					}
				});
				isPlay=true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopVoice() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			isPlay=false;
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			if (timer != null) {
				timer.cancel();
			}
		}
	}

	private int getDuration() {
		int duration = 0;
		if (mediaPlayer != null) {
			try {
				duration = mediaPlayer.getDuration();
			} catch (Exception e) {
			}
		}
		return duration;
	}

	/**
	 * Returns 0 when there is no player, when its position is not positive, or when reading the
	 * position throws.
	 */
	private int getCurrentPosion() {
		if (mediaPlayer != null) {
			int currentPosionTemp = 0;
			try {
				currentPosionTemp = mediaPlayer.getCurrentPosition();
				if (currentPosionTemp > 0) {
					return currentPosionTemp;
				}
			} catch (Exception e2) {
				return currentPosionTemp;
			}

		}
		return 0;
	}

	/**
	 * Seeks to the given millisecond offset and resumes; with no current player the seek bar
	 * change is ignored.
	 */
	public void play(int progress) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(progress);
			mediaPlayer.start();
		}
	}
	
	private void addPriase(String itemId, int position) {
		HttpUtils myHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The like is sent with a device identifier from PhoneUniqueFlag along with the item type
		// and id, not with the logged-in user's phone.
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(context));
		params.addBodyParameter("itemType", "iTalk");
		params.addBodyParameter("itemId", itemId);
		myHttpUtils.send(HttpRequest.HttpMethod.POST,
				"http://talk.example/index.php/app/Talk/addPraise", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (result != null) {
							try {
								JSONObject object = new JSONObject(result);
								// The response is parsed, but neither an "ok" status nor a failure
								// changes the row, which was already marked liked before the
								// request.
								if (object.has("status")) {
									if (object.getString("status").equals("ok")) {
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
}
