/*
 * Posts push messages to the status bar through a singleton that holds the application context and
 * the NotificationManager. On API 26 and above the constructor creates the notification channel
 * once, before any notification is posted. Both public send methods go through notify, which
 * builds a PendingIntent to the target activity and posts with the given id. Emergency messages
 * bypass the status bar and show as a toast.
 */
package com.melritix.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.melritix.R;

/**
 * 推送消息的通知栏提示（单例）
 */
public class NotificationHelper {

    /**
     * 推送消息的通知渠道
     */
    private static final String CHANNEL_ID = "push_message";

    /**
     * Whichever caller comes first supplies the context. Only its application context is kept, so
     * no Activity is retained.
     */
    private static NotificationHelper instance;

    private Context context;
    private NotificationManager manager;

    private NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. Creating a channel again with the same id
        // leaves the user's settings for it unchanged.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "推送消息",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Synchronized so concurrent first calls build one instance and create the channel once.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * 通知栏显示一条推送消息：标题为应用名，内容为消息标题，点击打开target页面
     *
     * @param id 消息id（同一id的通知会被替换）
     */
    public void sendCommonNotification(Long id, String title, Class<?> target) {
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        // A null id becomes 0. intValue keeps only the low 32 bits, so 4294967297 becomes 1 and
        // would replace notification 1.
        notify(id == null ? 0 : id.intValue(), appName, title, target);
    }

    /**
     * 通知栏显示一条推送消息，点击打开target页面
     *
     * @param id 通知id（同一id的通知会被替换）
     */
    public void sendCommonNotification(int id, String title, String content, Class<?> target) {
        notify(id, title, content, target);
    }

    /**
     * 紧急消息：立即以长提示显示内容
     */
    public void sendEmergencyMessage(String message) {
        // Like any Toast, this must be called on a thread with a Looper, normally the main thread.
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    private void notify(int id, String title, String content, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the id as the request code gives each id its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes one that already exists for the same id and target, and
        // FLAG_IMMUTABLE is required from API 31.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Versions below 26 ignore the channel id.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.icon200)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Posting with an id that is still shown replaces that notification. setAutoCancel removes
        // it when the user taps it.
        manager.notify(id, builder.build());
    }
}
