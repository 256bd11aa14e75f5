/*
 * Builds a travel home screen: a pull-to-refresh scroll view holding a top slider and three
 * article sections filled from a server article list, plus a timer that periodically asks the
 * server which scenic spot the device is in. getNetData and getPositionData send HTTP requests,
 * and their callbacks parse JSON into scenicMessage and spotEnterMap. They then post
 * REFRESHCONTENT or REFRESHTITLE to the handler, which redraws through fillContent and enterSpot.
 * The isScenic flag is shared by both paths and decides whether the slider shows the default page
 * or the welcome page for the current spot. setUpView must bind the containers and the scroll view
 * before fillData or setListener use them.
 */
package com.melritix.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.util.PrefsUtil;
import com.melritix.view.MarqueeTextViewL;
import com.melritix.view.RoundImageView;
import com.melritix.view.XCRoundRectImageView;
import com.melritix.entity.HomeList;
import com.melritix.entity.ScenicSpotsInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestActivity extends BaseActivity {
	
	private LinearLayout travelInfo; // 旅游资讯
	private LinearLayout travelNote; // 精华游记
	private LinearLayout travelStrategy;// 热门攻略
	private LinearLayout scenicSlider; // 精华景点
	private PullToRefreshScrollView pullToRefreshScrollView; // 上下拉效果控件
	/**
	 * Collects the sections parsed by getNetData; each successful parse appends to it, so the
	 * pull-down refresh clears it first to avoid drawing sections twice.
	 */
	private List<HomeList> scenicMessage; // 首页文章列表
	/**
	 * Image options shared by every displayImage call; built in fillData, so images requested
	 * before that would use null options.
	 */
	private DisplayImageOptions options;
	/**
	 * True once a spot-enter response has drawn the welcome slider; it is reset to false when a
	 * position query fails, returns a status other than "ok" or cannot be parsed.
	 */
	private boolean isScenic; // 判断用户当前是否在景区中
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String jqid="";
	/**
	 * Holds "jqid", "jqname" and "jqpic" from the latest successful position response; enterSpot
	 * reads these keys when it draws the welcome page and when the enter label is tapped.
	 */
	private Map<String, String> spotEnterMap = new HashMap<String, String>();
	private HttpUtils httpUtils; // 网络工具类
	/**
	 * Started in fillData and cancelled in onDestroy; it runs getPositionData on its own
	 * background thread, not the UI thread.
	 */
	private Timer timer; // 定时查询景区

	// 创建Handler
	private static final int REFRESHCONTENT = 11111;
	private static final int REFRESHTITLE = 11112;
	/**
	 * Created on the activity's thread, so both messages are handled there; this is where network
	 * results reach the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 填充数据
			case REFRESHCONTENT:
				fillContent(scenicMessage);
				break;
			// 判断是否在景区内
			case REFRESHTITLE:
				// The welcome page is drawn only on the change from false to true, so later
				// position results while isScenic is still true update spotEnterMap but do not
				// redraw the slider.
				if (!isScenic) {
					isScenic = true;
					enterSpot();
				}
				break;
			}
		}
	};
	
	/**
	 * Rebuilds the slider and then each section whose type appears in sourceData; entries with any
	 * other type are skipped. A section that is absent from sourceData keeps its previous views.
	 * If two entries share a type, the later one replaces the earlier one, because each section
	 * begins with removeAllViews.
	 */
	public void fillContent(final List<HomeList> sourceData) {
		
		// Without a known spot the slider gets the default page; otherwise the welcome page is
		// redrawn from spotEnterMap.
		if (!isScenic) {
			scenicSlider.removeAllViews();
			View view = View.inflate(this, R.layout.home_viewpage_item, null);
			scenicSlider.addView(view);

		}else {
			enterSpot();
		}
		
		for (final HomeList homeList : sourceData) {
			// 热门攻略
			if (homeList.getType().equals("travelStrategy")) {
				// Each section is cleared and then gets a title row whose tap only shows the
				// section name as a toast.
				travelStrategy.removeAllViews();
				View view1 = View.inflate(this, R.layout.home_titleitem,null);
				View titleView = (View) view1.findViewById(R.id.home_title_color);
				titleView.setBackgroundResource(R.color.home_image_yellowblock);
				TextView titletTextView = (TextView) view1.findViewById(R.id.home_title_text);
				titletTextView.setText(homeList.getName());
				travelStrategy.addView(view1);
				view1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(TestActivity.this, homeList.getName(), Toast.LENGTH_SHORT).show();
						
					}
				});
				
				// j counts only "small" items, so odd values start a new two-tile row and even
				// values fill the right half of that row.
				int j = 1;
				View view3 = null;
				List<ScenicSpotsInfo> spots = homeList.getList();
				for (int i = 0; i < spots.size(); i++) {
					final ScenicSpotsInfo info = spots.get(i);
					
					// Only "big" and "small" sizes are drawn; an item with any other size is
					// skipped and does not advance j.
					if (info.getSize().equals("big")) {
						
						View view2 = View.inflate(this, R.layout.home_textimage, null);
						
						travelStrategy.addView(view2);
						
						TextView cityteTextView = (TextView) view2.findViewById(R.id.home_imagetitle);
						cityteTextView.setText(info.getCity());
						TextView ts_titletTextView = (TextView) view2.findViewById(R.id.home_imagecontent);
						ts_titletTextView.setText(info.getTltle());
						ImageView imageViewLabel = (ImageView) view2.findViewById(R.id.home_imagelabel);
						// The label icon is shown whenever the Essence string is non-empty;
						// INVISIBLE keeps its space in the layout so the tiles stay aligned.
						if(info.getEssence().length() > 0){
							imageViewLabel.setVisibility(View.VISIBLE);
						}else{
							imageViewLabel.setVisibility(View.INVISIBLE);
						}
						
						XCRoundRectImageView ivImageView = (XCRoundRectImageView) view2.findViewById(R.id.home_roundRectImageView);
						imageLoader.displayImage(info.getLogoPic(), ivImageView, options);
																		
						view2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent webViewIntent = new Intent(TestActivity.this, WebActivity.class);
								webViewIntent.putExtra("urlvalue", info.getUrlvalue());
								webViewIntent.putExtra("webtype", "精彩攻略");
								startActivity(webViewIntent);
							}
						});
					} else if (info.getSize().equals("small")) {
						// 小图两个一行，奇数项新建一行，偶数项填入该行右侧
						if (j % 2 == 1) {
							// Example: with smalls A, B, C, A (j=1) inflates a row and adds it, B
							// (j=2) fills that row's right side, and C (j=3) starts a second row
							// whose right side stays at its layout default. A big item between two
							// smalls is added below the open row, and the next small still fills
							// that row's right side.
							view3 = View.inflate(this, R.layout.home_two_textimage, null);
							
							TextView cityteTextView = (TextView) view3.findViewById(R.id.home_imagetitle);
							cityteTextView.setText(info.getCity());
							TextView ts_titletTextView = (TextView) view3.findViewById(R.id.home_imagecontent);
							ts_titletTextView.setText(info.getTltle());
							XCRoundRectImageView ivImageView = (XCRoundRectImageView) view3.findViewById(R.id.home_roundRectImageView);
							imageLoader.displayImage(info.getLogoPic(), ivImageView, options);
							
							info.getCity();
							ivImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent webViewIntent = new Intent(TestActivity.this, WebActivity.class);
									webViewIntent.putExtra("urlvalue", info.getUrlvalue());
									webViewIntent.putExtra("webtype", "精彩攻略");
									startActivity(webViewIntent);
								
								}
							});
							
							
							travelStrategy.addView(view3);
						} else {
							// This branch relies on view3 still pointing at the row inflated on
							// the previous odd j; the row is already attached, so it is not added
							// again.
							TextView cityteTextView = (TextView) view3.findViewById(R.id.home_imagetitle2);
							cityteTextView.setText(info.getCity());
							TextView titletTextView2 = (TextView) view3.findViewById(R.id.home_imagecontent2);
							titletTextView2.setText(info.getTltle());
							XCRoundRectImageView ivImageView = (XCRoundRectImageView) view3.findViewById(R.id.home_roundRectImageView2);
							imageLoader.displayImage(info.getLogoPic(), ivImageView, options);
							info.getCity();
							ivImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent webViewIntent = new Intent(TestActivity.this, WebActivity.class);
									webViewIntent.putExtra("urlvalue", info.getUrlvalue());
									webViewIntent.putExtra("webtype", "精彩攻略");
									startActivity(webViewIntent);
								}
							});
						}
						// Incremented only for small items, so the pairing counts small items
						// alone, not positions in the list.
						j++;
					}
				}
			}
																			// 精华游记
			else if (homeList.getType().equals("travelNote")) {
				// Same layout scheme as the strategy section, but big tiles also show the author
				// name, author photo and date, and small tiles show only a title and an image.
				travelNote.removeAllViews();
				View view1 = View.inflate(this, R.layout.home_titleitem,null);
				View titleView = (View) view1.findViewById(R.id.home_title_color);
				titleView.setBackgroundResource(R.color.home_image_blueblock);
				TextView titletTextView = (TextView) view1.findViewById(R.id.home_title_text);
				titletTextView.setText(homeList.getName());
				travelNote.addView(view1);
				view1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(TestActivity.this, homeList.getName(), Toast.LENGTH_SHORT).show();
						
					}
				});
				
				int j = 1;
				View view3 = null;
				List<ScenicSpotsInfo> spots = homeList.getList();
				for (int i = 0; i < spots.size(); i++) {
					final ScenicSpotsInfo info = spots.get(i);
					if (info.getSize().equals("big")) {
						View view2 = View.inflate(this, R.layout.home_textimage_jinghua, null);
						travelNote.addView(view2);
						TextView tn_titletTextView = (TextView) view2.findViewById(R.id.home_imagetitle);
						tn_titletTextView.setText(info.getTltle());
						TextView authorNameTextView = (TextView) view2.findViewById(R.id.home_imagecontent);
						authorNameTextView.setText(info.getAuthorName());
						RoundImageView authorPhoto = (RoundImageView) view2.findViewById(R.id.home_authorphoto);
						imageLoader.displayImage(info.getAuthorFace(), authorPhoto, options);
						TextView dateTextView = (TextView) view2.findViewById(R.id.home_imagetime);
						dateTextView.setText(info.getDate());
						
						ImageView imageViewLabel = (ImageView) view2.findViewById(R.id.home_imagelabel);
						if(info.getEssence().length() > 0){
							imageViewLabel.setVisibility(View.VISIBLE);
						} else {
							imageViewLabel.setVisibility(View.INVISIBLE);
						}
						
						XCRoundRectImageView ivImageView = (XCRoundRectImageView) view2.findViewById(R.id.home_roundRectImageView);
						imageLoader.displayImage(info.getLogoPic(), ivImageView, options);
						
						view2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent webViewIntent = new Intent(TestActivity.this, WebActivity.class);
								webViewIntent.putExtra("urlvalue", info.getUrlvalue());
								webViewIntent.putExtra("webtype", "精华游记");
								startActivity(webViewIntent);
							
							}
						});
					} else if (info.getSize().equals("small")) {
						if (j % 2 == 1) {							
							view3 = View.inflate(this,R.layout.home_twojinghua_textimage, null);
							TextView tn_titletTextView = (TextView) view3
									.findViewById(R.id.home_imagetitle);
							tn_titletTextView.setText(info.getTltle());
							XCRoundRectImageView ivImageView = (XCRoundRectImageView) view3
									.findViewById(R.id.home_roundRectImageView);
							imageLoader.displayImage(
									info.getLogoPic(), ivImageView, options);
							info.getId();
							ivImageView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent webViewIntent = new Intent(TestActivity.this, WebActivity.class);
											webViewIntent.putExtra("urlvalue", info.getUrlvalue());
											webViewIntent.putExtra("webtype", "精华游记");
											startActivity(webViewIntent);
										}
									});
							travelNote.addView(view3);
						} else {
							TextView titletTextView2 = (TextView) view3
									.findViewById(R.id.home_imagetitle2);
							titletTextView2.setText(info.getTltle());
							XCRoundRectImageView ivImageView = (XCRoundRectImageView) view3
									.findViewById(R.id.home_roundRectImageView2);
							imageLoader.displayImage(
									info.getLogoPic(), ivImageView, options);
							info.getId();
							ivImageView
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											Intent webViewIntent = new Intent(TestActivity.this, WebActivity.class);
											webViewIntent.putExtra("urlvalue", info.getUrlvalue());
											webViewIntent.putExtra("webtype", "精华游记");
											startActivity(webViewIntent);
										}
									});
						}
						j++;
					}
				}
			}
																	// 旅游资讯
			else if (homeList.getType().equals("travelInfo")) {
				travelInfo.removeAllViews();
				View view1 = View.inflate(this, R.layout.home_titleitem,null);
				View titleView = (View) view1.findViewById(R.id.home_title_color);
				titleView.setBackgroundResource(R.color.home_image_blueblock);
				TextView titletTextView = (TextView) view1.findViewById(R.id.home_title_text);
				titletTextView.setText(homeList.getName());
				travelInfo.addView(view1);
				view1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Toast.makeText(TestActivity.this, homeList.getName(), Toast.LENGTH_SHORT).show();
						
					}
				});
						
				// News items are not paired by size; every item becomes a full-width row, and only
				// the image opens the web page.
				List<ScenicSpotsInfo> spots = homeList.getList();
				for (int i = 0; i < spots.size(); i++) {
					final ScenicSpotsInfo info = spots.get(i);
					View view2 = View.inflate(this, R.layout.home_zixun_textimage, null);
					TextView ti_titletTextView = (TextView) view2.findViewById(R.id.home_zixun_tv);
					ti_titletTextView.setText(info.getTltle());
					ImageView bigImageView = (ImageView) view2.findViewById(R.id.home_zixun_iv);
					imageLoader.displayImage(info.getLogoPic(), bigImageView, options);
					bigImageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent webViewIntent = new Intent(TestActivity.this, WebActivity.class);
							webViewIntent.putExtra("urlvalue", info.getUrlvalue());
							webViewIntent.putExtra("webtype", "旅游资讯");
							startActivity(webViewIntent);
						}
					});
					
					travelInfo.addView(view2);
				}
			}
		}
	}
	
	/**
	 * Replaces the slider content with the welcome layout for the spot stored in spotEnterMap. If
	 * no position response has succeeded yet, the map lookups return null and the title and image
	 * use those nulls.
	 */
	private void enterSpot(){
		scenicSlider.removeAllViews();
		View view = View.inflate(this, R.layout.home_welcome_image, null);
		scenicSlider.addView(view);
		MarqueeTextViewL tv_title=(MarqueeTextViewL) view.findViewById(R.id.home_welcome_title);
		ImageView iv_title=(ImageView)view.findViewById(R.id.home_welcome_image);
		TextView tv_enter=(TextView)view.findViewById(R.id.home_welcome_enter);
		
		// Starts the marquee scroll state at position 1000 with a speed of 2, matching the scroll
		// width set here.
		tv_title.setScrollWidth(1000);
        tv_title.setCurrentPosition(1000.0F);
        tv_title.setSpeed(2);
		
		// The jqid is read from the map at tap time, so a newer position result changes which id
		// is passed even if the page is not redrawn.
		tv_enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TestActivity.this, PrimaryActivity.class);
				intent.putExtra("jqid", spotEnterMap.get("jqid"));
				startActivity(intent);
			}
		});
		
		tv_title.setText("欢迎来到-" + spotEnterMap.get("jqname"));
		imageLoader.displayImage(spotEnterMap.get("jqpic"), iv_title, options);
	}

	/**
	 * View事件回调方法
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void setUpView() {
		// All four section containers and the scroll view must be bound here, because fillContent,
		// enterSpot and the request callbacks use these fields without null checks.
		travelInfo = (LinearLayout) findViewById(R.id.home_articleList_travelInfo);
		travelNote = (LinearLayout) findViewById(R.id.home_articleList_travelNote);
		travelStrategy = (LinearLayout) findViewById(R.id.home_articleList_travelStrategy);
		scenicSlider = (LinearLayout) findViewById(R.id.home_articleList_scenicslider);
		pullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// Only pull-down is enabled, so onRefresh always means reloading the article list.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);// 设置只可下拉刷新

	}

	@Override
	protected void fillData() {
		// A fresh list is needed before the first getNetData call, because its callback appends to
		// this field.
		scenicMessage = new ArrayList<HomeList>();
		
		// RGB_565 uses 2 bytes per pixel instead of 4, and IN_SAMPLE_INT decodes large images at
		// power-of-two scales; images that fail to load show the large placeholder drawable.
		options = new DisplayImageOptions.Builder()
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT).showImageOnFail(R.drawable.pic_large)
        .cacheInMemory(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100)
        .build();
		
		// 每15分钟查询一次当前所在景区
		timer = new Timer();
		// The first query runs after 100 ms, then every 900000 ms (15 × 60 × 1000), until
		// onDestroy cancels the timer.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				getPositionData();
			}
		}, 100, 900000);
		
		// The article list is requested once at startup; after that it reloads only on pull-down.
		getNetData();
	}

	/**
	 * 设置监听
	 */
	@Override
	protected void setListener() {
		// 下拉刷新
		pullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			// 下拉
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The label is built before the request is sent, so it shows when the refresh
				// started, not when it finished.
				String label = DateUtils.formatDateTime(TestActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最近更新时间：" + label);
				// Clearing here stops the appending parse in getNetData from repeating every
				// section already in the list.
				scenicMessage.clear();
				getNetData();
			}
		});
	}

	/**
	 * 布局文件
	 */
	@Override
	protected int showLayoutView() {
		return R.layout.test_activity;
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops later position queries after the activity is gone; a request already
		// sent can still call back.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void getNetData() {
		// A new HttpUtils replaces the field on every call; earlier requests keep running with
		// their own callbacks.
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The city id is fixed, so every request fetches the same city's list whatever the stored
		// city name is.
		params.addBodyParameter("cityid", "101");
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://travel-api.example/ailv3/index.php/app/Home/articleList", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				pullToRefreshScrollView.onRefreshComplete();
				Toast.makeText(TestActivity.this, "数据获取失败，请检查网络连接···", Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				try {
					if (result != null) {
						JSONObject object = new JSONObject(result);
						String status = object.getString("status");

						// Any status other than "ok" ends the refresh animation without changing
						// the views or the list.
						if ("ok".equals(status)) {
							
							JSONObject objects = object.getJSONObject("msg");
							JSONArray allJsonArray = objects.getJSONArray("articleList");

							// Each element becomes one HomeList with its name, type and items;
							// fillContent later picks the section by the type string.
							for (int i = 0; i < allJsonArray.length(); i++) {
								JSONObject childJsonObject = allJsonArray.getJSONObject(i);
								HomeList homeList = new HomeList();
								List<ScenicSpotsInfo> scenicSpotsList = new ArrayList<ScenicSpotsInfo>();
								String classifyName = childJsonObject.getString("name");
								homeList.setName(classifyName);

								String classifyType = childJsonObject.getString("type");
								homeList.setType(classifyType);
								
								JSONArray listJsonArray = childJsonObject.getJSONArray("list");
								for (int j = 0; j < listJsonArray.length(); j++) {
									ScenicSpotsInfo scenicSpotsInfo = new ScenicSpotsInfo();
									JSONObject listJsonObject = listJsonArray.getJSONObject(j);
									// Every item key is optional; a missing key leaves that field
									// of ScenicSpotsInfo unset, so which keys are present decides
									// what each item carries.
									if (listJsonObject.has("AuthorName")) {
										String AuthorName = listJsonObject.getString("AuthorName");
										scenicSpotsInfo.setAuthorName(AuthorName);
									}
									if (listJsonObject.has("id")) {
										String id = listJsonObject.getString("id");
										scenicSpotsInfo.setId(id);
									}
									if (listJsonObject.has("size")) {
										String size = listJsonObject.getString("size");
										scenicSpotsInfo.setSize(size);
									}
									if (listJsonObject.has("title")) {
										String title = listJsonObject.getString("title");
										scenicSpotsInfo.setTltle(title);
									}
									if (listJsonObject.has("city")) {
										String city = listJsonObject.getString("city");
										scenicSpotsInfo.setCity(city);
									}
									if (listJsonObject.has("logoPic")) {
										String logoPic = listJsonObject.getString("logoPic");
										scenicSpotsInfo.setLogoPic(logoPic);
									}
									if (listJsonObject.has("AuthorFace")) {
										String AuthorFace = listJsonObject.getString("AuthorFace");
										scenicSpotsInfo.setAuthorFace(AuthorFace);
									}
									if (listJsonObject.has("date")) {
										String date = listJsonObject.getString("date");
										scenicSpotsInfo.setDate(date);
									}
									if (listJsonObject.has("Essence")) {
										String Essence = listJsonObject.getString("Essence");
										scenicSpotsInfo.setEssence(Essence);
									}
									if (listJsonObject.has("urlvalue")) {
										String urlvalue = listJsonObject.getString("urlvalue");
										scenicSpotsInfo.setUrlvalue(urlvalue);
									}

									scenicSpotsList.add(scenicSpotsInfo);
								}

								homeList.setList(scenicSpotsList);
								// Sections are appended in response order, which is the order
								// fillContent draws them.
								scenicMessage.add(homeList);
							}

							// The redraw goes through the handler rather than calling fillContent
							// directly.
							handler.sendEmptyMessage(REFRESHCONTENT);
							pullToRefreshScrollView.onRefreshComplete();
						} else {
							pullToRefreshScrollView.onRefreshComplete();
						}
					}
				} catch (Exception e) {
					// If parsing fails partway, the sections parsed so far stay in scenicMessage,
					// but no redraw is posted; the refresh animation still ends.
					e.printStackTrace();
					pullToRefreshScrollView.onRefreshComplete();
				}
			}
		});
	}
	
	public void getPositionData(){
		// Coordinates come from preferences with "0" as the default, so the query still runs when
		// no location has been stored.
		String latitude = PrefsUtil.getString("gpsLatitude", "0");//纬度
   	    String longitude = PrefsUtil.getString("gpsLongitude", "0");//经度
   	    String cityName = PrefsUtil.getString("city", "北京");//城市名
    	    
		HttpUtils myHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The device id from PhoneUniqueFlag is sent under the query key "mac".
		params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(TestActivity.this));
		params.addQueryStringParameter("latitude", latitude);
		params.addQueryStringParameter("longitude", longitude);
		// The last character of the city name is dropped; a name of n characters sends only the
		// first n−1.
		params.addQueryStringParameter("cityName", cityName.substring(0, cityName.length()-1));
		myHttpUtils.send(HttpRequest.HttpMethod.GET, "http://travel-api.example/ailv3/index.php/app/Home/spotEnter", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure only clears the flag; the slider keeps whatever it shows until
				// the next fillContent call.
				isScenic = false;
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						String status = object.getString("status");
						// getJSONObject and getString throw JSONException when a key is missing,
						// so a missing "msg" or "atScenicSpot" ends up in the catch below and
						// clears isScenic.
						if (status.equals("ok")) {
							JSONObject msgObject = object.getJSONObject("msg");
							if(msgObject != null){
								// The spot's id, name and logo overwrite the matching map entries;
								// jqid is also kept in its own field.
								JSONObject scenicSpotObject = msgObject.getJSONObject("atScenicSpot");
								String jqidString = scenicSpotObject.getString("id");
								if(jqidString != null){
									jqid = jqidString;
									spotEnterMap.put("jqid", jqidString);
								}
								
								String jqnameString = scenicSpotObject.getString("name");
								if(jqnameString != null){
									spotEnterMap.put("jqname", jqnameString);
								}
								
								String jqpicString = scenicSpotObject.getString("logoPic");
								if(jqpicString != null){
									spotEnterMap.put("jqpic", jqpicString);
								}
							}

							// Posted after the map is filled, so enterSpot sees the new values
							// when it runs on the handler's thread.
							handler.sendEmptyMessage(REFRESHTITLE);
							
						} else {
							// Any status other than "ok" means the device is treated as outside a
							// spot; the next fillContent then shows the default slider.
							isScenic = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed response is treated the same as being outside a spot.
						isScenic = false;
					}
				}
			}
		});
	}
	
	
}
