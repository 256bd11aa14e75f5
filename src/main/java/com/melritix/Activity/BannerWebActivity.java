/*
 * Opens the link stored in SystemPara in a WebView with JavaScript enabled, and keeps all
 * navigation inside that WebView. BannerChromeClient drives the progress bar and replaces the
 * title with the page title. Both the back arrow and the back key step back through the page
 * history before closing the screen.
 */
package com.melritix.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.base.BaseActivity;
import com.melritix.util.SystemPara;

/**
 * 横幅的链接网页：打开 SystemPara 中保存的链接（食住购页点击横幅时设置）
 */
public class BannerWebActivity extends BaseActivity {

	private ImageView backButton;
	TextView titleView;
	WebView webView;
	ProgressBar progressBar;

	@Override
	protected int showLayoutView() {
		return R.layout.activity_banner_web;
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		progressBar = (ProgressBar) findView(R.id.banner_web_progress);
		webView = (WebView) findView(R.id.banner_web_webview);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initData() {
		// The bar's range matches the 0 to 100 progress that WebView reports.
		progressBar.setMax(100);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new BannerChromeClient(this));
		webView.setWebViewClient(new WebViewClient() {
			// 链接都在本页打开
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String href = SystemPara.getWebHref();
		// With no stored link, the WebView stays blank.
		if (href != null) {
			webView.loadUrl(href);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_back:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled, so holding the key does not step back
		// through several pages. Repeats go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 网页内有上一页时先回到上一页，否则关闭
	private void goBack() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	// 显示加载进度和网页标题
	static class BannerChromeClient extends WebChromeClient {
		/**
		 * Holds the activity so it can reach the package-private progressBar and titleView.
		 */
		private final BannerWebActivity activity;

		BannerChromeClient(BannerWebActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				activity.progressBar.setVisibility(View.GONE);
			} else {
				activity.progressBar.setVisibility(View.VISIBLE);
				activity.progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			activity.titleView.setText(title);
		}
	}
}
