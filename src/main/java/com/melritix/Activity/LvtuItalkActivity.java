/*
 * Shows one iTalk audio item and lets the user play it, share it, praise it, comment on it or
 * delete it. fillData reads the item and user ids from the launching Intent and posts a detail
 * request. The response fills an ITalkInfo, and myHandler then renders it along with a cover
 * image. The play button plays a cached copy under path if there is one. Otherwise it downloads
 * the file to a ".tmp" name, renames it, and plays it unless the activity was paused in the
 * meantime. isPlay, mediaPlayer and timer are shared by click handling, the download callback, the
 * completion listener and onPause. A Timer moves the seekbar every 250 ms, and dragging the
 * seekbar seeks the player.
 */
package com.melritix.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.Utils.UMSocialServiceUtils;
import com.melritix.view.RoundImageView;
import com.melritix.entity.ITalkInfo;
import com.melritix.entity.User;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LvtuItalkActivity extends BaseActivity {
	private TextView tv_title;
	private ImageView iv_back, iv_share, iv_play, iv_nice;
	private RoundImageView italk_face;
	private TextView tv_italk_time, tv_italk_title, tv_playtime, tv_totaltime;
	private SeekBar seekBar;
	/**
	 * Created anew in playVoice for each playback and cancelled on stop, completion or pause. A
	 * cancelled Timer cannot be scheduled again, so the schedule calls in onClick depend on
	 * playVoice having just replaced it.
	 */
	private Timer timer;
	private LinearLayout ll_nice, ll_comments, ll_delete;
	private TextView tv_nice_count, tv_comments_count,tv_progress;

	private RotateAnimation animation;
	/**
	 * Set on the first praise tap and never reset, so later taps on this screen send no further
	 * praise request.
	 */
	private boolean isPriase;
	/**
	 * Cache directory for downloaded audio, set in fillData. It ends in a slash, so a bare file
	 * name can be appended directly.
	 */
	private String path;
	private final String BASEURL = "http://service.example/public/webview/html/iTalkShow.html?italkId=";
	private MediaPlayer mediaPlayer;
	/**
	 * Play-button state: true means the next tap takes the stop branch. It is also set when there
	 * is no audio URL, so that tap only flips the state.
	 */
	private boolean isPlay = false;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;
	/**
	 * Last cover image that finished loading. It is handed to the share call and stays null until
	 * a load completes.
	 */
	private Bitmap bitmap;
	private String itemid = "";
	private String userid;
	private ITalkInfo iTalkInfo;
	private ProgressDialog pd;
	private User user;
	/**
	 * Lets the download success callback skip auto-play when the download finishes after onPause.
	 */
	private boolean isPaused = false;

	@Override
	public void onClick(View v) {
		// Every listener registered in setListener is routed here by view id.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_add:
			// iTalkInfo exists only after the detail request succeeded, so a share tap before then
			// does nothing.
			if (itemid != null && iTalkInfo != null) {
				UMSocialServiceUtils.getInstance(this);
				UMSocialServiceUtils.umengShare(
						iTalkInfo.getTitle(),
						"http://service.example/public/webview/html/iTalkShow.html?italkId="
								+ itemid,
						bitmap,
						"作者：" + iTalkInfo.getAuthorName() + "  发布时间："
								+ iTalkInfo.getDate()).openShare(this, false);
			}
			break;
		case R.id.lvtu_italk_ll_nice:
			// The icon and label change before the request is sent, and addPriase ignores
			// failures, so the praised look stays even if the server rejects it.
			if (!isPriase) {
				isPriase = true;
				iv_nice.setImageResource(R.drawable.icon_praise_down);
				tv_nice_count.setText("已赞");
				if (itemid != null) {
					addPriase(itemid);
				}
			}
			break;
		case R.id.lvtu_italk_ll_delete:
			// The delete request uses the userid extra from the Intent, not the locally stored
			// user.
			if (itemid != null && userid != null) {
				iTalkDelete(itemid,userid);
			}
			break;
		case R.id.lvtu_italk_ll_comments:
			if(itemid!=null){
				Intent commentIntent=new Intent(this,CommentActivity.class);
				commentIntent.putExtra("itemType", "iTalk");
				commentIntent.putExtra("jqid", itemid);
				commentIntent.putExtra("title", "评论");
				startActivity(commentIntent);
			}
			break;
		case R.id.lvtu_italk_play:
			if (isPlay == false) {
				// With no audio URL, isPlay becomes true without playing anything. The next tap
				// therefore takes the stop branch, which only cancels the animation and resets the
				// icon.
				if (iTalkInfo == null || iTalkInfo.getMusicURL() == null
						|| iTalkInfo.getMusicURL().length() <= 0) {
					isPlay = true;
				}else{
					final String url = iTalkInfo.getMusicURL();
					final String filePath = url.substring(url.lastIndexOf("/") + 1, url.length());
					File soundFile = new File(path + filePath);
					if (soundFile.exists()) {
						// playVoice must run first because it creates mediaPlayer and timer.
						// getDuration then reads the new player, or returns 0 if prepare failed.
						playVoice(path + filePath, (ImageView) v);
						animation.start();
						Toast.makeText(LvtuItalkActivity.this, "播放", Toast.LENGTH_SHORT).show();
						isPlay = true;
						iv_play.setImageResource(R.drawable.icon_pause);
						seekBar.setMax(getDuration());
						if (timer != null) {
							// Runs on the timer thread every 250 ms. Progress is in milliseconds,
							// matching the setMax(getDuration()) range.
							timer.schedule(new TimerTask() {
								public void run() {
									if (isPlay == true) {
										seekBar.setProgress(getCurrentPosion());
									}
								}
							}, 0, 250);
						}
					} else {
						HttpUtils iHttpUtils = new HttpUtils();
						// Downloading under a ".tmp" name means a partial file never passes the
						// exists() check above. Only onSuccess renames it to the final name.
						iHttpUtils.download(url, path + filePath + ".tmp",
								new RequestCallBack<File>() {
									public void onLoading(long total,
											long current, boolean isUploading) {
										super.onLoading(total, current,
												isUploading);
										if (total > 0) {
											// The multiplication comes before the division so the
											// integer result does not drop to 0. For example,
											// 3,000 of 12,000 bytes gives 300000 / 12000 = "25%".
											// The total > 0 guard avoids dividing by zero when the
											// length is unknown.
											tv_progress.setText(100 * current / total+ "%");
										}
									}

									public void onStart() {
										super.onStart();
										tv_progress.setVisibility(View.VISIBLE);
									}

									public void onSuccess(
											ResponseInfo<File> info) {
										// After the rename, later taps find the cached file and
										// play it without downloading.
										info.result.renameTo(new File(path + filePath));
										Toast.makeText(LvtuItalkActivity.this,
												"下载完成", Toast.LENGTH_SHORT)
												.show();
										tv_progress.setVisibility(View.GONE);
										// If paused, the file stays cached but nothing plays and
										// isPlay keeps its value.
										if (isPaused) {
											return;
										}
										playVoice(path + filePath,(ImageView) v);
										animation.start();
										isPlay = true;
										iv_play.setImageResource(R.drawable.icon_pause);
										seekBar.setMax(getDuration());
										if (timer != null) {
											timer.schedule(
															new TimerTask() {
																public void run() {
																	if (isPlay == true) {
																		seekBar.setProgress(getCurrentPosion());
																	}
																}
															}, 0, 250);
										}
									}

									public void onFailure(HttpException error,
											String message) {
										Toast.makeText(LvtuItalkActivity.this,
												"下载失败", Toast.LENGTH_SHORT)
												.show();
										tv_progress.setVisibility(View.GONE);
										// Resetting isPlay lets the next tap retry the download
										// instead of taking the stop branch.
										isPlay = false;
									}
								});
					}
				}
			} else {
				// Stop branch. The UI is reset even if stopVoice finds nothing playing.
				isPlay = false;
				animation.cancel();
				stopVoice();
				iv_play.setImageResource(R.drawable.icon_play);
			}
			break;
		}
	}

	@Override
	protected void setUpView() {
		// iv_share reuses the shared header button iv_add, made visible here and given the share
		// icon.
		tv_title = (TextView) getViewById(R.id.tv_titletext);
		iv_back = (ImageView) getViewById(R.id.iv_back);
		iv_share = (ImageView) getViewById(R.id.iv_add);
		iv_share.setVisibility(View.VISIBLE);
		iv_share.setImageResource(R.drawable.nav_share);
		tv_italk_time = (TextView) getViewById(R.id.lvtu_italk_time);
		tv_italk_title = (TextView) getViewById(R.id.lvtu_italk_title);
		tv_playtime = (TextView) getViewById(R.id.lvtu_italk_playtime);
		tv_totaltime = (TextView) getViewById(R.id.lvtu_italk_totaltime);
		italk_face = (RoundImageView) getViewById(R.id.lvtu_italk_play_face);
		iv_play = (ImageView) getViewById(R.id.lvtu_italk_play);
		seekBar = (SeekBar) getViewById(R.id.lvtu_italk_seekbar);
		ll_nice = (LinearLayout) getViewById(R.id.lvtu_italk_ll_nice);
		ll_comments = (LinearLayout) getViewById(R.id.lvtu_italk_ll_comments);
		ll_delete = (LinearLayout) getViewById(R.id.lvtu_italk_ll_delete);
		tv_nice_count = (TextView) getViewById(R.id.lvtu_italk_tv_praise);
		tv_comments_count = (TextView) getViewById(R.id.lvtu_italk_tv_comments);
		iv_nice = (ImageView) getViewById(R.id.lvtu_italk_praise);
		tv_progress=(TextView) getViewById(R.id.lvtu_italk_progress);
	}

	@Override
	protected void fillData() {
		// Records an analytics event, then builds the cover animation and image options before
		// starting the detail request.
		MobclickAgent.onEvent(this, "LvTuActivity");
		// Rotates about the view's own centre, one full turn per 8000 ms at constant speed. The
		// repeat count of Integer.MAX_VALUE keeps it turning for the whole playback.
		animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(8000);
		animation.setInterpolator(new LinearInterpolator());
		// 不停顿的旋转设置
		animation.setRepeatCount(Integer.MAX_VALUE);
		animation.setFillAfter(true);
		italk_face.setAnimation(animation);
		// The animation is attached but cancelled straight away, so the cover does not spin until
		// playback starts.
		animation.cancel();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.pic_large)
				.cacheInMemory(true).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
				.build();
		itemid = getIntent().getStringExtra("itemId");
		userid=getIntent().getStringExtra("userid");
		String phone=PrefsUtil.getString("phone", "0");
		// "0" is the default meaning no phone is saved. user then stays null, and the cover can
		// come only from the item logo.
		if(!phone.equals("0")){
			user = DbHelper.getCurrentUser(phone);
		}
		path = DirectoryUtil.getInstance(this).getDirTemp() + "/italk/";
		// The detail request is made only when both Intent extras are present. Otherwise the
		// screen stays blank and share and play stay inert.
		if (itemid != null&&userid!=null) {
				iTalkDetail(itemid,userid);
		}
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		iv_share.setOnClickListener(this);
		ll_nice.setOnClickListener(this);
		ll_comments.setOnClickListener(this);
		ll_delete.setOnClickListener(this);
		// onStopTrackingTouch seeks the player to the dropped position. onProgressChanged
		// refreshes both time labels on every change, including the timer's updates.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in milliseconds. play does nothing when no player exists.
				play(seekBar.getProgress());
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				tv_totaltime.setText(timeFormat(seekBar.getMax()));
				tv_playtime.setText(timeFormat(progress));
			}
		});
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_lvtu_italk;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so a download that completes after returning to the screen plays automatically
		// again.
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		// stopVoice releases the player only if it is playing. The timer is cancelled here either
		// way, so progress polling stops while paused.
		stopVoice();
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Posts the device id and item id. On status "ok" it builds ITalkInfo from "msg" and signals
	 * myHandler. Any other status, or a parse error, gives no UI update. The progress dialog is
	 * dismissed in both callbacks.
	 */
	private void iTalkDetail(String id, String userId) {
		pd = ProgressDialog.show(this, "", "加载中···");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		params.addBodyParameter("id", id);
		httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://service.example/index.php/app/Talk/GetMyTalkDetail",
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,String message) {
								pd.dismiss();
								Toast.makeText(LvtuItalkActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onSuccess(ResponseInfo<String> info) {
								pd.dismiss();
								String result = info.result;
								if (result != null) {
									try {
										JSONObject root = new JSONObject(result);
										if (root.has("status")&& root.getString("status").equals("ok")) {
											// iTalkInfo is assigned before the fields are read. If
											// a required key is missing, getString throws and the
											// object stays partly filled, but the handler is not
											// signalled.
											iTalkInfo = new ITalkInfo();
											JSONObject object = root.getJSONObject("msg");
											String id = object.getString("id");
											if (id != null) {
												iTalkInfo.setId(id);
											}
											String title = object.getString("title");
											if (title != null) {
												iTalkInfo.setTitle(title);
											}
											String audiofile = object.getString("audiofile");
											if (audiofile != null) {
												iTalkInfo.setMusicURL(audiofile);
											}
											String duration = object.getString("duration");
											if (duration != null) {
												iTalkInfo.setMusicDuration(duration);
											}
											String logofile = object.getString("logofile");
											if (logofile != null) {
												iTalkInfo.setLogoPic(logofile);
											}
											// "userid" is the only field checked with has(). Every
											// other key here is required.
											if(object.has("userid")){
												String userid = object.getString("userid");
												if (userid != null) {
													iTalkInfo.setAuthorID(userid);
												}
											}
											String username = object.getString("username");
											if (username != null) {
												iTalkInfo.setAuthorName(username);
											}
											String addtime = object.getString("addtime");
											if (addtime != null) {
												iTalkInfo.setDate(addtime);
											}
											String praise = object.getString("praise");
											if (praise != null) {
												iTalkInfo.setPraise(praise);
											}
											String comments = object.getString("comments");
											if (comments != null) {
												iTalkInfo.setCommentNum(comments);
											}
											// The views are updated through the handler.
											// handleMessage does not read the message value 0.
											myHandler.sendEmptyMessage(0);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
	}
	
	/**
	 * Sends the device id, the item id, the saved token (empty if none) and userId. On status "ok"
	 * it shows a toast and closes the screen. Any other status leaves the screen open with no
	 * message.
	 */
	private void iTalkDelete(String id,String userId) {
		pd = ProgressDialog.show(this, "", "删除中···");
		String token=PrefsUtil.getString("token", "");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		params.addBodyParameter("id", id);
		params.addBodyParameter("token", token);
		params.addBodyParameter("userId", userId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
						"http://service.example/index.php/app/Talk/DeleteMyTalk",
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String message) {
								pd.dismiss();
								Toast.makeText(LvtuItalkActivity.this, "删除失败！", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								pd.dismiss();
								String result = info.result;
								if (result != null) {
									try {
										JSONObject object = new JSONObject(
												result);
										if (object.has("status")) {
											if (object.getString("status")
													.equals("ok")) {
												Toast.makeText(
														LvtuItalkActivity.this,
														"删除成功！",
														Toast.LENGTH_SHORT)
														.show();
												finish();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
	}

	/**
	 * Does nothing if the file is missing. An existing player is stopped and released only if it
	 * is currently playing, and a new player and a new Timer are always created. Audio goes to the
	 * ring stream with the speakerphone on.
	 */
	public void playVoice(String filePath,ImageView iv_play) {
		File file = new File(filePath);
		if (file.exists()) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (mediaPlayer != null) {
				if (mediaPlayer.isPlaying() == true) {
					mediaPlayer.stop();
					mediaPlayer.release();
					mediaPlayer = null;
					if (timer != null) {
						timer.cancel();
					}
				}
			}
			mediaPlayer = new MediaPlayer();
			// A fresh Timer is needed because a cancelled one cannot be rescheduled.
			timer = new Timer();
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setSpeakerphoneOn(true);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			try {
				mediaPlayer.setDataSource(filePath);
				// prepare is synchronous. On IOException the new player stays unstarted and isPlay
				// is left unchanged.
				mediaPlayer.prepare();
				mediaPlayer.start();
				// On natural completion the listener resets isPlay, the animation, the icon and
				// the timer, and releases the player. A later tap then goes through playVoice
				// again.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								if (mediaPlayer != null) {
									isPlay = false;
									animation.cancel();
									mediaPlayer.stop();
									mediaPlayer.release();
									mediaPlayer = null;
									// The clicked view passed in as a parameter, not the field of
									// the same name.
									iv_play.setImageResource(R.drawable.icon_play);
									if (timer != null) {
										timer.cancel();
									}
								}
							}
						});
				isPlay = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Acts only while audio is playing. A player that exists but is not playing is left as is, and
	 * isPlay is not changed.
	 */
	public void stopVoice() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying() == true) {
				isPlay = false;
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
				if (timer != null) {
					timer.cancel();
				}
			}
		}
	}

	/**
	 * Duration in milliseconds. It is 0 when there is no player, and any exception from the player
	 * is swallowed and also gives 0.
	 */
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
	 * A failed read or a non-positive position both come back as 0, so the seekbar never goes
	 * below zero.
	 */
	private int getCurrentPosion() {
		int currentPosion = 0;
		if (mediaPlayer != null) {
			try {
				currentPosion = mediaPlayer.getCurrentPosition();
				if (currentPosion > 0) {
					return currentPosion;
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

	/**
	 * Seeks to the position in milliseconds and starts playback. This resumes the sound even if
	 * the user had dragged while playback had ended without release.
	 */
	public void play(int progress) {
		if (mediaPlayer != null) {
			mediaPlayer.seekTo(progress);
			mediaPlayer.start();
		}
	}

	/**
	 * Turns milliseconds into "0m:ss", assuming a single-digit minute. For example, 125,400 ms
	 * gives temp 125, minute 2 and second 5, so "02:05". Any time over 300 s returns "00:00",
	 * while exactly 300 s gives "05:00".
	 */
	private String timeFormat(int time) {
		String result = "";
		int minute = 0;
		int second = 0;
		int temp = time / 1000;
		if (temp > 300) {
			return "00:00";
		}
		minute = temp / 60;
		second = temp % 60;
		if (second < 10) {
			result = "0" + minute + ":0" + second;
		} else {
			result = "0" + minute + ":" + second;
		}
		return result;

	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (iTalkInfo != null) {
				tv_title.setText(iTalkInfo.getTitle());
				tv_italk_title.setText(iTalkInfo.getTitle());
				tv_italk_time.setText(iTalkInfo.getDate());
				tv_nice_count.setText(iTalkInfo.getPraise());
				tv_comments_count.setText(iTalkInfo.getCommentNum());
				// A logo URL that is null or empty falls through to the user avatar. If neither
				// exists, the cover keeps its layout image.
				if (iTalkInfo.getLogoPic() != null&& !iTalkInfo.getLogoPic().equals("")) {
					imageLoader.loadImage(iTalkInfo.getLogoPic(), options,
							new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									bitmap = loadedImage;
									italk_face.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				} else if(user!=null&&user.getImgUrl()!=null&&!user.getImgUrl().equals("")){
					imageLoader.loadImage(user.getImgUrl(),
							options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									bitmap = loadedImage;
									italk_face.setImageBitmap(loadedImage);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
							});
				}
			}
		};
	};

	/**
	 * Posts the device id, the item type and the item id. Failures are ignored, and nothing on
	 * screen depends on the response.
	 */
	private void addPriase(String itemId) {
		HttpUtils myHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		params.addBodyParameter("itemType", "iTalk");
		params.addBodyParameter("itemId", itemId);
		myHttpUtils
				.send(HttpRequest.HttpMethod.POST,
						"http://service.example/index.php/app/Talk/addPraise",
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException error,
									String message) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> info) {
								String result = info.result;
								if (result != null) {
									try {
										JSONObject object = new JSONObject(
												result);
										if (object.has("status")) {
											object.getString("status").equals("ok");
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
	}
}
