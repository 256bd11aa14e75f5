/*
 * Shows one web page in a WebView, chosen by the "type" intent extra, under one of two title bars,
 * with load progress, an error view with retry, and a share popup. initData registers for events,
 * configures the WebView, reads the extras and lets setupPageByType pick the url and which bar is
 * visible. It then either loads the page or shows the error view when offline. The nested client
 * and listener classes keep a reference to the activity and drive its progress bar, loading
 * dialog, error view and title-bar opacity. The page can push share data through the "stub"
 * bridge, and a Handler moves the resulting title update to the main thread; play/pause events
 * arrive through EventBus and are passed on to the page as JavaScript calls.
 */
package com.melritix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.event.JSPlayOrPauseEvent;
import com.melritix.base.BaseActivity;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.ScrollWebView;
import com.melritix.view.SharePopupWindow;
import com.sdk.api.client.core.Logger;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;

import de.greenrobot.event.EventBus;

public class WebViewActivity extends BaseActivity {
    private ImageView whiteBackButton, whiteShareButton;
    private ImageView transparentBackButton, transparentShareButton;
    private TextView subtitleView;
    TextView titleView;
    RelativeLayout transparentTopBar;
    ScrollWebView webView;
    ProgressBar progressBar;
    /**
     * Set only for "tourTime" pages, when the extra userId equals the stored one; it makes the
     * transparent share button show a toast instead of the share popup.
     */
    private boolean isOwnTravel = false;
    private LinearLayout webViewParent;
    private RelativeLayout whiteTopBar;
    /**
     * type selects the page; url is built by setupPageByType and reused by the share popup and by
     * retry, and it stays null when type is missing or unmatched.
     */
    String type, url;
    Long areaId;
    Long storyId;
    private NormalEmptyView emptyView;
    /**
     * These start from intent extras and may be overwritten by the page through JsBridge.setInfo;
     * the popup reads them at click time, so the latest values are shared.
     */
    public String shareTitle, sharePic, shareContent;
    /**
     * Created while the activity is constructed on the main thread, so its messages are handled
     * there.
     */
    private Handler handler = new ShareInfoHandler(this);

    @Override
    public void onClick(View v) {
        // Each bar has its own back and share buttons, because only one bar is visible for a given
        // page type; both back buttons just finish.
        switch (v.getId()) {
            case R.id.top_transparency_back:// 带阴影返回键
                finish();
                break;
            case R.id.top_transparency_share: // 带阴影分享键
                // The network check comes before the popup is built, so an offline tap only shows
                // a toast.
                if (!NetworkUtil.isOpenNetwork(WebViewActivity.this)) {
                    ToastUtil.customToast(WebViewActivity.this, "网络异常，请稍后重试");
                } else {
                    if (isOwnTravel) {
                        ToastUtil.customToast(WebViewActivity.this, "弹出编辑面板");
                    } else {
                        // The popup shares the current url together with whatever share fields the
                        // intent or the page last supplied.
                        SharePopupWindow popupWindow = new SharePopupWindow(this, shareTitle, shareContent, sharePic, url);
                        popupWindow.showAtLocation(webViewParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                }
                break;
            case R.id.top_white_back: // 不带阴影返回键
                finish();
                break;
            case R.id.top_white_share: // 不带阴影分享图标
                if (!NetworkUtil.isOpenNetwork(WebViewActivity.this)) {
                    ToastUtil.customToast(WebViewActivity.this, "网络异常，请稍后重试");
                } else {
                    // This path has no isOwnTravel branch; "tourTime" pages hide the white bar, so
                    // only the transparent share button can reach that case.
                    SharePopupWindow popupWindow = new SharePopupWindow(this, shareTitle, shareContent, sharePic, url);
                    Logger.e("webUrl:" + url);
                    popupWindow.showAtLocation(webViewParent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int showLayoutView() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        whiteBackButton = (ImageView) findView(R.id.top_white_back);
        emptyView = (NormalEmptyView) findView(R.id.empty_view);
        // 带阴影返回键
        transparentBackButton = (ImageView) findView(R.id.top_transparency_back);
        // 不带阴影的标题
        titleView = (TextView) findView(R.id.top_white_title);
        // Starts empty so that ShareInfoHandler, which fills only an empty title, can later show
        // the page's title when no "title" extra is given.
        titleView.setText("");
        whiteShareButton = (ImageView) findView(R.id.top_white_share);
        transparentShareButton = (ImageView) findView(R.id.top_transparency_share);
        whiteTopBar = (RelativeLayout) findView(R.id.top_white_relativeLayout);
        webViewParent = (LinearLayout) findView(R.id.webView_parentView);
        transparentTopBar = (RelativeLayout) findView(R.id.top_transparency_relativeLayout);
        // 控制背景图片的透明度
        transparentTopBar.getBackground().mutate().setAlpha(0);
        progressBar = (ProgressBar) findView(R.id.myProgressBar);
        webView = (ScrollWebView) findView(R.id.webActivity_webview);
    }

    @Override
    protected void initData() {

        // Paired with the unregister call in onDestroy; while registered, onEventMainThread
        // receives JSPlayOrPauseEvent.
        EventBus.getDefault().register(this);
        // Must run after initView, because it uses webView and progressBar, and before any loadUrl
        // call, so that the clients and settings are already in place.
        setupWebView();
        type = getIntent().getStringExtra("type");
        shareTitle = getIntent().getStringExtra("shareTitle");
        sharePic = getIntent().getStringExtra("sharePic");
        shareContent = getIntent().getStringExtra("shareContent");
        String title = getIntent().getStringExtra("title");
        // A missing or empty title leaves the bar blank for ShareInfoHandler to fill.
        if (!"".equals(title) && title != null) {
            titleView.setText(title);
        }
        // Must run before the network check and loadUrl, because it assigns url.
        setupPageByType();
        emptyView.setOnClickRefreshListener(new RetryClickListener(this));
        // "areaOverview" skips the check, the loading dialog and the icon reset, and loads
        // directly. For other types, being offline gives gray icons and the error view, and the
        // method returns without loading; the empty view's retry listener can load later.
        if (!"areaOverview".equals(type)) {
            if (!NetworkUtil.isOpenNetwork(this)) {
                setImageGraySelect(true);
                showErrorView(true);
                return;
            } else {
                showNetDialog();
                setImageGraySelect(false);
                showErrorView(false);
            }
        }
        webView.loadUrl(url);
    }

    // 根据页面类型设置标题栏并拼出要加载的地址
    private void setupPageByType() {
        // A missing or unmatched type leaves url null and both bars in their layout state. A
        // missing "id" extra defaults to 1 (0 for "tourTime"); for example, "cityStrategy" with id
        // 42 shows the transparent bar and ends the url with guideId=42.
        if (!"".equals(type) && type != null) {
            if (type.equals("correlationStory")) { //关联故事
                whiteTopBar.setVisibility(View.GONE);
                transparentTopBar.setVisibility(View.VISIBLE);
                storyId = getIntent().getLongExtra("id", 1);
                url = "http://tour.example:8081/api-tourist/area_story?storyId=" + storyId;
            } else if (type.equals("cityStrategy")) { // 城市攻略
                whiteTopBar.setVisibility(View.GONE);
                transparentTopBar.setVisibility(View.VISIBLE);
                long cityId = getIntent().getLongExtra("id", 1);
                url = "http://tour.example:8081/api-tourist/city_guide?guideId=" + cityId;
            } else if (type.equals("disclaimer")) { //声明 帮助
                whiteShareButton.setVisibility(View.GONE);
                transparentTopBar.setVisibility(View.GONE);
                whiteTopBar.setVisibility(View.VISIBLE);
                url = "http://tour.example:8081/api-tourist/disclaimer";
            } else if(type.equals("privacyPolicy") ) { //隐私政策
                whiteShareButton.setVisibility(View.GONE);
                transparentTopBar.setVisibility(View.GONE);
                whiteTopBar.setVisibility(View.VISIBLE);
                url = "http://tour.example:8081/api-tourist/privacy_policy";
            } else if (type.equals("areaOverview")) { //区域概况
                transparentTopBar.setVisibility(View.GONE);
                whiteTopBar.setVisibility(View.VISIBLE);
                // These are the same dark icons that setImageGraySelect(true) uses, and initData
                // never resets them for this type.
                whiteBackButton.setImageResource(R.drawable.nav_icon_back_nor);
                whiteShareButton.setImageResource(R.drawable.nav_icon_share_down);
                areaId = getIntent().getLongExtra("id", 1);
                url = "http://tour.example:8081/api-tourist/area_overview?areaId=" + areaId;
            } else if (type.equals("areaStrategy")) { // 攻略
                whiteTopBar.setVisibility(View.GONE);
                transparentTopBar.setVisibility(View.VISIBLE);
                long cityId = getIntent().getLongExtra("id", 1);
                url = "http://tour.example:8081/api-tourist/area_guide?guideId=" + cityId;
            } else if (type.equals("sceneryOverview")) { // 景点
                transparentTopBar.setVisibility(View.GONE);
                whiteTopBar.setVisibility(View.VISIBLE);
                long travelId = getIntent().getLongExtra("id", 1);
                url = "http://tour.example:8081/api-tourist/object_overview?objectId=" + travelId;
            } else if (type.equals("tourTime")) { // 时间之旅
                whiteTopBar.setVisibility(View.GONE);
                transparentTopBar.setVisibility(View.VISIBLE);
                long travelId = getIntent().getLongExtra("id", 0);
                long userId = getIntent().getLongExtra("userId", 0);
                // The two defaults differ (0 for the extra, -1 for the stored id), so an absent
                // extra and an absent stored id do not count as the same user.
                long phoneUserId = PrefsUtil.getLong("userId", -1);
                if (userId == phoneUserId) {
                    isOwnTravel = true;
                    transparentShareButton.setImageResource(R.drawable.selector_more_white);
                } else {
                    isOwnTravel = false;
                    transparentShareButton.setImageResource(R.drawable.selector_share_white);
                }
                url = "http://tour.example:8081/api-tourist/time_travel?travelId=" + travelId;

            }
        }
    }

    // 接收H5传过来的消息，语音的播放和暂停
    public void onEventMainThread(JSPlayOrPauseEvent event) {
        if (event.isPlay()) {
            webView.loadUrl("javascript:playMusic()");
        } else {
            webView.loadUrl("javascript:pauseMusic()");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching an activity that is
        // being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initListeners() {
        // All four buttons go to onClick; the buttons of the hidden bar simply never receive taps.
        whiteBackButton.setOnClickListener(this);
        transparentBackButton.setOnClickListener(this);
        whiteShareButton.setOnClickListener(this);
        transparentShareButton.setOnClickListener(this);
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "SdCardPath"})
    private void setupWebView() {

        // 设置进度条最大值
        progressBar.setMax(100);
        // Each client holds this activity and changes its views directly.
        webView.setWebChromeClient(new WebChromeClientImpl(this));
        webView.setWebViewClient(new WebViewClientImpl(this));
        webView.setOnScrollChangeListener(new ScrollChangeListener(this));

        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);// 开启缩放功能
        // 设置布局
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
        // 开启DOM存储
        settings.setDomStorageEnabled(true);
        // 可以多开窗口
        settings.setSupportMultipleWindows(true);
        // 设置支持javaScript
        settings.setJavaScriptEnabled(true);
        // 允许JS自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 采取cachElseNetwork模式，也就是当无网环境下也尝试去读取缓存
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        String userAgent = settings.getUserAgentString();
        // Adds a suffix to the default user agent, so the page can tell it is running inside this
        // app.
        settings.setUserAgentString(userAgent + " Rong/2.0");
        // 增大字体
        settings.setMinimumFontSize(settings.getMinimumFontSize() + 8);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAppCacheEnabled(true);

        // On KitKat and later, images load right away; on older versions they stay off until
        // WebViewClientImpl.onPageFinished turns them back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        // The page reaches JsBridge as the global "stub", and can call only its
        // @JavascriptInterface methods.
        webView.addJavascriptInterface(new JsBridge(), "stub");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on to the share SDK so it can finish any share flow that returned to
        // this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.utils.Log.d("result", "onActivityResult");
        Config.IsToastTip = false;

    }

    /**
     * 接收H5页面传来的分享数据
     */
    private class JsBridge {
        @JavascriptInterface
        public void setInfo(String title, String sharePic, String shareContent) {
            // A null argument keeps the earlier value, so the page can update just some of the
            // fields.
            if (title != null) {
                WebViewActivity.this.shareTitle = title;
                Logger.e("name:" + title);
            }
            if (sharePic != null) {
                WebViewActivity.this.sharePic = sharePic;
                Logger.e("sharePic:" + WebViewActivity.this.sharePic);
            }
            if (shareContent != null) {
                WebViewActivity.this.shareContent = shareContent;
                Logger.e("shareContent:" + WebViewActivity.this.shareContent);
            }
            // This runs on a WebView background thread rather than the main thread, so the title
            // update goes through the handler; the message code 0 is not examined.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * 设置按钮图标为灰色或白色
     *
     * @param isGray true为灰色，false为白色
     */
    public void setImageGraySelect(boolean isGray) {
        if (isGray) {
            transparentBackButton.setImageResource(R.drawable.nav_icon_back_nor);
            transparentShareButton.setImageResource(R.drawable.nav_icon_share_down);
            whiteBackButton.setImageResource(R.drawable.nav_icon_back_nor);
            whiteShareButton.setImageResource(R.drawable.nav_icon_share_down);

        } else {
            transparentBackButton.setImageResource(R.drawable.nav_icon_back_white_nor);
            transparentShareButton.setImageResource(R.drawable.headline_icon_share_nor);
            whiteBackButton.setImageResource(R.drawable.nav_icon_back_white_nor);
            whiteShareButton.setImageResource(R.drawable.headline_icon_share_nor);
        }
    }

    /**
     * if show errorView ,hidden webView, hidden loading view
     */
    final void showErrorView(boolean isShow) {

        // Both branches hide the progress bar; onPageStarted and onProgressChanged show it again
        // once a load starts.
        if (isShow) {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * H5 通过 stub.setInfo 给出分享信息后（在 JS 线程），回到主线程：没有标题时显示网页给的标题
     */
    static class ShareInfoHandler extends Handler {
        private final WebViewActivity activity;

        ShareInfoHandler(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Fills the title only when it is still empty, so a "title" extra always takes
            // priority over the page's share title.
            if (activity.shareTitle != null && activity.titleView.getText().length() == 0) {
                activity.titleView.setText(activity.shareTitle);
            }
        }
    }

    /**
     * 加载进度：进度条走到100时隐藏，并关闭加载对话框
     */
    static class WebChromeClientImpl extends WebChromeClient {
        private final WebViewActivity activity;

        WebChromeClientImpl(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides and the dialog from showNetDialog closes; onPageFinished
            // repeats both steps.
            if (newProgress == 100) {
                activity.progressBar.setVisibility(View.GONE);
                activity.dismissNetDialog();
            } else {
                activity.progressBar.setVisibility(View.VISIBLE);
                activity.progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * 链接在本页打开；页面加载失败时显示可重试的空页面，图标换成灰色
     */
    static class WebViewClientImpl extends WebViewClient {
        private final WebViewActivity activity;

        WebViewClientImpl(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every link in this same WebView; returning true stops the default handling for
            // the link.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            activity.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            activity.progressBar.setVisibility(View.GONE);
            activity.dismissNetDialog();
            // 低版本上先关掉了图片加载，页面加载完再打开
            if (!view.getSettings().getLoadsImagesAutomatically()) {
                view.getSettings().setLoadsImagesAutomatically(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logger.e("onReceivedError:" + errorCode + " " + description);
            activity.dismissNetDialog();
            // An error gives the gray icons and the error view; RetryClickListener undoes both
            // before it reloads.
            activity.setImageGraySelect(true);
            activity.showErrorView(true);
        }
    }

    /**
     * 网页滑动：浮在网页上的标题栏在顶部时透明，向下滑动逐渐变为不透明
     */
    static class ScrollChangeListener implements ScrollWebView.ScrollListener {
        private final WebViewActivity activity;

        ScrollChangeListener(WebViewActivity activity) {
            this.activity = activity;
        }

        /**
         * Alpha runs from 0 (transparent) to 255 (opaque); mutate() keeps the change limited to
         * this bar's drawable.
         */
        private void setTopBarAlpha(int alpha) {
            activity.transparentTopBar.getBackground().mutate().setAlpha(alpha);
        }

        @Override
        public void onPageEnd(int l, int t, int oldl, int oldt) {
            // At the end or the top of the page the bar jumps to fully opaque or fully
            // transparent, regardless of the gradual change in onScrollChanged.
            setTopBarAlpha(255);
        }

        @Override
        public void onPageTop(int l, int t, int oldl, int oldt) {
            setTopBarAlpha(0);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt) {
            // 滑过标题栏高度的四倍时完全不透明
            int distance = activity.transparentTopBar.getHeight() * 4;
            // For example, a bar 50 px high gives a distance of 200: scrolling to t=100 gives
            // 100*255/200 = 127, and t=200 or more gives 255. A height of 0, before layout, makes
            // the bar opaque and avoids dividing by zero.
            setTopBarAlpha(distance <= 0 ? 255 : Math.min(255, t * 255 / distance));
        }
    }

    /**
     * 空页面点击重试：有网络时重新加载页面
     */
    static class RetryClickListener implements View.OnClickListener {
        private final WebViewActivity activity;

        RetryClickListener(WebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // When offline, the error view stays and only a toast is shown.
            if (!NetworkUtil.isOpenNetwork(activity)) {
                ToastUtil.customToast(activity, "网络异常，请稍后重试");
                return;
            }
            activity.showNetDialog();
            activity.setImageGraySelect(false);
            activity.showErrorView(false);
            // Reloads the url chosen by setupPageByType; the clients then hide the dialog or show
            // the error view again.
            activity.webView.loadUrl(activity.url);
        }
    }
}
