/*
 * Receives callbacks from the Baidu push SDK and records the bind state through PushUtil.setBind.
 * After a successful bind it reports the push ids and a device id to the server with a GET
 * request, and it resends that request until the reply is JSON with status "ok". Incoming messages
 * are parsed from JSON and saved through DbHelper. Types 1 to 5 then broadcast a "pushmessage"
 * intent and post a notification, and type 1 also triggers an emergency message; the tag and
 * notification callbacks do nothing.
 */
package com.melritix.brocastreceiver;

import android.content.Context;
import android.content.Intent;

import com.melritix.Activity.PushMessageActivity;
import com.melritix.Utils.DbHelper;
import com.melritix.util.NotificationHelper;
import com.melritix.Utils.PushUtil;
import com.melritix.Utils.URLUtil;
import com.melritix.entity.Message;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduPushReceiver extends PushMessageReceiver {

	public BaiduPushReceiver() {
		super();
	}
	
	@Override
	public void onBind(Context context, int errorCode, String appId,
			String userId, String channelId, String requestId) {
		// A non-zero errorCode means binding failed, so the flag is cleared and nothing is
		// uploaded.
		if (errorCode != 0) {
			PushUtil.setBind(context, false);
		} else {
			PushUtil.setBind(context, true);
			uploadUserPushInfo(context, userId, channelId, requestId);
		}
	}
	
	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
		
	}
	
	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2,
			String arg3) {
		
	}
	
	@Override
	public void onMessage(Context context, String message, String customContent) {
		// The customContent argument is ignored; parseMessage reads "custom_content" from inside
		// the message JSON itself.
		parseMessage(context, message);
	}
	
	@Override
	public void onNotificationArrived(Context arg0, String arg1, String arg2,
			String arg3) {
		
	}
	
	@Override
	public void onNotificationClicked(Context arg0, String arg1, String arg2,
			String arg3) {
		
	}
	
	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
		
	}
	
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		// The flag is cleared whatever errorCode reports.
		PushUtil.setBind(context, false);
	}

	/**
	 * If "custom_content" or its "key1" is missing or null, the message is skipped silently; if
	 * any other expected key is missing, a JSONException is caught and nothing is stored.
	 */
	private void parseMessage(Context context, String message) {
		try {
			JSONObject object = new JSONObject(message);
			JSONObject objecttype;
			Message msg;
			int type;
			String id, title, brief, source, time;
			if (!object.isNull("custom_content")) {
				objecttype = object.getJSONObject("custom_content");
				// 解析
				if (!objecttype.isNull("key1")) {
					msg = new Message();

					// key1 must be a numeric string; a non-numeric value throws
					// NumberFormatException, which is caught and the message dropped.
					type = Integer.valueOf(objecttype.getString("key1"));
					// id, title, description and person come from the top-level object, while key1
					// and releasetime come from custom_content.
					id = object.getString("lvid");
					title = object.getString("title");
					brief = object.getString("description");
					source = object.getString("person");
					time = objecttype.getString("releasetime");

					msg.setId(id);
					msg.setTitle(title);
					msg.setBrief(brief);
					msg.setSource(source);
					msg.setTime(time);
					msg.setType(type);

					// Saving happens before the type switch, so a parsed message is stored even
					// when its type has no case below.
					DbHelper.saveDataToDb(msg);// 保存至数据库
					
					// Example: key1 "1" gives a broadcast, a notification and an emergency
					// message; "3" gives a broadcast and a notification; "7" is only saved.
					switch (type) {
					case 1:
						// The intent has no extras and only signals that a new message arrived.
						Intent intente = new Intent("pushmessage");
						context.sendBroadcast(intente);
						// The receiver's thread already has a looper, which the toast below uses.
						NotificationHelper util = NotificationHelper.getInstance(context);
						util.sendCommonNotification(4, title, brief,
								PushMessageActivity.class);
						util.sendEmergencyMessage(brief);
						break;
					case 2:
					case 3:
					case 4:
					case 5:
						Intent intentm = new Intent("pushmessage");
						context.sendBroadcast(intentm);
						NotificationHelper.getInstance(context).sendCommonNotification(
								4, title, brief, PushMessageActivity.class);
						break;
					default:
						break;
					}
				}
			}
		} catch (JSONException | NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One HttpUtils per receiver instance, shared by the first upload and every resend.
	 */
	private HttpUtils http = new HttpUtils();
	/**
	 * Sends mac (from PhoneUniqueFlag), push_userid, channelid and requestid as query parameters
	 * to URLUtil.UpdateUser. Each failure path calls this method again with the same arguments.
	 */
	private void uploadUserPushInfo(final Context context, final String push_userid, final String channelid, final String requestid) {
		RequestParams params = new RequestParams();
		String mac = PhoneUniqueFlag.getId(context);
		params.addQueryStringParameter("mac", mac);
		params.addQueryStringParameter("push_userid", push_userid);
		params.addQueryStringParameter("channelid", channelid);
		params.addQueryStringParameter("requestid", requestid);
		http.send(HttpRequest.HttpMethod.GET, URLUtil.UpdateUser, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// The network failure is retried at once, with no delay and no attempt counter.
				uploadUserPushInfo(context, push_userid, channelid, requestid);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				try {
					JSONObject object = new JSONObject(result);
					// Example: {"status":"ok"} ends the cycle; {"status":"fail"}, {} or a body
					// that is not JSON sends the request again.
					if(object.has("status")){
						String status = object.optString("status");
						if(!"ok".equals(status)){
							uploadUserPushInfo(context, push_userid, channelid, requestid);
						}
					}else{
						uploadUserPushInfo(context, push_userid, channelid, requestid);
					}
				}catch(Exception e){
					e.printStackTrace();
					uploadUserPushInfo(context, push_userid, channelid, requestid);
				}
			}
		});
	}
}
