/*
 * Swaps three screens inside one activity with setContentView: the talk list for a jqid, a
 * recording screen and an upload form. A null listView marks that the list is not shown; back then
 * stops any recording and rebuilds the list through showList, which reruns setUpView, setListener
 * and fillData before reloading. Recording uses MediaRecorder into a temp AMR file while the clock
 * runnable counts seconds on the handler. Save needs a stopped recorder and a file, and upload
 * posts the file with the counted duration before returning to the list.
 */
package com.melritix.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Adapter.ItalkAdapter;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.Utils.URLUtil;
import com.melritix.entity.ITalkInfo;
import com.melritix.util.PrefsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 脱口秀：景区（jqid）的脱口秀列表，录一段脱口秀并上传；load=load时每次回到列表都重新加载
 */
public class ITalk_Activity extends BaseActivity {
	private TextView tv_record;
	private ListView listView;
	private List<ITalkInfo> list = new ArrayList<ITalkInfo>();
	private ItalkAdapter adapter;
	private String jqid;
	private ProgressDialog pd;
	// 录音
	private MediaRecorder recorder;
	/**
	 * Set by startRecord and cleared when recording fails to start or stop throws, so null means
	 * there is nothing to save.
	 */
	private File recordFile;
	/**
	 * Whole seconds counted by clock; also sent as the duration on upload.
	 */
	private int recordSeconds;
	private TextView tv_minute, tv_second, tv_bt_record;
	private EditText et_title;
	private Handler handler = new Handler();
	/**
	 * Reposts itself every 1000 ms until stopRecord removes it, adding one second per tick.
	 */
	private Runnable clock = new Runnable() {
		@Override
		public void run() {
			recordSeconds++;
			showTime();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected int showLayoutView() {
		return R.layout.activity_italk;
	}

	@Override
	protected void setUpView() {
		tv_record = (TextView) getViewById(R.id.iv_add);
		listView = (ListView) getViewById(R.id.italk_content_list);
	}

	@Override
	protected void fillData() {
		jqid = getIntent().getStringExtra("jqid");
		adapter = new ItalkAdapter(this, list);
		listView.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		getViewById(R.id.iv_back).setOnClickListener(this);
		tv_record.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ITalk_Activity.this, LvtuItalkActivity.class);
				intent.putExtra("itemId", list.get(position).getId());
				intent.putExtra("userid", PrefsUtil.getString("id", ""));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.isPaused = false;
		// Reloads only while the list screen is shown, and then only when nothing is loaded yet or
		// the load extra equals "load"; resuming during recording leaves the recording screen
		// alone.
		if (listView != null && (list.isEmpty() || "load".equals(getIntent().getStringExtra("load")))) {
			getTalkList();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		adapter.isPaused = true;
		adapter.stopVoice();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the recorder if the activity is destroyed mid-recording; stopRecord does
		// nothing when no recorder exists.
		stopRecord();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// A null listView means the recording or upload screen is shown, so back returns to
			// the list instead of closing.
			if (listView == null) {
				stopRecord();
				showList();
			} else {
				finish();
			}
			break;
		case R.id.iv_add:
			adapter.stopVoice();
			// Marks that the list screen is gone; the back button and onResume both rely on this.
			listView = null;
			setContentView(R.layout.activity_italk_add);
			getViewById(R.id.iv_back).setOnClickListener(this);
			tv_minute = (TextView) getViewById(R.id.italk_record_time_minute);
			tv_second = (TextView) getViewById(R.id.italk_record_time_second);
			tv_bt_record = (TextView) getViewById(R.id.italk_bt_record);
			tv_bt_record.setOnClickListener(this);
			getViewById(R.id.italk_bt_save).setOnClickListener(this);
			// Each visit starts with no file and a 00:00 clock.
			recordFile = null;
			recordSeconds = 0;
			showTime();
			break;
		case R.id.italk_bt_record:
			if (recorder == null) {
				startRecord();
			} else {
				stopRecord();
			}
			break;
		case R.id.italk_bt_save:
			// Refuses while still recording or when no usable recording exists, for example after
			// a failed start or a stop that threw.
			if (recorder != null || recordFile == null) {
				Toast.makeText(this, "请先录一段脱口秀", Toast.LENGTH_SHORT).show();
				break;
			}
			setContentView(R.layout.activity_italk_upload);
			getViewById(R.id.iv_back).setOnClickListener(this);
			getViewById(R.id.italk_bt_upload).setOnClickListener(this);
			// The title box is read later by upload; the next statement shows the duration as
			// mm:ss, so 125 seconds gives 02:05.
			et_title = (EditText) getViewById(R.id.italk_upload_title);
			((TextView) getViewById(R.id.italk_upload_currentTime)).setText(getString(
					R.string.italk_upload_duration, String.format("%02d:%02d", recordSeconds / 60, recordSeconds % 60)));
			break;
		case R.id.italk_bt_upload:
			upload();
			break;
		}
	}

	private void showList() {
		// Rebuilds the list screen from scratch: setUpView assigns listView again, which ends the
		// null marker, and fillData makes a new adapter over the same list before the reload.
		setContentView(showLayoutView());
		setUpView();
		setListener();
		fillData();
		getTalkList();
	}

	private void showTime() {
		// Minutes and seconds as at least two digits, so 75 seconds gives 01 and 15; 100 minutes
		// or more prints three digits.
		tv_minute.setText(String.format("%02d", recordSeconds / 60));
		tv_second.setText(String.format("%02d", recordSeconds % 60));
	}

	/*
	 * 用麦克风录音到临时文件
	 */
	private void startRecord() {
		// Every recording reuses record.amr under italk in the temp directory.
		recordFile = new File(DirectoryUtil.getInstance(this).getDirTemp() + "/italk/", "record.amr");
		recordFile.getParentFile().mkdirs();
		// Removes the previous take so old audio under the same name is not reused.
		recordFile.delete();
		recorder = new MediaRecorder();
		// Source, format, encoder and output file must be set in this order before prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(recordFile.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			recorder.release();
			recorder = null;
			recordFile = null;
			Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The clock starts only after recording has begun; its first tick comes one second later.
		recordSeconds = 0;
		showTime();
		tv_bt_record.setText(R.string.italk_record_stop);
		handler.postDelayed(clock, 1000);
	}

	private void stopRecord() {
		if (recorder == null) {
			return;
		}
		// Removing the clock first freezes recordSeconds at the length that upload sends.
		handler.removeCallbacks(clock);
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
			recordFile = null;
		}
		recorder.release();
		recorder = null;
		tv_bt_record.setText(R.string.italk_record_start);
	}

	/*
	 * 脱口秀列表
	 */
	private void getTalkList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("jqid", jqid);
		params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(this));
		new HttpUtils().send(HttpRequest.HttpMethod.GET, URLUtil.ITALKLIST, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(ITalk_Activity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// Any status other than "ok" shows msg and keeps the old list.
							if (!"ok".equals(object.optString("status"))) {
								Toast.makeText(ITalk_Activity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
								return;
							}
							JSONArray array = object.getJSONArray("msg");
							list.clear();
							for (int i = 0; i < array.length(); i++) {
								// Each getString throws when its key is missing, which sends the
								// whole load to the catch below.
								JSONObject o = array.getJSONObject(i);
								ITalkInfo info = new ITalkInfo();
								info.setId(o.getString("id"));
								info.setTitle(o.getString("title"));
								info.setMusicURL(o.getString("audiofile"));
								info.setMusicDuration(o.getString("duration"));
								info.setLogoPic(o.getString("logofile"));
								info.setAuthorID(o.getString("userid"));
								info.setAuthorName(o.getString("username"));
								info.setDate(o.getString("addtime"));
								info.setPraise(o.getString("praise"));
								info.setCommentNum(o.getString("comments"));
								list.add(info);
							}
							adapter.currentPosition = -1;
							adapter.notifyDataSetChanged();
							if (list.isEmpty()) {
								Toast.makeText(ITalk_Activity.this, "暂无脱口秀，快来录一段吧", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ITalk_Activity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/*
	 * 上传录好的脱口秀，成功后回到列表
	 */
	private void upload() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("jqid", jqid);
		params.addBodyParameter("title", et_title.getText().toString().trim());
		params.addBodyParameter("duration", recordSeconds + "");
		params.addBodyParameter("userId", PrefsUtil.getString("id", ""));
		params.addBodyParameter("token", PrefsUtil.getString("token", ""));
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(this));
		// The recorded file goes in the body as audiofile; the title is sent even when it is
		// empty.
		params.addBodyParameter("audiofile", recordFile);
		// Dismissed in both callbacks, whatever the outcome.
		pd = ProgressDialog.show(this, "", "上传中···");
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URLUtil.ITALKUPLOAD, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						pd.dismiss();
						Toast.makeText(ITalk_Activity.this, "上传失败，请检查网络", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pd.dismiss();
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							if ("ok".equals(object.optString("status"))) {
								Toast.makeText(ITalk_Activity.this, "上传成功", Toast.LENGTH_SHORT).show();
								// Success returns to the list screen, which reloads the talks.
								showList();
							} else {
								Toast.makeText(ITalk_Activity.this, object.optString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(ITalk_Activity.this, "上传失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
