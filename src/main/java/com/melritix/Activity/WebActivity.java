/*
 * Shows a web page whose URL comes from the launching intent, and sets up the title bar's buttons
 * as share, comment, publish or delete actions depending on the intent's "type" extra. fillData
 * reads the extras and configures the buttons, then calls setWebView before initUrl, because
 * initUrl loads into the webView field that setWebView assigns. Publish and delete send GET
 * requests carrying the travel id, the device id and the user id. A progress dialog shows while
 * each request runs, and the UI updates or navigation happens only when the response has a status
 * of "ok". A successful publish sets isBack, so onDestroy opens the travels list in
 * StrategyActivity when this screen closes.
 */
package com.melritix.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.Utils.UMSocialServiceUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WebActivity extends BaseActivity {
	private ImageView iv_back, iv_camera, iv_scanning, iv_delete;
	private TextView tv_title, tv_loadFiled, tv_add;
	private WebView webView;
	private ProgressBar pb;
	private FrameLayout loadFiled;
	/**
	 * Holds the "urlvalue" extra read by initUrl; it is loaded into the WebView and also used as
	 * the link when sharing.
	 */
	private String url;
	private final String webUrl = "http://guide.example/ailv3/public/webview/html/guideDetails.html?guideId=10197002";
	/**
	 * Set only after a successful publish; onDestroy checks it to decide whether to open the
	 * travels list.
	 */
	private boolean isBack = false;
	/**
	 * Shared by the publish and delete requests; each call replaces it with a new dialog, and the
	 * callbacks dismiss whichever dialog is current.
	 */
	private ProgressDialog pd;
	/**
	 * Selects the title-bar mode in fillData; a null or unknown value matches no branch, which
	 * leaves only back and retry wired.
	 */
	private String type;
	private String travelId;
	private String userId;
	private String userpic;
	private String shareTitle;
	private String content = "";
	/**
	 * Read again on each initUrl call; after a publish it names the cached draft file to remove.
	 */
	private String jqId;
	private String tempdata1, tempdata2, detailmessage;

	@Override
	public void onClick(View v) {
		// The share, comment, delete and publish cases can only fire when fillData attached this
		// listener for the matching type.
		switch (v.getId()) {
		case R.id.iv_back:
			// The "around" type always closes the screen at once and ignores WebView history; the
			// back key in onKeyDown follows the same rule.
			if (type != null && type.equals("around")) {
				this.finish();
			} else {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					this.finish();
				}
			}
			break;
		// Retry reads the extras again and reloads the page; onPageStarted then hides the failure
		// overlay.
		case R.id.load_again:
			initUrl();
			break;
		case R.id.home_camera:
			UMSocialServiceUtils shareUtils = UMSocialServiceUtils
					.getInstance(WebActivity.this);
			// The share uses shareTitle, the page URL and content; content is never null because
			// fillData replaces null with an empty string.
			UMSocialService mController = shareUtils.umengShare(shareTitle, url,
					null, content);
			mController.openShare(WebActivity.this, false);
			break;
		case R.id.home_scanning:
			// 评论，跳转到评论界面
			Intent commentIntent = new Intent(WebActivity.this,
					CommentActivity.class);
			// The travel id is passed under the "jqid" key, marked as a travel-note comment.
			commentIntent.putExtra("jqid", travelId);
			commentIntent.putExtra("itemType", "travelNote");
			commentIntent.putExtra("title", "游记评论");
			WebActivity.this.startActivity(commentIntent);
			break;
		case R.id.home_right_text:
			releaseTravel();
			break;
		case R.id.home_delete:
			deleteTravel();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the result to the SSO handler registered for this request code, so a third-party
		// login started from the share panel can finish; request codes with no handler are
		// ignored.
		super.onActivityResult(requestCode, resultCode, data);
		UMSocialService mController = UMServiceFactory
				.getUMSocialService("com.umeng.share");
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/*
	 * 删除已发布游记
	 */
	private void deleteTravel() {
		pd = ProgressDialog.show(WebActivity.this, "", "删除中···");

		// Deletes the published note identified by travelId, userId and the device id.
		HttpUtils deleteUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", travelId);
		params.addQueryStringParameter("mac",
				PhoneUniqueFlag.getId(WebActivity.this));
		params.addQueryStringParameter("userid", userId);

		deleteUtils.send(HttpRequest.HttpMethod.GET,
				"http://guide.example/ailv3/index.php/app/HomeList/delUserYj", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.dismiss();
						Toast.makeText(WebActivity.this, "删除游记失败···",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (result != null) {
							try {
								pd.dismiss();
								JSONObject object = new JSONObject(result);
								// A response without "status" throws a JSONException, which the
								// catch block below reports as a failure.
								if (object.getString("status").equals("ok")) {
									Toast.makeText(WebActivity.this, "删除成功",
											Toast.LENGTH_SHORT).show();
									// A note opened from the user's own list just closes; for any
									// other type the travels list is opened instead.
									if (type != null
											&& type.equals("myTravel")) {
										WebActivity.this.finish();
									} else {
										Intent travelsIntent = new Intent(
												WebActivity.this,
												StrategyActivity.class);
										travelsIntent.putExtra("titlename",
												"微游记");
										travelsIntent.putExtra("type", "travels");
										WebActivity.this
												.startActivity(travelsIntent);
									}
								} else {
									pd.dismiss();
									Toast.makeText(WebActivity.this,
											"删除游记失败···", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								pd.dismiss();
								Toast.makeText(WebActivity.this, "删除游记失败···",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	/**
	 * Publishes the current draft using the same parameters as deleteTravel, then switches the
	 * title bar into the "myTravel" layout.
	 */
	public void releaseTravel() {
		pd = ProgressDialog.show(WebActivity.this, "", "发布中···");

		HttpUtils releaseUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("id", travelId);
		params.addQueryStringParameter("mac",
				PhoneUniqueFlag.getId(WebActivity.this));
		params.addQueryStringParameter("userid", userId);

		releaseUtils.send(HttpRequest.HttpMethod.GET,
				"http://guide.example/ailv3/index.php/app/HomeList/releaseUserYj", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						pd.dismiss();
						Toast.makeText(WebActivity.this, "发布游记失败···",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (result != null) {
							try {
								pd.dismiss();
								JSONObject object = new JSONObject(result);
								if (object.getString("status").equals("ok")) {
									Toast.makeText(WebActivity.this, "发布成功",
											Toast.LENGTH_SHORT).show();
									/*
									 * 内容发布后删除缓存
									 */
									if (jqId != null && jqId.length() > 0) {
										File file = new File(
												DirectoryUtil
														.getInstance(
																WebActivity.this)
														.getDirTemp(
																jqId + ".txt"));
										if (file.exists())
											file.delete();
									}
									// Makes onDestroy open the travels list, so the new note can
									// be seen there after leaving.
									isBack = true;
									//更换发布按钮
									tv_add.setVisibility(View.GONE);
									iv_camera.setVisibility(View.VISIBLE);
									iv_delete.setVisibility(View.VISIBLE);
									iv_scanning.setVisibility(View.VISIBLE);
									//设置按钮图标
									iv_scanning.setImageResource(R.drawable.nav_comment);
									iv_camera.setImageResource(R.drawable.nav_share);
									iv_delete.setImageResource(R.drawable.nav_delete);
									//设置按键的点击事件
									iv_scanning.setOnClickListener(WebActivity.this);
									iv_camera.setOnClickListener(WebActivity.this);
									iv_delete.setOnClickListener(WebActivity.this);
								} else {
									pd.dismiss();
									Toast.makeText(WebActivity.this,
											"发布游记失败···", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								pd.dismiss();
								Toast.makeText(WebActivity.this, "发布游记失败···",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
	}

	@Override
	protected void setUpView() {
		// Binds the views and hides share, comment and delete by default; the visibility of the
		// publish text is left to the layout until fillData sets it.
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_camera = (ImageView) findViewById(R.id.home_camera);
		iv_scanning = (ImageView) findViewById(R.id.home_scanning);
		tv_title = (TextView) findViewById(R.id.tv_titletext);
		iv_camera.setVisibility(View.GONE);
		iv_scanning.setVisibility(View.GONE);
		loadFiled = (FrameLayout) findViewById(R.id.urlfailed);
		tv_loadFiled = (TextView) findViewById(R.id.load_again);

		iv_delete = (ImageView) findViewById(R.id.home_delete);
		iv_delete.setVisibility(View.GONE);

		tv_add = (TextView) findViewById(R.id.home_right_text);
	}

	@Override
	protected void fillData() {
		// Logs an analytics event each time this screen fills its data.
		MobclickAgent.onEvent(this, "WebActivity");

		// "webtype" becomes the title text only when it is present; otherwise the layout's title
		// stays.
		String typeName = this.getIntent().getStringExtra("webtype");
		type = this.getIntent().getStringExtra("type");
		travelId = getIntent().getStringExtra("id");
		userId = getIntent().getStringExtra("userid");
		userpic = getIntent().getStringExtra("photourl");

		shareTitle = getIntent().getStringExtra("usertitle");
		content = this.getIntent().getStringExtra("usercontent");

		if (content == null) {
			content = "";
		}

		// "addTravel" shows only the publish text; "travels" adds share and comment; "myTravel"
		// adds delete as well; "spotdetail" uses a different share icon; "information" and
		// "strategy" show share only.
		if (type != null && type.equals("addTravel")) {
			tv_add.setVisibility(View.VISIBLE);
			tv_add.setOnClickListener(this);
		} else if (type != null && type.equals("travels")) {
			tv_add.setVisibility(View.GONE);
			iv_camera.setVisibility(View.VISIBLE);
			iv_scanning.setVisibility(View.VISIBLE);
			iv_camera.setImageResource(R.drawable.nav_share);
			iv_scanning.setImageResource(R.drawable.nav_comment);
			iv_camera.setOnClickListener(this);
			iv_scanning.setOnClickListener(this);
		} else if (type != null && type.equals("myTravel")) {
			tv_add.setVisibility(View.GONE);
			tv_add.setVisibility(View.GONE);
			iv_camera.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.VISIBLE);
			iv_scanning.setVisibility(View.VISIBLE);
			iv_scanning.setImageResource(R.drawable.nav_comment);
			iv_camera.setImageResource(R.drawable.nav_share);
			iv_delete.setImageResource(R.drawable.nav_delete);
			iv_scanning.setOnClickListener(this);
			iv_camera.setOnClickListener(this);
			iv_delete.setOnClickListener(this);
		} else if (type != null && type.equals("spotdetail")) {
			tv_add.setVisibility(View.GONE);
			iv_camera.setVisibility(View.VISIBLE);
			iv_delete.setVisibility(View.GONE);
			iv_scanning.setVisibility(View.GONE);
			//设置分享按钮图标
			iv_camera.setImageResource(R.drawable.nav_icon_share);
			iv_camera.setOnClickListener(this);
		} else if (type != null && (type.equals("information") || type.equals("strategy"))) {
			tv_add.setVisibility(View.GONE);
			iv_camera.setVisibility(View.VISIBLE);
			iv_scanning.setVisibility(View.GONE);
			iv_camera.setImageResource(R.drawable.nav_share);
			iv_camera.setOnClickListener(this);
		}

		if (typeName != null) {
			tv_title.setText(typeName);
		}
		// The WebView must be configured before initUrl loads the first page.
		setWebView();
		initUrl();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		tv_loadFiled.setOnClickListener(this);
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_web;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key-down events are handled here, so a key-up for back falls through to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (type != null && type.equals("around")) {
					return super.onKeyDown(keyCode, event);
				} else {
					// Consuming the key while history remains keeps the activity open; once
					// history runs out, the default handling closes it.
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any load in progress and replaces the page with a blank one, so the destroyed
		// screen's page does no further work.
		if (webView != null) {
			webView.stopLoading();
			webView.removeAllViews();
			webView.loadUrl("about:blank");
		}
		if (isBack) {
			// Falls back to the default city and an empty jqid when these preferences are unset,
			// and passes both to the travels list.
			String cityNames = PrefsUtil.getString("city", "北京市");
			String jqid = PrefsUtil.getString("jqid", "");
			Intent travelsIntent = new Intent(WebActivity.this,
					StrategyActivity.class);
			travelsIntent.putExtra("titlename", "微游记");
			travelsIntent.putExtra("type", "travels");
			travelsIntent.putExtra("jqid", jqid);
			travelsIntent.putExtra("cityName", cityNames);
			WebActivity.this.startActivity(travelsIntent);
		}
	}

	private void initUrl() {
		// jqId and url are read fresh on each call; a missing "urlvalue" leaves the WebView empty
		// and shows no error.
		jqId = getIntent().getStringExtra("jqid");
		url = this.getIntent().getStringExtra("urlvalue");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/*
	 * 获取网页中的标题和图片链接
	 */
	private void getShareMsg(final String url) {
		// Fetches the page on a separate thread, because Jsoup's get performs network I/O that
		// must stay off the UI thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Gives up after 10000 milliseconds, and the exception is caught below.
					Document doc = Jsoup.connect(url).timeout(10000).get();
					String title = doc.head().getElementsByTag("title").text();
					Elements divs = doc.select("img");
					for (Element div : divs) {
						Elements images = div.getElementsByTag("img");
						String imageUrl = images.first().attr("src");
						// Toast needs a Looper on the calling thread, and a plain worker thread
						// has none until prepare is called.
						Looper.prepare();
						Toast.makeText(WebActivity.this, imageUrl, Toast.LENGTH_SHORT).show();
						Looper.loop();
					}
					Looper.prepare();
					Toast.makeText(WebActivity.this, title,
							Toast.LENGTH_SHORT).show();
					Looper.loop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	private void setWebView() {
		webView = (WebView) findViewById(R.id.webactivity_webview);
		pb = (ProgressBar) findViewById(R.id.myProgressBar);

		pb.setMax(100);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 hides the bar; lower values update it and make it visible again
				// only when it is INVISIBLE.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					if (View.INVISIBLE == pb.getVisibility()) {
						pb.setVisibility(View.VISIBLE);
					}
					pb.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error shows the failure overlay, whose retry text calls initUrl.
				loadFiled.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link opens inside this WebView rather than being handed to another app;
				// returning true marks the navigation as handled.
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Hides the failure overlay as each new load starts, including loads started by
				// retry.
				loadFiled.setVisibility(View.GONE);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Works with the SDK check below: on versions before 19 images start out disabled
				// and are turned on here once the page has finished loading.
				if (!webView.getSettings().getLoadsImagesAutomatically()) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}
			}
		});

		WebSettings webset = webView.getSettings();

		webset.setBuiltInZoomControls(true);

		webset.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Wide viewport with overview mode fits pages that declare a wide layout to the screen
		// width.
		webset.setUseWideViewPort(true);
		webset.setLoadWithOverviewMode(true);

		webset.setLoadsImagesAutomatically(true);

		webset.setSavePassword(false);
		webset.setSaveFormData(true);

		webset.setGeolocationEnabled(true);
		webset.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");

		webset.setDomStorageEnabled(true);

		webset.setSupportMultipleWindows(true);
		webset.setJavaScriptEnabled(true);
		webset.setJavaScriptCanOpenWindowsAutomatically(true);
		// Skips the cache, so every load, including back navigation, fetches from the network.
		webset.setCacheMode(WebSettings.LOAD_NO_CACHE);

		String userAgent = webset.getUserAgentString();
		// Appends a marker to the default user agent, so every request from this WebView carries
		// it.
		String newUserAgent = userAgent + " Rong/2.0";
		webset.setUserAgentString(newUserAgent);
		webset.setPluginState(WebSettings.PluginState.ON);

		webset.setLoadWithOverviewMode(true);

		// 调大最小字体
		webset.setMinimumFontSize(webset.getMinimumFontSize() + 8);
		if (Build.VERSION.SDK_INT >= 19) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		webset.setAllowFileAccess(true);
		// These file-URL access setters exist only from API 16 on, so older devices keep their
		// defaults.
		if (Build.VERSION.SDK_INT >= 16) {
			webset.setAllowFileAccessFromFileURLs(false);
			webset.setAllowUniversalAccessFromFileURLs(false);
		}

	}
}
