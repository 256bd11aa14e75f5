/*
 * Shows a scenic area's chat room over the area's map image. On start it registers for chat events
 * and asks the server to enter the room; the reply supplies the management notices for the admin
 * list. Group text messages for groupid then arrive through onEvent and are added to the message
 * list on the UI thread, while sendText posts typed text to the same group. onDestroy stops
 * listening, releases the message adapter's media, and tells the server the device left.
 */
package com.melritix.Activity;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.melritix.Adapter.ChatAdminAdapter;
import com.melritix.Adapter.ChatMessageAdapter;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.URLUtil;
import com.melritix.entity.AdminMessage;
import com.melritix.entity.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 景区聊天室：roomName、groupid（聊天群）、jqname（景区名）、hxuser（聊天账号，已登录）、jqid、
 * jqpath（景区地图图片）。进入时取景区管理处的通知，群里的文字消息显示在景区地图上；返回时离开聊天室。
 */
public class ChatRoomActivity extends BaseActivity implements EMEventListener {
	private ImageView iv_back;
	private TextView tv_name;
	private View mapContains;
	private ListView adminListView;
	private ListView messageListView;
	private EditText et_message;
	private View btn_send;
	private List<AdminMessage> adminList = new ArrayList<AdminMessage>();
	private List<ChatMessage> messageList = new ArrayList<ChatMessage>();
	private ChatAdminAdapter adminAdapter;
	private ChatMessageAdapter messageAdapter;
	/**
	 * Both values are read from the intent in fillData. groupid filters incoming messages and
	 * addresses outgoing ones, and jqid identifies the area to the server.
	 */
	private String groupid;
	private String jqid;

	@Override
	protected int showLayoutView() {
		return R.layout.chatroom;
	}

	@Override
	protected void setUpView() {
		iv_back = getViewById(R.id.iv_back);
		tv_name = getViewById(R.id.name);
		mapContains = getViewById(R.id.map_contains);
		adminListView = getViewById(R.id.admin_chat_listview);
		messageListView = getViewById(R.id.map_children_contain);
		et_message = getViewById(R.id.et_sendmessage);
		btn_send = getViewById(R.id.btn_send);
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	protected void fillData() {
		groupid = getIntent().getStringExtra("groupid");
		jqid = getIntent().getStringExtra("jqid");
		// The title is the area name directly followed by the room name, so "A" and "B" show "AB".
		// A missing extra appears as "null".
		tv_name.setText(getIntent().getStringExtra("jqname") + getIntent().getStringExtra("roomName"));
		// An unreadable or missing image path gives null, and the layout's own background stays.
		Drawable map = Drawable.createFromPath(getIntent().getStringExtra("jqpath"));
		if (map != null) {
			mapContains.setBackgroundDrawable(map);
		}
		adminAdapter = new ChatAdminAdapter(adminList, this);
		adminListView.setAdapter(adminAdapter);
		messageAdapter = new ChatMessageAdapter(this, messageList);
		messageListView.setAdapter(messageAdapter);
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or events
		// keep reaching a destroyed screen.
		EMChatManager.getInstance().registerEventListener(this);
		enterRoom();
	}

	// 进入聊天室，取管理处的通知
	private void enterRoom() {
		RequestParams params = new RequestParams();
		// The server learns the device from the PhoneUniqueFlag id and the area from jqid;
		// leaveRoom sends the same pair.
		params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(this));
		params.addQueryStringParameter("jqid", jqid);
		new HttpUtils().send(HttpMethod.GET, URLUtil.CHATROOM, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject object = new JSONObject(responseInfo.result);
					if ("ok".equals(object.getString("status"))) {
						String admins = object.getJSONObject("msg").getJSONArray("adminList").toString();
						// Notices are appended to adminList rather than replacing it. Only JSON
						// errors are caught, and they leave the list unchanged.
						adminList.addAll(new Gson().<List<AdminMessage>>fromJson(admins, new TypeToken<List<AdminMessage>>() {
						}.getType()));
						adminAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ChatRoomActivity.this, "获取聊天数据失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException exception, String errorMessage) {
				Toast.makeText(ChatRoomActivity.this, "网络连接错误", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 离开聊天室
	private void leaveRoom() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(this));
		params.addQueryStringParameter("jqid", jqid);
		// Both callbacks are empty, so leaving is neither confirmed nor retried.
		new HttpUtils().send(HttpMethod.GET, URLUtil.LEAVECHATROOM, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
			}

			@Override
			public void onFailure(HttpException exception, String errorMessage) {
			}
		});
	}

	private void sendText() {
		String text = et_message.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, "请输入聊天内容", Toast.LENGTH_SHORT).show();
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setChatType(EMMessage.ChatType.GroupChat);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(groupid);
		// The input is cleared as soon as the message is handed over, before the send result is
		// known. On failure the text is gone, and only a toast reports it.
		et_message.setText("");
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(ChatRoomActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	// 群里的新消息
	@Override
	public void onEvent(EMNotifierEvent event) {
		if (!(event.getData() instanceof EMMessage)) {
			return;
		}
		EMMessage message = (EMMessage) event.getData();
		// Events without a message, events for other groups, and non-text bodies are ignored.
		// Everything is ignored when groupid is null.
		if (groupid == null || !groupid.equals(message.getTo()) || !(message.getBody() instanceof TextMessageBody)) {
			return;
		}
		final ChatMessage chatMessage = new ChatMessage();
		chatMessage.setType(message.getType().name());
		chatMessage.setMessageBody(((TextMessageBody) message.getBody()).getMessage());
		// The date field holds the sender and the time: sender u1 at 14:05 gives "u1  14:05",
		// formatted in the device's time zone.
		chatMessage.setDateTime(message.getFrom() + "  "
				+ new SimpleDateFormat("HH:mm").format(new Date(message.getMsgTime())));
		// The ChatMessage is built on the calling thread, but the list and adapter are only
		// touched on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				messageList.add(chatMessage);
				messageAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			sendText();
			break;
		case R.id.iv_back:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EMChatManager.getInstance().unregisterEventListener(this);
		messageAdapter.releaseMedia();
		// Runs after super.onDestroy, and its result is ignored.
		leaveRoom();
	}
}
