/*
 * Shows a nearby food, lodging or shopping page, chosen by the "type" extra, by loading a map
 * search page in a WebView while also querying partner entries through AreaApi for banners.
 * initData reads the views found by initView, so it must run after it. It sets up the WebView
 * through initWebView before the first loadUrl, then starts one of loadFood, loadHotel or
 * loadShop. Each query callback stores its list in a field and posts it to the handler, which
 * builds banners only when an error or empty result has hidden the WebView. Back presses walk
 * WebView history until the starting url is reached, then finish.
 */
package com.melritix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.base.BaseActivity;
import com.melritix.util.DisplayUtil;
import com.melritix.util.LoadingDialog;
import com.melritix.util.SystemPara;
import com.melritix.view.ImageCycleView;
import com.melritix.view.NormalEmptyView;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.HttpResultInfo;
import com.sdk.api.client.core.OnHttpResult;
import com.sdk.api.client.core.bean.partner.PartnerHotel;
import com.sdk.api.client.core.bean.partner.QueryPartnerHotelResponse;
import com.sdk.api.client.core.bean.partner.QueryPartnerHotelRsp;
import com.sdk.api.client.core.bean.partner.PartnerRestaurant;
import com.sdk.api.client.core.bean.partner.QueryPartnerRestaurantResponse;
import com.sdk.api.client.core.bean.partner.QueryPartnerRestaurantRsp;
import com.sdk.api.client.core.bean.partner.PartnerShop;
import com.sdk.api.client.core.bean.partner.QueryPartnerShopResponse;
import com.sdk.api.client.core.bean.partner.QueryPartnerShopRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页中的食、住、购 
 *
 */
public class FoodHotelShopActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	WebView webView;
	NormalEmptyView emptyView;
	ProgressBar progressBar;
	ImageView defaultView;
	
	private FrameLayout topViewPanel;
	private ImageCycleView topView;
	
	List<PartnerRestaurant> foodList;
	List<PartnerHotel> hotelList;
	List<PartnerShop> shopList;
	
	String type;
	/**
	 * Filled from intent extras in initData, with fixed fallback values when they are missing; the
	 * same pair feeds both the web search URL and the partner query.
	 */
	private Double longitude;
	private Double latitude;
	/**
	 * Passed as the query id by initData; nothing in this class changes it from 0.
	 */
	private Long queryId = 0l;
	/**
	 * Set the first time one particular WebView error code arrives; nothing here resets it, so
	 * later reports of that code return early.
	 */
	private boolean isLoading = false;
	boolean hasLoaded;
	/**
	 * The page first loaded for the current type; the back logic compares the WebView's current
	 * url with it to choose between going back and finishing.
	 */
	String url = "";
	
	/**
	 * Set only when an "img" extra is given, and then shown in defaultView.
	 */
	private String imageUrl = "";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_back:
			// Mirrors onKeyDown: with history, step back unless already on the starting url; with
			// no history, finish.
			if(webView.canGoBack()){
				String temp = webView.getUrl(); 
		        // Being on the starting url finishes even when canGoBack is true, so history older
		        // than the start page is never walked.
		        if(temp!=null&&temp.equals(url)){  
		            finish();  
		        }else{  
		            webView.goBack();
		        }  
			}else{
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a back press (repeat count 0) is handled and consumed with true;
		// held-down repeats and other keys go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {  
			if(webView.canGoBack()){
				String temp = webView.getUrl(); 
		        if(temp!=null&&temp.equals(url)){  
		            finish();  
		        }else{  
		            webView.goBack();
		        }  
			}else{
				finish();  
			}
	        return true;  
	    }  
	    return super.onKeyDown(keyCode, event);  
	}
	
	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		defaultView = (ImageView) findView(R.id.phs_default_view);
		
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		
		webView = (WebView) findView(R.id.fhs_webview);
		progressBar = (ProgressBar) findView(R.id.phs_myProgressBar);
		topViewPanel = (FrameLayout) findView(R.id.phs_topView_panel);
		topView = (ImageCycleView) findView(R.id.phs_topView);
		emptyView = (NormalEmptyView) findView(R.id.phs_nonet);
	}

	@Override
	protected void initData() {
		type = getIntent().getStringExtra("type");
		longitude = getIntent().getDoubleExtra("longitude", 116.472596);
		latitude = getIntent().getDoubleExtra("latitude", 39.985227);
		String img = getIntent().getStringExtra("img");
		
		if(img!=null){
			// The image key is appended to a fixed host with a 600-pixel width parameter.
			imageUrl = "http://images.example/"+img+"?imageView2/2/w/600";
		}
		
		// initWebView must run before any loadUrl below so its clients and settings apply to the
		// first page; it runs again on each refresh because the refresh listener calls initData.
		initWebView();
		// Fresh empty lists mean the handler's size checks see zero until a query callback
		// replaces the field.
		foodList = new ArrayList<PartnerRestaurant>();
		hotelList = new ArrayList<PartnerHotel>();
		shopList = new ArrayList<PartnerShop>();
		
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);   
		int mScreenHeight = dm.heightPixels;
		FrameLayout.LayoutParams linearParams =(FrameLayout.LayoutParams) webView.getLayoutParams(); 
		// The WebView height is the screen height minus 75dp converted by DisplayUtil.dip2px; for
		// example, on a 1920px screen where 75dp converts to 225px, the WebView gets 1695px.
		linearParams.height = mScreenHeight - DisplayUtil.dip2px(FoodHotelShopActivity.this, 75);
		webView.setLayoutParams(linearParams);
		
		// Only "food", "hotel" and "shop" load a page and start a query; any other value leaves
		// the title and WebView untouched.
		if(type!=null){
			if(type.equals("food")){
				titleView.setText("美食");
				ImageLoader.getInstance().displayImage(imageUrl, defaultView);
				// The search URL embeds the type's keyword and the location as longitude then
				// latitude.
				url = "http://m.amap.com/?k=美食&user_loc="+longitude+","+latitude;
				webView.loadUrl(url);
				loadFood(queryId, longitude, latitude);
			}else if(type.equals("hotel")){
				ImageLoader.getInstance().displayImage(imageUrl, defaultView);
				titleView.setText("住宿");
				url = "http://m.amap.com/?k=住宿&user_loc="+longitude+","+latitude;
				webView.loadUrl(url);
				loadHotel(queryId, longitude, latitude);
			}else if(type.equals("shop")){
				ImageLoader.getInstance().displayImage(imageUrl, defaultView);
				titleView.setText("购物");
				url = "http://m.amap.com/?k=购物&user_loc="+longitude+","+latitude;
				webView.loadUrl(url);
				loadShop(queryId, longitude, latitude);
			}
		}
		// The dialog is dismissed either by the handler or by the WebView reaching 100% progress
		// while visible; cancelling it finishes the activity.
		LoadingDialog.show(FoodHotelShopActivity.this, false, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		
		// Restores the web and banner views hidden by an error and reloads the current page. It
		// then reruns initData, which loads the starting url again, issues a new query and shows
		// the loading dialog again.
		emptyView.setOnClickRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.setVisibility(View.VISIBLE);
				topView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				webView.reload();
				initData();
			}
		});
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_foodhotelshop;
	}
	
	/**
	 * Each element is cast by the current type, so the list must hold the matching partner class
	 * or a ClassCastException is thrown.
	 */
	private void showBanners(List<Object> bannerList) {
		
		// An empty or null list leaves the banner view unchanged; one banner disables cycling; two
		// or more cycle with a delay of 4000.
		if (bannerList == null || bannerList.size() == 0) {
			return;
		} else if (bannerList.size() == 1) {
			topView.setAutoCycle(false);
			LogUtils.e("bannerList.size()==1");
		} else {
			topView.setAutoCycle(true);
			topView.setCycleDelayed(4000);
		}
		
		List<ImageCycleView.ImageInfo> cyclelist = new ArrayList<ImageCycleView.ImageInfo>();
		for (Object banner : bannerList) {
			if(type.equals("food")){
				PartnerRestaurant food = (PartnerRestaurant)banner;
				// Entries missing either the banner key or the href are skipped, so cyclelist can
				// be shorter than bannerList, or empty.
				if (food.getBanner() != null && food.getHref()!=null) {
					String bannerUrl = "http://images.example/"+food.getBanner()+"?imageView2/2/h/600";
					cyclelist.add(new ImageCycleView.ImageInfo(bannerUrl, food.getHref(),"1"));
				}
			}else if(type.equals("hotel")){
				PartnerHotel hotel = (PartnerHotel)banner;
				if (hotel.getBanner() != null && hotel.getHref()!=null) {
					String bannerUrl = "http://images.example/"+hotel.getBanner()+"?imageView2/2/h/600";
					cyclelist.add(new ImageCycleView.ImageInfo(bannerUrl, hotel.getHref(),"1"));
				}
			}else if(type.equals("shop")){
				PartnerShop shop = (PartnerShop)banner;
				if (shop.getBanner() != null && shop.getHref()!=null) {
					String bannerUrl = "http://images.example/"+shop.getBanner()+"?imageView2/2/h/600";
					cyclelist.add(new ImageCycleView.ImageInfo(bannerUrl, shop.getHref(),"1"));
				}
			}
		}
		
		
		topView.setOnPageClickListener(new ImageCycleView.OnPageClickListener() {
			
			@Override
			public void onClick(View imageView, ImageCycleView.ImageInfo imageInfo) {
				// The clicked href is passed through SystemPara rather than as an intent extra.
				SystemPara.setWebHref(imageInfo.getHref());
				Intent intent = new Intent(FoodHotelShopActivity.this, BannerWebActivity.class);
				startActivity(intent);
			}
		});
		
		// ImageLoader fetches each slide's image into the view that the cycle view provides.
		topView.loadData(cyclelist,new ImageCycleView.ImageLoadListener() {
			@Override
			public void onImageLoader(ImageView imageView, ImageCycleView.ImageInfo slideImage,int viewId) {
				ImageLoader.getInstance().displayImage(slideImage.getImageUrl(), imageView);
			}
		});
	}
	
	
	// Receives the loaded partner list and shows it as banners
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A no-argument Handler created in a field initializer binds to the looper of the
			// thread constructing the activity, the main thread, so these view changes run there.
			LoadingDialog.dissmis();
			
			progressBar.setVisibility(View.GONE);
			
			// A visible WebView means the web page is in use, so only the fallback image is
			// hidden. Banners are built only after an error or empty result has hidden the
			// WebView.
			if(webView.getVisibility()==View.VISIBLE){
				defaultView.setVisibility(View.GONE);
			}else{
				defaultView.setVisibility(View.VISIBLE);
				webView.setVisibility(View.GONE);
				topViewPanel.setVisibility(View.VISIBLE);
				
				// The field list, already replaced by the callback, decides whether banners
				// appear, and msg.obj carries that same list; an empty list hides the whole banner
				// panel.
				if(type.equals("food")){
					if(foodList.size()!=0){
						showBanners((List<Object>) msg.obj);
					}else{
						topViewPanel.setVisibility(View.GONE);
					}
				}else if(type.equals("hotel")){
					if(hotelList.size()!=0){
						showBanners((List<Object>) msg.obj);
					}else{
						topViewPanel.setVisibility(View.GONE);
					}
				}else if(type.equals("shop")){
					if(shopList.size()!=0){
						showBanners((List<Object>) msg.obj);
					}else{
						topViewPanel.setVisibility(View.GONE);
					}
				}
			}
			
			
		}
	};
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "SdCardPath" })
	private void initWebView() {
		// Progress values run from 0 to 100.
		progressBar.setMax(100);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				LogUtils.e("newProgress:"+newProgress);
				// At 100 the dialog is dismissed only while the WebView is shown, since the
				// handler dismisses it otherwise; below 100 the bar is revealed and updated.
				if (newProgress == 100) {
					if(webView.getVisibility()==View.VISIBLE){
						LoadingDialog.dissmis();
					}
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE)
						progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				LogUtils.e("onReceivedError_errorCode:"+errorCode);
				// For this one code, only the first report reaches the empty view; every other
				// code always does.
				if(errorCode == 0x08f0289d){
					if(isLoading){
						return;
					}else{
						isLoading = true;
					}
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hides the web and banner views and shows the empty view, whose refresh listener
				// retries.
				webView.setVisibility(View.GONE);
				topView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Image loading, left off at setup below API 19, is turned back on once the page
				// has finished.
				if(webView.getSettings().getLoadsImagesAutomatically() == false) {
					webView.getSettings().setLoadsImagesAutomatically(true);
				}

			}

			// Every navigation is loaded in this same WebView and true is returned, so links stay
			// inside the activity.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath("/data/data/org.itri.html5webview/databases/");
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy even if it has expired, and goes to the
		// network only when nothing is cached.
		webSettings.setCacheMode(webSettings.LOAD_CACHE_ELSE_NETWORK);
		String userAguent = webSettings.getUserAgentString();
		// The extra token is appended to the default agent string rather than replacing it.
		webSettings.setUserAgentString(userAguent+" Rong/2.0");
		int minFontSize = webSettings.getMinimumFontSize();
		// Raises the minimum font size by 8 over the WebView default.
		webSettings.setMinimumFontSize(minFontSize+8);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setAppCacheEnabled(true);
		// From API 19 images load straight away; below that they stay off until onPageFinished
		// turns them on.
		if(Build.VERSION.SDK_INT >= 19) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
	}
	
	/**
	 * Asks AreaApi for partners near the point with null as the kind and parses the reply bytes as
	 * a restaurant response.
	 */
	private void loadFood(Long id, Double longitude, Double latitude) {
		AreaApi.queryPartnerRestaurant(id, longitude, latitude, null,new OnHttpResult() {
			@Override
			public void onResult(boolean success, String msg, HttpResultInfo info) {
				
				// With no active network the result is dropped: no view changes and nothing is
				// sent to the handler.
				if(isNetworkAvailable()){
					if (success) {
						try {
							QueryPartnerRestaurantResponse response = QueryPartnerRestaurantResponse.parseFrom(info.getData());
							// Only the first response entry is read; any exception from parsing or
							// reading it lands in the catch below.
							QueryPartnerRestaurantRsp restaurantRes = response.getResponse(0);
							if(restaurantRes!=null){
								// The field is replaced before the message is sent because the
								// handler checks the field's size, not msg.obj.
								foodList = restaurantRes.getListList();
								
								Message msg1 = Message.obtain();
								msg1.obj = foodList;
								handler.sendMessage(msg1);
							}else{
								// A null entry, a failed request and an exception all end in the
								// same empty view.
								webView.setVisibility(View.GONE);
								topView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							webView.setVisibility(View.GONE);
							topView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						webView.setVisibility(View.GONE);
						topView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	private void loadHotel(Long id, Double longitude, Double latitude) {
		// Uses the same query method as loadFood but with "hotel" as the kind, and parses the
		// bytes as a hotel response.
		AreaApi.queryPartnerRestaurant(id, longitude, latitude, "hotel",new OnHttpResult() {
			@Override
			public void onResult(boolean success, String msg, HttpResultInfo info) {
				
				if(isNetworkAvailable()){
					if (success) {
						try {
							QueryPartnerHotelResponse response = QueryPartnerHotelResponse.parseFrom(info.getData());
							QueryPartnerHotelRsp hotelRes = response.getResponse(0);
							if(hotelRes!=null){
								hotelList = hotelRes.getListList();
								
								Message msg1 = Message.obtain();
								msg1.obj = hotelList;
								handler.sendMessage(msg1);
							}else{
								webView.setVisibility(View.GONE);
								topView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							webView.setVisibility(View.GONE);
							topView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						webView.setVisibility(View.GONE);
						topView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				
			}
		});
	}
	
	private void loadShop(Long id, Double longitude, Double latitude) {
		// Uses the same query method with "shop" as the kind, parsing the bytes as a shop
		// response.
		AreaApi.queryPartnerRestaurant(id, longitude, latitude, "shop",new OnHttpResult() {
			@Override
			public void onResult(boolean success, String msg, HttpResultInfo info) {
				
				if(isNetworkAvailable()){
					if (success) {
						try {
							QueryPartnerShopResponse response = QueryPartnerShopResponse.parseFrom(info.getData());
							QueryPartnerShopRsp shopRes = response.getResponse(0);
							if(shopRes!=null){
								shopList = shopRes.getListList();
								
								Message msg1 = Message.obtain();
								msg1.obj = shopList;
								handler.sendMessage(msg1);
							}else{
								webView.setVisibility(View.GONE);
								topView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							webView.setVisibility(View.GONE);
							topView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
					} else {
						webView.setVisibility(View.GONE);
						topView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * Returns true only when there is an active network that reports it is connected and whose
	 * state is CONNECTED; a missing ConnectivityManager or no active network gives false.
	 */
	final boolean isNetworkAvailable() {
	    Context context = getApplicationContext();
	    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    if (connectivity != null) {
	        NetworkInfo info = connectivity.getActiveNetworkInfo();
	        if (info != null && info.isConnected()) {
	            if (info.getState() == NetworkInfo.State.CONNECTED) {
	                return true;
	            }
	        }
	    }
	    return false;
	}

}
