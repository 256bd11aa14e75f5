/*
 * Checks a remote endpoint for a newer app version, offers the update in a full-screen popup or a
 * dialog, downloads the APK with a progress notification, and opens the installer only if the file
 * is signed like the running app. One shared instance holds the version fields. getNetVersionCode
 * fills them from the JSON response, and showPopubwindow and downloadNewApk read them afterwards,
 * so a check must succeed before the popup shows real data. showUpdateDialog can supply the
 * install URL directly instead. isDownloading reports whether a download handler is live; the
 * download callbacks clear it on success, failure or cancel.
 */
package com.melritix.Utils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melritix.application.MyApplication;
import com.melritix.R;
import com.melritix.util.PrefsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUtil {
	private Context context;
	private NotificationManager manager;
	private HttpUtils http;
	private HttpHandler<File> httphandler;
	private String url = "http://www.update-server.example/app/android_phone/app.apk";
	/**
	 * These are filled from the version-check response; installurl is the source that
	 * downloadNewApk downloads, and showUpdateDialog can also set it.
	 */
	private String versioncode = "";
	private String versionname = "";
	private String installurl = "";
	/**
	 * Release-note lines from the response, shown numbered in the popup.
	 */
	private String[] versiondesc;

	private MyApplication app;
	private static UpdateUtil update;
	/**
	 * The same notification id is used for every progress update, so each notify replaces the
	 * previous one and a single cancel removes it.
	 */
	private static final int DOWN_UPDATE = 7;
	PopupWindow mPopupWindow = null;

	/**
	 * The notification manager comes from the application object, while the given context is kept
	 * for inflating the popup layout.
	 */
	private UpdateUtil(Context context) {
		app = MyApplication.getInstance();
		http = new HttpUtils();
		this.context = context;
		manager = (NotificationManager) app
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The first call creates the shared instance; later calls return it and ignore their context
	 * argument.
	 */
	public static UpdateUtil getInstance(Context context) {
		if (update == null) {
			update = new UpdateUtil(context);
		}
		return update;
	}

	/**
	 * The popup currently showing, or null when none is; the button handlers and dismissPopub rely
	 * on that null.
	 */
	private PopupWindow mPop;

	/**
	 * Inflates the update layout into a full-screen window, shows it centered on v's window and
	 * fills in the version name and notes. The no button only closes the window; the yes button
	 * closes it and starts the download. Returns the window, already visible.
	 */
	public PopupWindow showPopubwindow(View v) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(
				R.layout.update_popubwindow, null, true);

		mPop = new PopupWindow(menuView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		mPop.setOutsideTouchable(true);

		// Zero alpha makes the popup background fully transparent.
		ColorDrawable dw = new ColorDrawable(0x0000000);
		mPop.setBackgroundDrawable(dw);
		mPop.showAtLocation(v, Gravity.CENTER, 0, 0);

		TextView versionName = (TextView) menuView
				.findViewById(R.id.find_new_version);
		versionName.setText("发现新版本：" + versionname);
		TextView versionContent = (TextView) menuView
				.findViewById(R.id.update_content);
		// Example: notes ["a", "b"] become "1、a\n2、b\n". With no notes, the content view keeps the
		// text from its layout.
		String content = "";
		if (versiondesc != null && versiondesc.length > 0) {
			for (int i = 0; i < versiondesc.length; i++) {
				content += (i + 1) + "、" + versiondesc[i] + "\n";
			}

			versionContent.setText(content);
		}

		TextView updateNo = (TextView) menuView.findViewById(R.id.update_no);
		TextView updateYes = (TextView) menuView.findViewById(R.id.update_yes);

		updateNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("pop", "nodismiss");
				// mPop may already be null if dismissPopub closed the window first.
				if (mPop != null) {
					mPop.dismiss();
					mPop = null;
					Log.e("pop", "dismiss");
				}
			}
		});
		updateYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mPop != null) {
					mPop.dismiss();
					mPop = null;
				}
				downloadNewApk();

			}
		});

		return mPop;
	}

	/**
	 * Returns true only when a popup was showing and has now been closed.
	 */
	public boolean dismissPopub() {
		boolean has = false;
		if (mPop != null) {
			mPop.dismiss();
			mPop = null;
			has = true;
		}
		return has;
	}

	/**
	 * Posts the device id, the platform type and the installed versionCode to the check endpoint.
	 * The request is asynchronous, so the popup is built inside onSuccess once the server answers.
	 */
	public PopupWindow getNetVersionCode(final View view) {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("mac", PhoneUniqueFlag.getId(context));
		params.addBodyParameter("type", "Android_phone");
		int currentVersionCode = getAPPVersionCodeFromAPP(context);
		params.addBodyParameter("versioncode", currentVersionCode + "");
		String localurl = "http://api.cloud-server.example/v3/index.php/app/Base/checkVersion";
		httpUtils.send(HttpRequest.HttpMethod.POST, localurl, params,
				new RequestCallBack<String>() {

					// A failed request shows nothing and leaves the stored version fields
					// unchanged.
					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						try {
							if (result != null) {
								JSONObject root = new JSONObject(result);
								// Only a status of "ok" updates the fields and shows the popup.
								// getString and getJSONArray throw JSONException on a missing key;
								// the catch below then leaves any fields already set and shows no
								// popup.
								if (root.getString("status").equals("ok")) {
									JSONObject object = root
											.getJSONObject("msg");
									versioncode = object
											.getString("versioncode");
									if (versioncode != null
											&& !versioncode.equals("")) {
										// Non-empty values are also persisted in preferences under
										// the same key names.
										PrefsUtil.putString(
												"versioncode", versioncode);
									}
									versionname = object
											.getString("versionname");
									if (versionname != null
											&& !versionname.equals("")) {
										PrefsUtil.putString(
												"versionname", versionname);
									}

									installurl = object.getString("installurl");
									if (installurl != null
											&& !installurl.equals("")) {
										PrefsUtil.putString(
												"installurl", installurl);
									}
									JSONArray versiondesc_temp = object
											.getJSONArray("versiondesc");
									// The array length comes straight from the response; an empty
									// JSON array gives an empty note list.
									versiondesc = new String[versiondesc_temp
											.length()];
									if (versiondesc_temp != null
											&& versiondesc_temp.length() > 0) {
										for (int i = 0; i < versiondesc_temp
												.length(); i++) {
											versiondesc[i] = versiondesc_temp
													.optString(i);
										}
									}
									mPopupWindow = showPopubwindow(view);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
		return mPopupWindow;
	}

	/**
	 * Returns the installed package's versionCode, or 0 if the package lookup fails;
	 * getNetVersionCode sends this value as versioncode.
	 */
	public int getAPPVersionCodeFromAPP(Context context) {
		int currentVersionCode = 0;
		PackageManager manager = context.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			String appVersionName = info.versionName; // 版本名
			currentVersionCode = info.versionCode; // 版本号
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return currentVersionCode;
	}

	/**
	 * Shows a dialog that cannot be dismissed by back or an outside tap. A null or empty
	 * installurl keeps the URL stored from the last check. The updatelater button does nothing;
	 * the updatenow button starts the download.
	 */
	public void showUpdateDialog(Context context, String installurl) {
		if (installurl != null && !installurl.equals("")) {
			this.installurl = installurl;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.set_warmprompt);

		builder.setMessage("是否更新新版本");

		builder.setCancelable(false);

		builder.setPositiveButton(R.string.updatelater, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.setNegativeButton(R.string.updatenow, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				downloadNewApk();
			}
		});

		AlertDialog dialog = builder.create();

		dialog.show();
	}

	/**
	 * Deletes any earlier file at the temp path, then downloads installurl to it. The callback
	 * drives one ongoing progress notification and, on success, hands the file to the package
	 * installer.
	 */
	private void downloadNewApk() {
		String path = DirectoryUtil
				.getInstance(app).getDirTemp("default") + "ailvgo.apk";
		File f = new File(path);
		if (f.exists())
			f.delete();
		httphandler = http.download(installurl, path,

		new RequestCallBack<File>() {
			// Created in onStart; onLoading and onSuccess use it and assume onStart ran first.
			NotificationCompat.Builder builder;

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				builder.setProgress(100, 100, false);
				builder.setContentInfo("100%");
				manager.notify(DOWN_UPDATE, builder.build());
				// The 100% state is posted and then cancelled at once, so the notification
				// disappears when the file is complete.
				manager.cancel(DOWN_UPDATE);
				File file = responseInfo.result;
				// The installer opens only if the file exists and passes the signature check;
				// otherwise a failure toast is shown.
				if (file.exists() && isSignedLikeInstalledApp(file)) {
					PrefsUtil.putBoolean("isFristStep", false);
					Intent i = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK is needed because startActivity is called on the application object
					// rather than an activity.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setDataAndType(Uri.parse("file://"
							+ file.getAbsolutePath()),
							"application/vnd.android.package-archive");
					app.startActivity(i);
				} else {
					MyApplication.showToast(R.string.downloadfail);
				}
				httphandler = null;
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				manager.cancel(DOWN_UPDATE);
				httphandler = null;
				MyApplication.showToast(R.string.downloadfail);

			}

			@Override
			public void onStart() {
				super.onStart();
				Intent intent = new Intent();
				// The notification's content intent names no target component.
				PendingIntent pI = PendingIntent.getActivity(app, 1, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				builder = new NotificationCompat.Builder(app)
						.setSmallIcon(R.drawable.icon200)
						.setContentTitle("爱驴")
						.setContentText("正在下载")
						.setContentIntent(pI)
						.setContentInfo("0%")
						.setAutoCancel(false)
						.setOngoing(true);
				builder.setProgress(100, 0, false);
				manager.notify(DOWN_UPDATE, builder.build());
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				httphandler = null;
				manager.cancel(DOWN_UPDATE);
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				super.onLoading(total, current, isUploading);
				// Example: 3,000,000 of 12,000,000 bytes gives 0.25 * 100 = 25, shown as "25%".
				// The float cast avoids integer division, which would stay at 0 until the end.
				int progress = (int) ((float) current / total * 100);
				builder.setProgress(100, progress, false);
				builder.setContentInfo(progress + "%");
				manager.notify(DOWN_UPDATE, builder.build());
			}

		});
	}

	/**
	 * True from the download call until a success, failure or cancel callback clears the handler.
	 */
	public boolean isDownloading() {
		return httphandler != null;
	}

	/**
	 * Accepts the APK only if it parses, has at least one signature, declares this app's package
	 * name and carries exactly the same signature set as the installed app. Sets ignore order, so
	 * [A, B] matches [B, A]; any extra or missing certificate fails. A failed lookup of the
	 * installed package also returns false.
	 */
	private boolean isSignedLikeInstalledApp(File apk) {
		PackageManager pm = app.getPackageManager();
		try {
			PackageInfo archive = pm.getPackageArchiveInfo(
					apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(app.getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| installed.signatures == null
					|| !app.getPackageName().equals(archive.packageName)) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}

}
