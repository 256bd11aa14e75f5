/*
 * Shows the details of one scenic spot, chosen by the "jqid" intent extra, and plays the spot's
 * audio. fillData posts the id to the server and parses the JSON reply into summaryInfo with Gson.
 * The handler then runs initDate on the main thread. initDate fills a list header and footer, sets
 * the list adapter, starts playback and starts a Timer. Every 250 ms that Timer asks the handler
 * to redraw the play button, the time labels and the seek bar. Seek-bar drags pause the player and
 * stop these redraws until the thumb is released, which resumes playback at the chosen
 * millisecond.
 */
package com.melritix.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Adapter.ScenicSummaryAdapter;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.MediaPlayerUtil;
import com.melritix.entity.ScenicSummaryInfo;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScenicSummaryActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

	private ImageView iv_back;
	private TextView tv_titletext;
	private ImageView home_scanning;
	private ProgressDialog pd;

	private ScenicSummaryAdapter adapter;
	/**
	 * Null until the network reply is parsed, so every method that reads spotInfo depends on the
	 * DATE message having been handled first.
	 */
	private ScenicSummaryInfo summaryInfo;
	private ListView scenic_listView;
	private ImageView iv_player;
	private SeekBar seekbar;
	private TextView currentTime;
	private TextView maxTime;
	protected static final String TAG = "ScenicSummaryActivity";
	/**
	 * Cleared while the user drags the seek bar, so timer ticks do not move the thumb away from
	 * the finger.
	 */
	private boolean isfresh = true;
	private LinearLayout music_linearLayout;

	/**
	 * 景点简介
	 */
	private ImageView iv_pic;
	private TextView scenic_level;
	private FrameLayout scenic_summary_questionnaire;
	private LinearLayout questionnaire_linearLayout;
	private ImageView scenic_tel;
	private ImageView scenic_address;
	private TextView location_information;
	private TextView scenic_name;
	private TextView scenic_openTime;
	private TextView scenic_ticketPrice;
	private TextView scenic_description;
	/**
	 * Message code for "data parsed"; code 0 on the same handler means "refresh the player UI".
	 */
	private static final int DATE = 11111;

	private Timer timer;
	private String jqid;
	/**
	 * Static, so the image options built by the latest fillData are shared by all instances and
	 * any other code reading this field.
	 */
	public static DisplayImageOptions options;

	@Override
	protected int showLayoutView() {
		return R.layout.activity_scenic_summary2;
	}

	@Override
	protected void setUpView() {
		iv_back = getViewById(R.id.iv_back);
		tv_titletext = getViewById(R.id.tv_titletext);
		home_scanning = getViewById(R.id.home_scanning);
		iv_player = getViewById(R.id.scenic_iv_player);
		seekbar = getViewById(R.id.italk_seekbar);
		currentTime = getViewById(R.id.italk_item_currentTime);
		maxTime = getViewById(R.id.italk_item_maxTime);
		music_linearLayout = getViewById(R.id.summary_music_linearLayout);
		scenic_listView = getViewById(R.id.scenic_listView);

	}

	@Override
	protected void fillData() {
		MobclickAgent.onEvent(this, "ScenicSummaryActivity");
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.pic_large).showImageForEmptyUri(R.drawable.pic_large)
				.showImageOnFail(R.drawable.pic_large).cacheInMemory(true).cacheOnDisc(true).build();
		// May be null; getScenicData then sends no id parameter, and initDate skips starting
		// playback.
		jqid = getIntent().getStringExtra("jqid");
		tv_titletext.setText("景区概况");
		home_scanning.setVisibility(View.GONE);
		getScenicData();
	}

	/**
	 * The header and footer are inflated first because they assign the views written below, such
	 * as iv_pic and questionnaire_linearLayout. They are also added before setAdapter, which older
	 * ListView versions require.
	 */
	private void initDate() {
		initHeadView();
		initFootView();
		List<ScenicSummaryInfo.Msg.DetailList> detailList = summaryInfo.msg.spotInfo.detailList;
		if (detailList != null && detailList.size() != 0) {
			adapter = new ScenicSummaryAdapter(this, summaryInfo.msg.spotInfo.detailList);
			scenic_listView.setAdapter(adapter);
			scenic_listView.setDivider(null);
		} else {
			// An empty adapter is still set so the ListView can show the header and footer when
			// there are no detail rows.
			scenic_listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1));
			scenic_listView.setDivider(null);
		}
		String logoPic = summaryInfo.msg.spotInfo.logoPic;
		if (logoPic != null && !"".equals(logoPic)) {
			ImageLoader.getInstance().displayImage(logoPic, iv_pic, options);
		}
		String rank = summaryInfo.msg.spotInfo.rank;
		if (rank != null && !"".equals(rank)) {
			scenic_level.setText(rank);
		}
		String address = summaryInfo.msg.spotInfo.address;
		if (address != null && !"".equals(address)) {
			location_information.setText(address);
		}
		String name = summaryInfo.msg.spotInfo.name;
		if (name != null && !"".equals(name)) {
			scenic_name.setText(name);
		}
		String opTime = summaryInfo.msg.spotInfo.openTime;
		if (opTime != null && !"".equals(opTime)) {
			scenic_openTime.setText(opTime);
		}
		String ticketPrice = summaryInfo.msg.spotInfo.ticketPrice;
		if (ticketPrice != null && !"".equals(ticketPrice)) {
			scenic_ticketPrice.setText(ticketPrice);
		}
		String description = summaryInfo.msg.spotInfo.description;
		if (description != null && !"".equals(description)) {
			scenic_description.setText(description);
		}
		String hasQuestion = summaryInfo.msg.spotInfo.hasQuestion;
		// The questionnaire footer is made visible only for a non-empty value other than "0";
		// otherwise it keeps the visibility from its layout.
		if (hasQuestion != null && !"".equals(hasQuestion)) {
			if ( !hasQuestion.equals("0")) {
				questionnaire_linearLayout.setVisibility(View.VISIBLE);
			}
		}
		if (jqid != null && !"".equals(jqid)) {
			// Starts the audio from position 0 with autoplay on, and only when the spot has a
			// musicURL (see play).
			play(jqid, 0, true);
		}
		sendAudioProgress();

	}

	private void initHeadView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headView = inflater.inflate(R.layout.scenic_sumary_listhead, null);
		iv_pic = (ImageView) headView.findViewById(R.id.pic);
		scenic_level = (TextView) headView.findViewById(R.id.scenic_summary_level);
		scenic_tel = (ImageView) headView.findViewById(R.id.scenic_summary_tel);
		scenic_address = (ImageView) headView.findViewById(R.id.scenic_summary_address);
		location_information = (TextView) headView.findViewById(R.id.scenic_location_information);
		scenic_name = (TextView) headView.findViewById(R.id.scenic_name);
		scenic_openTime = (TextView) headView.findViewById(R.id.scenic_summary_openTime);
		scenic_ticketPrice = (TextView) headView.findViewById(R.id.scenic_summary_ticketPrice);
		scenic_description = (TextView) headView.findViewById(R.id.scenic_summary_description);

		// Both header icons are routed to this activity's onClick, which tells them apart by view
		// id.
		scenic_tel.setOnClickListener(this);
		scenic_address.setOnClickListener(this);
		scenic_listView.addHeaderView(headView);
	}

	private void initFootView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footView = inflater.inflate(R.layout.scenic_sumary_listfoot, null);
		questionnaire_linearLayout = (LinearLayout) footView.findViewById(R.id.questionnaire_linearLayout);
		scenic_summary_questionnaire = (FrameLayout) footView.findViewById(R.id.scenic_summary_questionnaire);
		scenic_summary_questionnaire.setOnClickListener(this);
		scenic_listView.addFooterView(footView);
	}

	/**
	 * Hands the URL, start position in ms, autoplay flag and id to the shared player; nothing
	 * happens when musicURL is null or empty.
	 */
	private void play(String jqid, int progerss, boolean play) {
		String musicURL = summaryInfo.msg.spotInfo.musicURL;
		if (musicURL != null && !"".equals(musicURL)) {
			MediaPlayerUtil.getInstance(this).setDataSource(this, jqid, progerss, play, musicURL, music_linearLayout);
		}
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		iv_player.setOnClickListener(this);
		seekbar.setOnSeekBarChangeListener(this);
	}

	/**
	 * Runs on the thread that created the activity, so both the parse result and the Timer ticks
	 * reach the views from the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATE:
				initDate();
				break;
			case 0:
				MediaPlayerUtil player = MediaPlayerUtil.getInstance(ScenicSummaryActivity.this);
				// Either way the position is redrawn; only the button image depends on the play
				// state.
				if (player.isPlaying()) {
					iv_player.setImageResource(R.drawable.btn_pause);
					showProgress();
				} else {
					iv_player.setImageResource(R.drawable.btn_play);
					showProgress();
				}

				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaPlayerUtil.getInstance(this).releaseMediaPlayer();
		// The timer is created only after data arrives, so it can still be null here.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scenic_summary_tel:
			callPhone(summaryInfo.msg.spotInfo.tel);
			break;
		case R.id.scenic_summary_address:
			// Audio is paused before opening the route screen so it does not keep playing behind
			// it.
			MediaPlayerUtil.getInstance(this).pause();
			Intent routeintent = new Intent(this, RouteGDMapActivity.class);
			String latitude = summaryInfo.msg.spotInfo.latitude;
			String longitude = summaryInfo.msg.spotInfo.longitude;
			String name = summaryInfo.msg.spotInfo.name;
			if (latitude != null && !"".equals(latitude)) {
				// Coordinates arrive as strings and are passed as Double extras; empty or null
				// values leave that extra out.
				Double doubleLatitude = Double.parseDouble(latitude);
				routeintent.putExtra("latitude", doubleLatitude);
			}
			if (longitude != null && !"".equals(longitude)) {
				Double doubleLongitude = Double.parseDouble(longitude);
				routeintent.putExtra("longitude", doubleLongitude);
			}
			if (name != null && !"".equals(name)) {
				routeintent.putExtra("name", name);
			}
			startActivity(routeintent);
			break;
		case R.id.scenic_summary_questionnaire:
			Toast.makeText(this, "调查问卷", Toast.LENGTH_SHORT).show();
			break;
		case R.id.scenic_iv_player:
			if (MediaPlayerUtil.getInstance(this).isPlaying()) {
				MediaPlayerUtil.getInstance(this).pause();
			} else {
				MediaPlayerUtil.getInstance(this).play();
			}
			break;
		case R.id.iv_back:
			MediaPlayerUtil.getInstance(this).pause();
			finish();
			break;
		}
	}

	private void getScenicData() {
		// Cancelable by the back key but not by touching outside.
		pd = ProgressDialog.show(this, "", "正在加载,请稍候...", true, true);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		if (jqid != null) {
			params.addBodyParameter("jqid", jqid);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://scenic-api.example/index.php/app/Details/spotDetails", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pd.dismiss();
				Toast.makeText(ScenicSummaryActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				if (result != null) {
					try {
						Gson gson = new Gson();
						// A parse failure is caught below, which only dismisses the dialog and
						// leaves summaryInfo unset.
						summaryInfo = gson.fromJson(result, ScenicSummaryInfo.class);
						handler.sendEmptyMessage(DATE);
						pd.dismiss();
					} catch (Exception e) {
						pd.dismiss();
					}
				}
			}
		});
	}

	private void callPhone(final String phone) {
		if (phone != null) {
			// Several numbers can share one comma-separated field; each becomes one dialog choice.
			// For example "123, 456" gives two items, and "456" is dialed after trim.
			final String[] tels = phone.split(",");
			new AlertDialog.Builder(this).setItems(tels, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// ACTION_CALL dials straight away and needs the CALL_PHONE permission.
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tels[which].trim()));
					startActivity(intent);
				}
			}).show();
		} else {
			Toast.makeText(this, "暂无服务热线", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 读取assets中的本地JSON文件
	 */
	public static String readLocalJson(Context context, String fileName) {

		// Stays empty if the asset cannot be opened or read, so callers get "" rather than an
		// exception.
		String resultString = "";
		try {
			InputStream inputStream = context.getResources().getAssets().open(fileName);

			// The buffer is sized from available() and filled by a single read, then decoded as
			// UTF-8.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);

			resultString = new String(buffer, "UTF-8");

		} catch (Exception e) {

		}
		return resultString;
	}

	/**
	 * 发送更新进度的数据
	 */
	private void sendAudioProgress() {
		timer = new Timer();
		// The first tick comes after 1000 ms, then one every 250 ms. The ticks run on the Timer's
		// own thread, so they only post message 0 and leave view work to the handler.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (isfresh) {
					handler.sendEmptyMessage(0);
				}
			}
		}, 1000, 250);
	}

	private void showProgress() {
		MediaPlayerUtil player = MediaPlayerUtil.getInstance(this);
		int currentPostion = player.getCurrentPostion();
		int duration = player.getDuration();
		// Durations over 60 minutes are shown as zero. For example 3,723,000 ms gives 62 minutes,
		// so both labels read 00:00 and the bar is reset.
		int minite = duration / 1000 / 60;
		if (minite > 60) {
			currentPostion = 0;
			duration = 0;
		}
		currentTime.setText(toProgressTime(currentPostion));
		maxTime.setText(toProgressTime(duration));
		// The seek bar works in milliseconds, so its progress can be passed straight to play(int)
		// when a drag ends.
		seekbar.setMax(duration);
		seekbar.setProgress(currentPostion);
	}

	private String toProgressTime(int currentTime) {
		StringBuffer buffer = new StringBuffer();
		// Milliseconds are truncated to whole seconds and split into minutes and seconds. For
		// example 125500 ms gives 125 s, shown as "02:05".
		buffer.append(String.format("%02d:%02d", (int) (currentTime / 1000.0) / 60, (int) (currentTime / 1000.0) % 60));
		return buffer.toString();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only drags update the labels here; timer updates already set them in showProgress.
		if (fromUser) {
			currentTime.setText(toProgressTime(progress));
			maxTime.setText(toProgressTime(seekBar.getMax()));
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pausing and stopping the refresh keeps the thumb and the labels under the user's control
		// during the drag.
		MediaPlayerUtil.getInstance(this).pause();
		isfresh = false;

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Resumes from the thumb's position in ms, then lets the timer drive the bar again.
		MediaPlayerUtil.getInstance(this).play(seekBar.getProgress());
		isfresh = true;
	}

}
