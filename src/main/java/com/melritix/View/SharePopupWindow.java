/*
 * Shows a full-screen share panel and sends an ACTION_SEND intent to the chosen app's package when
 * a target is tapped. The constructor stores the share fields and wires every panel button to
 * onClick. onClick always dismisses first, then maps the button id to a package and an optional
 * activity class. share builds the text from title, content and url and turns a local image path
 * into a media store image. It then either launches the intent or shows a toast when nothing
 * installed can take it.
 */
package com.melritix.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melritix.R;

/**
 * 分享面板：分享到微信好友、朋友圈、QQ、微博。
 * 文字为标题、内容和链接；图片可以是网址（并入文字）或本地文件（作为图片分享）。
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	private String title;
	private String content;
	private String image;
	private String url;
	private View menuView;

	public SharePopupWindow(Activity activity, String title, String content, String image, String url) {
		super(activity);
		this.activity = activity;
		this.title = title;
		this.content = content;
		this.image = image;
		this.url = url;
		menuView = LayoutInflater.from(activity).inflate(R.layout.popup_share, null);
		menuView.findViewById(R.id.share_wechat).setOnClickListener(this);
		menuView.findViewById(R.id.share_moments).setOnClickListener(this);
		menuView.findViewById(R.id.share_qq).setOnClickListener(this);
		menuView.findViewById(R.id.share_weibo).setOnClickListener(this);
		menuView.findViewById(R.id.share_cancel).setOnClickListener(this);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// 点在面板以外的地方时关闭
		menuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int top = menuView.findViewById(R.id.share_pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// Cancel and any other id fall to the default branch, so they only close the panel. The
		// moments entry names an activity class inside the same package as the first entry, so
		// that screen opens directly.
		switch (v.getId()) {
		case R.id.share_wechat:
			share("com.tencent.mm", null);
			break;
		case R.id.share_moments:
			share("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
			break;
		case R.id.share_qq:
			share("com.tencent.mobileqq", null);
			break;
		case R.id.share_weibo:
			share("com.sina.weibo", null);
			break;
		default:
			break;
		}
	}

	/**
	 * 发给指定应用；没有安装该应用时提示
	 */
	private void share(String packageName, String className) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		StringBuilder text = new StringBuilder();
		appendLine(text, title);
		appendLine(text, content);
		appendLine(text, url);
		Uri imageUri = null;
		if (image != null && !image.isEmpty()) {
			// Any image string that starts with http is treated as a web address and sent as a
			// text line, not as an attachment. Anything else is taken as a local file path.
			if (image.startsWith("http")) {
				appendLine(text, image);
			} else {
				// 本地图片先存进媒体库，以 content:// 地址交给对方应用
				try {
					// insertImage copies the file into the media store and returns a content URI
					// string, or null on failure. A null result and an exception both leave
					// imageUri null, so the share falls back to plain text without telling the
					// user.
					String inserted = MediaStore.Images.Media.insertImage(activity.getContentResolver(), image, title, content);
					if (inserted != null) {
						imageUri = Uri.parse(inserted);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (imageUri != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		if (text.length() > 0) {
			intent.putExtra(Intent.EXTRA_TEXT, text.toString());
		}
		// A class name pins one activity. Otherwise setPackage lets the system choose the matching
		// activity inside that package.
		if (className != null) {
			intent.setClassName(packageName, className);
		} else {
			intent.setPackage(packageName);
		}
		// Checking resolveActivity first avoids an ActivityNotFoundException when the target app
		// is missing or has no matching activity.
		if (intent.resolveActivity(activity.getPackageManager()) == null) {
			Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
			return;
		}
		activity.startActivity(intent);
	}

	/**
	 * Skips null or empty values and separates lines with a newline. For example, a null title,
	 * content a and url b give a, a newline, then b.
	 */
	private static void appendLine(StringBuilder text, String line) {
		if (line == null || line.isEmpty()) {
			return;
		}
		if (text.length() > 0) {
			text.append('\n');
		}
		text.append(line);
	}
}
