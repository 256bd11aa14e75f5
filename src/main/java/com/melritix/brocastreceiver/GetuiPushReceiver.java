/*
 * Receives Getui push broadcasts and dispatches on the action code in the extras. For a payload
 * message it sends feedback to Getui, logs the payload and handles it; for a client id it reports
 * the id to the server. Handling a payload parses a title and an id from JSON, sends a pushmessage
 * broadcast, posts a notification that opens MessageManageActivity, acknowledges the message to
 * the server, and shows the title in the floating desk view of the current screen. Both server
 * calls first apply the saved login token to AreaApi when one exists, and their callbacks only log
 * the outcome.
 */
package com.melritix.brocastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.message.PushMessage;
import com.melritix.activity.MessageManageActivity;
import com.melritix.util.AppManager;
import com.melritix.util.DeskManager;
import com.melritix.util.NotificationHelper;
import com.melritix.util.PrefsUtil;
import com.igexin.sdk.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个推的推送消息接收的广播接收者
 *
 */
public class GetuiPushReceiver extends BroadcastReceiver {

    /**
     * 上报推送token时的类型
     */
    private static final byte TYPE = (short) 0;

    /**
     * Collects every received payload, one per line, for the life of the process. Nothing in this
     * class clears it.
     */
    public static StringBuilder payloadLog = new StringBuilder();

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // Unknown action codes fall through to default and are ignored.
        switch (bundle.getInt("action")) {
            case 10001:// 获取透传数据
                String taskid = bundle.getString("taskid");
                String messageid = bundle.getString("messageid");

                // 第三方回执调用接口
                boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                // The feedback is sent before the payload is checked, so it goes out even when no
                // payload arrives.
                Log.d("111", "第三方回执接口调用" + (result ? "成功" : "失败"));
                byte[] payload = bundle.getByteArray("payload");

                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    payloadLog.append(data);
                    payloadLog.append("\n");
                    handlePayload(context, data);

                }
                break;

            case 10002:
                // 获取ClientID(CID)并上报
                String cid = bundle.getString("clientid");
                // Reported every time this action arrives, with no check against an earlier value.
                reportClientId(cid, context);
                Log.d("TAG", "clientid : " + cid);
                break;

            default:
                break;
        }
    }


    /**
     * 上报clientId
     *
     * @param clientId
     */
    private void reportClientId(String clientId, Context cxt) {
        String transaction_id = PrefsUtil.getString("token", "");
        // Only a non-empty saved token is applied. Without one, AreaApi's token is left unchanged.
        if (!"".equals(transaction_id) && null != transaction_id) {
            AreaApi.setToken(transaction_id);
        }
        AreaApi.reportPushToken(TYPE, clientId, new ReportTokenCallback(this, cxt));
    }


    /**
     * 处理透传消息
     *
     * @param data
     */
    private void handlePayload(Context cxt, String data) {
        if (data != null) {
            String title = null;
            Long id = null;
            try {
                JSONObject json = new JSONObject(data);
                title = json.optString("title");
                // optString returns an empty string for a missing key. A missing or non-numeric id
                // therefore throws NumberFormatException here, and the broadcast, notification,
                // ack and overlay below are all skipped.
                id = Long.valueOf(json.optString("id"));

                cxt.sendBroadcast(new Intent("pushmessage"));

                NotificationHelper.getInstance(cxt).sendCommonNotification(id,
                        title, MessageManageActivity.class);

                ackPushMessage(cxt, id);

                List<PushMessage> list = new ArrayList<>();
                PushMessage pushMessage = new PushMessage();
                pushMessage.setContent(title);
                list.add(pushMessage);
                // An activity context is used directly. Otherwise the top activity from AppManager
                // hosts the overlay, and with no activity open only the overlay is skipped,
                // because the notification and the ack have already been sent.
                if (cxt instanceof Activity) {
                    // Any desk view already showing is closed first, so the new message replaces
                    // it.
                    DeskManager.getInstance(cxt).closeDesk();
                    DeskManager.getInstance(cxt).showPushMessage(list);
                } else {
                    Activity activity = AppManager.getAppManager()
                            .getTopActivity();
                    if (activity != null) {
                        DeskManager.getInstance(activity).closeDesk();
                        DeskManager.getInstance(activity)
                                .showPushMessage(list);
                    }

                }

            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void ackPushMessage(Context cxt, Long id) {
        String transaction_id = PrefsUtil.getString("token", "");
        if (!"".equals(transaction_id) && null != transaction_id) {
            AreaApi.setToken(transaction_id);
        }
        AreaApi.ackTouristPushMessage(id, new AckMessageCallback(this, cxt));

    }


    /**
     * 上报clientId的结果：服务器没有接受时记录原因
     */
    private static class ReportTokenCallback implements RequestListener<String> {

        ReportTokenCallback(GetuiPushReceiver receiver, Context cxt) {
        }

        @Override
        public void onSuccess(String data) {
            RootBean root = JSON.parseObject(data, RootBean.class);
            // Only code 200 counts as accepted. A null parse result, a missing code or any other
            // code is logged with the server message, or with the raw text when nothing parsed.
            if (root == null || root.getCode() == null || root.getCode() != 200) {
                Log.d("TAG", "上报clientId失败：" + (root == null ? data : root.getMessage()));
                return;
            }
            Log.d("TAG", "上报clientId成功");
        }

        @Override
        public void onError(String msg) {
            Log.d("TAG", "上报clientId失败：" + msg);
        }
    }

    /**
     * 推送消息回执的结果：服务器没有接受时记录原因
     */
    private static class AckMessageCallback implements RequestListener<String> {

        AckMessageCallback(GetuiPushReceiver receiver, Context cxt) {
        }

        @Override
        public void onSuccess(String data) {
            RootBean root = JSON.parseObject(data, RootBean.class);
            // Same acceptance rule as the client id report: code 200 only, otherwise the reason is
            // logged.
            if (root == null || root.getCode() == null || root.getCode() != 200) {
                Log.d("TAG", "推送消息回执失败：" + (root == null ? data : root.getMessage()));
                return;
            }
            Log.d("TAG", "推送消息回执成功");
        }

        @Override
        public void onError(String msg) {
            Log.d("TAG", "推送消息回执失败：" + msg);
        }
    }
}
