/*
 * Handles player broadcasts whose "action" extra is "close", "playing" or "pause", and acts on
 * objects held by the MyApplication singleton. "close" cancels notifications, stops the music
 * service and dismisses the popup. The other two actions swap the play/pause images and re-post
 * notification 1. Any other action is ignored.
 */
package com.melritix.brocastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.melritix.application.MyApplication;
import com.melritix.R;

public class PlayerReceiver extends BroadcastReceiver {

	/**
	 * This is read when the receiver is constructed, so MyApplication.getInstance() must already
	 * return the live application.
	 */
	MyApplication myApplication = MyApplication.getInstance();

	@Override
	public void onReceive(Context context, Intent intent) {

		// The extra must be non-null, because equals is called on it directly.
		String action = intent.getStringExtra("action");
		Log.d("action",action);
		if (action.equals("close")) {
			myApplication.notificationManager.cancelAll();
			myApplication.service.stopMusic();
			myApplication.service.stopSelf();

			myApplication.notificationManager.cancel(1);
			if (myApplication.myPopupWindow != null)
				myApplication.myPopupWindow.dismiss();
		} else if (action.equals("playing")) {
			// Changing the RemoteViews does not update a notification that is already shown; the
			// notify call below re-posts id 1 so the new image appears.
			if (myApplication.notification.contentView != null) {
				myApplication.notification.contentView.setImageViewResource(
						R.id.paly_pause_music,
						R.drawable.columnnotice_btn_play);
			}
			if (myApplication.myPlayView != null) {
				myApplication.myPlayView
						.setBackgroundResource(R.drawable.map_icon_play);
			}
			if (myApplication.notificationManager!=null) {
				myApplication.notificationManager.notify(1,
						myApplication.notification);
			}
		} else if (action.equals("pause")) {

			// "pause" uses the suspend image in the notification and the stop image on the play
			// view.
			if (myApplication.notification.contentView != null) {
				myApplication.notification.contentView.setImageViewResource(
						R.id.paly_pause_music,
						R.drawable.columnnotice_btn_suspend);
			}
			if (myApplication.myPlayView != null) {
				myApplication.myPlayView
						.setBackgroundResource(R.drawable.map_icon_stop);
			}
			if (myApplication.notificationManager!=null) {
				myApplication.notificationManager.notify(1,
						myApplication.notification);
			}
		}
	}
}
