/*
 * Builds a home screen of article sections and a scenic-spot welcome banner from two server
 * requests. fillData starts a 15-minute position poll and loads the article list from a cached
 * json.txt if one exists, or else from the network. disposeJson parses the response into
 * scenicMessage and posts REFRESHCONTENT, and the handler then runs fillContent to rebuild the
 * three section containers. getPositionData fills spotEnterMap and isScenic and posts
 * REFRESHTITLE, so enterSpot replaces the plain slider with the welcome banner. A pull-down
 * refresh clears the list and repeats both requests.
 */
package com.melritix.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.application.MyApplication;
import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.StrategyActivity;
import com.melritix.Activity.WebActivity;
import com.melritix.Base.BaseFragment;
import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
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
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home_Fragment extends BaseFragment {
	/**
	 * Message codes for handler: REFRESHCONTENT rebuilds every section from scenicMessage, and
	 * REFRESHTITLE only redraws the welcome banner.
	 */
	private final static int REFRESHCONTENT = 11111;
	private final static int REFRESHTITLE = 11112;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Parsed article sections that disposeJson appends to and fillContent reads. Nothing here
	 * clears it except the pull-to-refresh listener, so every parse adds to what is already there.
	 */
	private List<HomeList> scenicMessage;
	private LinearLayout travelInfo, travelNote, travelStrategy, scenicSlider;
	private ProgressDialog pd;
	private Context context;
	private HttpUtils httpUtils;
	private PullToRefreshScrollView pullToRefreshScrollView;
	private Timer timer;

	/**
	 * Scenic-spot state written by the getPositionData callback and read by fillContent, the
	 * handler and enterSpot. isScenic chooses between the welcome banner and the plain slider, and
	 * spotEnterMap holds the keys jqid, jqname and jqpic.
	 */
	private String jqid = "";
	private boolean isScenic;
	private Map<String, String> spotEnterMap = new HashMap<String, String>();
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Results are posted here so the view rebuilding runs on that thread, including work the Timer
	 * thread starts.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESHCONTENT:
				fillContent(scenicMessage);
				break;
			case REFRESHTITLE:
				if (isScenic) {
					enterSpot();
				}
				break;
			}
		}
	};

	/**
	 * Rebuilds the slider and one container for each section whose type is travelStrategy,
	 * travelNote or travelInfo. Each section clears its container first, so running this again
	 * replaces the views and never duplicates them. Sections of any other type are ignored.
	 */
	public void fillContent(List<HomeList> souseData) {
		// The slider follows the current isScenic value. A later REFRESHTITLE can switch it to the
		// banner without rebuilding the sections.
		if (!isScenic) {
			scenicSlider.removeAllViews();
			View view = View.inflate(context, R.layout.home_viewpage_item, null);
			scenicSlider.addView(view);
		} else {
			enterSpot();
		}
		// Each section inflates a title row that opens StrategyActivity with a type and a wildcard
		// cityName. It then lays out its items by their size field.
		for (HomeList homeList : souseData) {
			if (homeList.getType().equals("travelStrategy")) {
				travelStrategy.removeAllViews();
				View view1 = View.inflate(context, R.layout.home_titleitem,
						null);
				View titleView = view1.findViewById(R.id.home_title_color);
				titleView.setBackgroundResource(R.color.home_image_yellowblock);
				TextView titletTextView = (TextView) view1
						.findViewById(R.id.home_title_text);

				titletTextView.setText(homeList.getName());
				travelStrategy.addView(view1);

				view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent strategyIntent = new Intent(getActivity(),
								StrategyActivity.class);
						strategyIntent.putExtra("titlename", "精彩攻略");
						strategyIntent.putExtra("type", "strategy");
						strategyIntent.putExtra("cityName", "*");
						startActivity(strategyIntent);
					}
				});

				// Items with size "big" get a full-width row each. Items with size "small" are
				// paired two to a row, and items of any other size are skipped.
				List<ScenicSpotsInfo> ScenicSpotsInfo1 = homeList.getList();
				View view2, view3 = null;
				TextView cityteTextView, ts_titletTextView;
				TextView titletTextView2, cityteTextView2;
				XCRoundRectImageView ivImageView, ivImageView2;
				ImageView imageViewLabel;
				// j counts only small items and starts at 1. An odd j inflates a new two-slot row,
				// fills the left slot and adds the row at once. An even j fills the second slot of
				// that same row. So smalls s1, s2, s3 give row (s1, s2) and row (s3), and the
				// second slot of the last row stays as inflated. With small, big, small, the first
				// row holds both smalls and appears above the big row.
				int j = 1;
				for (int i = 0; i < ScenicSpotsInfo1.size(); i++) {
					final ScenicSpotsInfo info = ScenicSpotsInfo1.get(i);
					if (info.getSize().equals("big")) {
						view2 = View.inflate(context, R.layout.home_textimage,
								null);
						travelStrategy.addView(view2);
						cityteTextView = (TextView) view2
								.findViewById(R.id.home_imagetitle);
						cityteTextView.setText(info.getCity());
						ts_titletTextView = (TextView) view2
								.findViewById(R.id.home_imagecontent);
						ts_titletTextView.setText(info.getTltle());

						imageViewLabel = (ImageView) view2
								.findViewById(R.id.home_imagelabel);
						// INVISIBLE hides the label but keeps its space, so the row layout is the
						// same with or without the label.
						if (info.getEssence().length() > 0) {
							imageViewLabel.setVisibility(View.VISIBLE);
						} else {
							imageViewLabel.setVisibility(View.INVISIBLE);
						}
						ivImageView = (XCRoundRectImageView) view2
								.findViewById(R.id.home_roundRectImageView);
						imageLoader.displayImage(info.getLogoPic(),
								ivImageView, options);
						// Every item click opens WebActivity with the item's URL, id and title.
						// The author line is sent only when an author name was parsed, and
						// otherwise it is an empty string.
						view2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent webViewIntent = new Intent(context,
										WebActivity.class);
								webViewIntent.putExtra("urlvalue",
										info.getUrlvalue());
								webViewIntent.putExtra("webtype", "精彩攻略");
								webViewIntent.putExtra("type", "strategy");
								webViewIntent.putExtra("id", info.getId());
								webViewIntent.putExtra("usertitle",
										info.getTltle());
								if (info.getAuthorName() != null) {
									webViewIntent.putExtra("usercontent",
											"作者：" + info.getAuthorName());
								} else {
									webViewIntent.putExtra("usercontent", "");
								}
								startActivity(webViewIntent);
							}
						});
					} else if (info.getSize().equals("small")) {
						// view3 is never null on an even j, because the first small item always
						// has j equal to 1 and inflates it.
						if (j % 2 == 1) {
							view3 = View.inflate(context,
									R.layout.home_two_textimage, null);
							cityteTextView = (TextView) view3
									.findViewById(R.id.home_imagetitle);
							cityteTextView.setText(info.getCity());
							ts_titletTextView = (TextView) view3
									.findViewById(R.id.home_imagecontent);
							ts_titletTextView.setText(info.getTltle());
							ivImageView = (XCRoundRectImageView) view3
									.findViewById(R.id.home_roundRectImageView);
							imageLoader.displayImage(info.getLogoPic(),
									ivImageView, options);
							info.getCity();
							// In paired rows only the image takes clicks, not the whole row as
							// with big items.
							ivImageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent webViewIntent = new Intent(context,
											WebActivity.class);
									webViewIntent.putExtra("urlvalue",
											info.getUrlvalue());
									webViewIntent.putExtra("webtype", "精彩攻略");
									webViewIntent.putExtra("type", "strategy");
									webViewIntent
											.putExtra("id", info.getId());
									webViewIntent.putExtra("usertitle",
											info.getTltle());
									if (info.getAuthorName() != null) {
										webViewIntent.putExtra("usercontent",
												"作者：" + info.getAuthorName());
									} else {
										webViewIntent
												.putExtra("usercontent", "");
									}
									startActivity(webViewIntent);
								}
							});
							travelStrategy.addView(view3);
						} else {
							cityteTextView2 = (TextView) view3
									.findViewById(R.id.home_imagetitle2);
							cityteTextView2.setText(info.getCity());
							titletTextView2 = (TextView) view3
									.findViewById(R.id.home_imagecontent2);
							titletTextView2.setText(info.getTltle());
							ivImageView2 = (XCRoundRectImageView) view3
									.findViewById(R.id.home_roundRectImageView2);
							imageLoader.displayImage(info.getLogoPic(),
									ivImageView2, options);
							info.getCity();
							ivImageView2
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent webViewIntent = new Intent(
													context, WebActivity.class);
											webViewIntent.putExtra("urlvalue",
													info.getUrlvalue());
											webViewIntent.putExtra("webtype",
													"精彩攻略");
											webViewIntent.putExtra("type",
													"strategy");
											webViewIntent.putExtra("id",
													info.getId());
											webViewIntent.putExtra("usertitle",
													info.getTltle());
											if (info.getAuthorName() != null) {
												webViewIntent
														.putExtra(
																"usercontent",
																"作者："
																		+ info.getAuthorName());
											} else {
												webViewIntent.putExtra(
														"usercontent", "");
											}
											startActivity(webViewIntent);
										}
									});
						}
						j++;
					}
				}
			} else if (homeList.getType().equals("travelNote")) {
				travelNote.removeAllViews();
				View view1 = View.inflate(context, R.layout.home_titleitem,
						null);
				View titleView = view1.findViewById(R.id.home_title_color);
				titleView.setBackgroundResource(R.color.home_image_blueblock);

				TextView titletTextView = (TextView) view1
						.findViewById(R.id.home_title_text);
				titletTextView.setText(homeList.getName());
				travelNote.addView(view1);
				view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent travelsIntent = new Intent(getActivity(),
								StrategyActivity.class);
						travelsIntent.putExtra("titlename", "精华游记");
						travelsIntent.putExtra("type", "travels");
						travelsIntent.putExtra("cityName", "*");
						startActivity(travelsIntent);
					}
				});
				View view2, view3 = null;

				List<ScenicSpotsInfo> ScenicSpotsInfo1 = homeList
						.getList();
				TextView tn_titletTextView, authorNameTextView, dateTextView;
				TextView tn_titletTextView2;
				XCRoundRectImageView ivImageView, ivImageView2;
				RoundImageView authorPhoto;
				ImageView imageViewLabel;
				int j = 1;
				for (int i = 0; i < ScenicSpotsInfo1.size(); i++) {
					final ScenicSpotsInfo info = ScenicSpotsInfo1.get(i);
					if (info.getSize().equals("big")) {
						view2 = View.inflate(context,
								R.layout.home_textimage_jinghua, null);
						travelNote.addView(view2);
						tn_titletTextView = (TextView) view2
								.findViewById(R.id.home_imagetitle);
						tn_titletTextView.setText(info.getTltle());
						authorNameTextView = (TextView) view2
								.findViewById(R.id.home_imagecontent);
						authorNameTextView.setText(info.getAuthorName());
						authorPhoto = (RoundImageView) view2
								.findViewById(R.id.home_authorphoto);
						// With no author face URL, the fixed drawable is shown, so a reused view
						// never keeps a stale picture.
						if (info.getAuthorFace() != null
								&& !info.getAuthorFace().equals("")) {
							imageLoader.displayImage(info.getAuthorFace(),
									authorPhoto, options);
						} else {
							authorPhoto.setImageResource(R.drawable.photo_lv3);
						}
						dateTextView = (TextView) view2
								.findViewById(R.id.home_imagetime);
						dateTextView.setText(info.getDate());
						imageViewLabel = (ImageView) view2
								.findViewById(R.id.home_imagelabel);
						if (info.getEssence().length() > 0) {
							imageViewLabel.setVisibility(View.VISIBLE);
						} else {
							imageViewLabel.setVisibility(View.INVISIBLE);
						}
						ivImageView = (XCRoundRectImageView) view2
								.findViewById(R.id.home_roundRectImageView);
						imageLoader.displayImage(info.getLogoPic(),
								ivImageView, options);
						view2.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent webViewIntent = new Intent(context,
										WebActivity.class);
								webViewIntent.putExtra("urlvalue",
										info.getUrlvalue());
								webViewIntent.putExtra("webtype", "精华游记");
								webViewIntent.putExtra("type", "travels");
								webViewIntent.putExtra("id", info.getId());
								webViewIntent.putExtra("usertitle",
										info.getTltle());
								if (info.getAuthorName() != null) {
									webViewIntent.putExtra("usercontent",
											"作者：" + info.getAuthorName());
								} else {
									webViewIntent.putExtra("usercontent", "");
								}
								startActivity(webViewIntent);
							}
						});
					} else if (info.getSize().equals("small")) {
						if (j % 2 == 1) {
							view3 = View
									.inflate(context,
											R.layout.home_twojinghua_textimage,
											null);
							tn_titletTextView = (TextView) view3
									.findViewById(R.id.home_imagetitle);
							tn_titletTextView.setText(info.getTltle());
							ivImageView = (XCRoundRectImageView) view3
									.findViewById(R.id.home_roundRectImageView);
							imageLoader.displayImage(info.getLogoPic(),
									ivImageView, options);
							info.getId();
							ivImageView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent webViewIntent = new Intent(context,
											WebActivity.class);
									webViewIntent.putExtra("urlvalue",
											info.getUrlvalue());
									webViewIntent.putExtra("webtype", "精华游记");
									webViewIntent.putExtra("type", "travels");
									webViewIntent
											.putExtra("id", info.getId());
									webViewIntent.putExtra("usertitle",
											info.getTltle());
									if (info.getAuthorName() != null) {
										webViewIntent.putExtra("usercontent",
												"作者：" + info.getAuthorName());
									} else {
										webViewIntent
												.putExtra("usercontent", "");
									}
									startActivity(webViewIntent);
								}
							});
							travelNote.addView(view3);
						} else {
							tn_titletTextView2 = (TextView) view3
									.findViewById(R.id.home_imagetitle2);
							tn_titletTextView2.setText(info.getTltle());
							ivImageView2 = (XCRoundRectImageView) view3
									.findViewById(R.id.home_roundRectImageView2);
							imageLoader.displayImage(info.getLogoPic(),
									ivImageView2, options);
							info.getId();
							ivImageView2.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									Intent webViewIntent = new Intent(context,
											WebActivity.class);
									webViewIntent.putExtra("urlvalue",
											info.getUrlvalue());
									webViewIntent.putExtra("webtype", "精华游记");
									webViewIntent.putExtra("type", "travels");
									webViewIntent
											.putExtra("id", info.getId());
									webViewIntent.putExtra("usertitle",
											info.getTltle());
									if (info.getAuthorName() != null) {
										webViewIntent.putExtra("usercontent",
												"作者：" + info.getAuthorName());
									} else {
										webViewIntent
												.putExtra("usercontent", "");
									}
									startActivity(webViewIntent);
								}
							});
						}
						j++;
					}
				}
			} else if (homeList.getType().equals("travelInfo")) {
				travelInfo.removeAllViews();
				View view1 = View.inflate(context, R.layout.home_titleitem,
						null);
				View titleView = view1.findViewById(R.id.home_title_color);
				titleView.setBackgroundResource(R.color.home_image_blueblock);

				TextView titletTextView = (TextView) view1
						.findViewById(R.id.home_title_text);
				titletTextView.setText(homeList.getName());
				travelInfo.addView(view1);
				view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent consultIntent = new Intent(getActivity(),
								StrategyActivity.class);
						consultIntent.putExtra("titlename", "旅游资讯");
						consultIntent.putExtra("type", "information");
						consultIntent.putExtra("cityName", "*");
						startActivity(consultIntent);
					}
				});
				View view2;
				TextView ti_titletTextView, time_titletTextView;
				ImageView bigImageView;

				List<ScenicSpotsInfo> ScenicSpotsInfo1 = homeList
						.getList();

				for (int i = 0; i < ScenicSpotsInfo1.size(); i++) {
					final ScenicSpotsInfo info = ScenicSpotsInfo1.get(i);
					view2 = View.inflate(context,
							R.layout.home_zixun_textimage, null);
					ti_titletTextView = (TextView) view2
							.findViewById(R.id.home_zixun_tv);
					time_titletTextView = (TextView) view2
							.findViewById(R.id.home_zixun_date);
					ti_titletTextView.setText(info.getTltle());
					String date = info.getDate();
					// Reformats the date by position: characters 0 to 3 are the year, 5 to 6 the
					// month, and 8 to the end the day, each followed by a unit character. A date
					// shorter than 8 characters makes substring throw. A null date leaves the date
					// text as it was inflated.
					if (date != null) {
						String times = date.substring(0, 4) + "年"
								+ date.substring(5, 7) + "月"
								+ date.substring(8, date.length()) + "日";
						time_titletTextView.setText(times);
					}
					bigImageView = (ImageView) view2
							.findViewById(R.id.home_zixun_iv);
					imageLoader.displayImage(info.getLogoPic(), bigImageView,
							options);
					bigImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent webViewIntent = new Intent(context,
									WebActivity.class);
							webViewIntent.putExtra("urlvalue",
									info.getUrlvalue());
							webViewIntent.putExtra("webtype", "旅游资讯");
							webViewIntent.putExtra("type", "information");
							webViewIntent.putExtra("id", info.getId());
							webViewIntent.putExtra("usertitle",
									info.getTltle());
							if (info.getAuthorName() != null) {
								webViewIntent.putExtra("usercontent",
										"作者：" + info.getAuthorName());
							} else {
								webViewIntent.putExtra("usercontent", "");
							}
							startActivity(webViewIntent);
						}
					});
					travelInfo.addView(view2);
				}
			}
		}

	}

	/**
	 * Replaces the slider with the welcome layout and fills it from spotEnterMap. Keys that are
	 * not set yet give null, so the title then ends in "null" and the image loader gets a null
	 * URI.
	 */
	private void enterSpot() {
		scenicSlider.removeAllViews();
		View view = View.inflate(context, R.layout.home_welcome_image, null);// 欢迎动画布局
		scenicSlider.addView(view);

		MarqueeTextViewL tv_title = (MarqueeTextViewL) view
				.findViewById(R.id.home_welcome_title);
		ImageView iv_title = (ImageView) view
				.findViewById(R.id.home_welcome_image);
		TextView tv_enter = (TextView) view
				.findViewById(R.id.home_welcome_enter);
		// The marquee starts at position 1000 across a scroll width of 1000 and moves 2 per step.
		// These are the values MarqueeTextViewL is set up with.
		tv_title.setScrollWidth(1000);
		tv_title.setCurrentPosition(1000);
		tv_title.setSpeed(2);
		tv_enter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PrimaryActivity.class);
				// jqid is read from the map when the user taps, not when the banner is built, so a
				// later position update is what gets passed on.
				intent.putExtra("jqid", spotEnterMap.get("jqid"));
				intent.putExtra("flag", "spotenter");
				startActivity(intent);
			}
		});
		tv_title.setText("欢迎来到-" + spotEnterMap.get("jqname"));
		imageLoader.displayImage(spotEnterMap.get("jqpic"), iv_title, options);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onDestroy() {
		// Cancelling the timer stops the position poll once the fragment is gone. Otherwise the
		// Timer thread would keep sending requests and posting to handler.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	@Override
	protected void setUpView() {
		// Containers must be looked up here before fillData or fillContent run, because both use
		// these fields. context is also set here and is used by every inflate and intent.
		travelInfo = (LinearLayout) getViewById(R.id.home_articleList_travelInfo);
		travelNote = (LinearLayout) getViewById(R.id.home_articleList_travelNote);
		travelStrategy = (LinearLayout) getViewById(R.id.home_articleList_travelStrategy);
		scenicSlider = (LinearLayout) getViewById(R.id.home_articleList_scenicslider);
		pullToRefreshScrollView = (PullToRefreshScrollView)
				getViewById(R.id.pull_refresh_scrollview);
		// Only a pull-down gesture triggers refresh. The listener set in setListener handles it.
		pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		context = getActivity();
	}

	@Override
	protected void fillData() {
		MobclickAgent.onEvent(context, "Home_Fragment");
		// A new empty list is made each time fillData runs, so data parsed earlier is dropped.
		scenicMessage = new ArrayList<HomeList>();
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.pic_large)// 加载失败UIL将使用drawable资源图片代替
				.cacheInMemory(true)// 是否允许缓存到内存
				.cacheOnDisc(true)// 是否允许缓存到磁盘
				.bitmapConfig(Bitmap.Config.RGB_565)// 图片色彩模式
				.delayBeforeLoading(100)// 下载前的等待时间（毫秒）
				.build();

		// If fillData runs again, the old timer is cancelled so that only one poll schedule stays
		// active.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer thread. The request is skipped until a longitude other than
				// the default "0" has been stored, so no position is sent before a GPS fix is
				// saved.
				if (!PrefsUtil.getString("gpsLongitude", "0").equals("0")) {
					getPositionData();
				}
			}
		};
		// First run after 2000 ms, then every 900000 ms, which is 15 minutes.
		timer.schedule(task, 2000, 900000);

		// If a cached response exists, it is shown at once and no network request is made. New
		// data then comes only from a pull-down refresh.
		File file = new File(
				DirectoryUtil.getInstance(getActivity()).getDirTemp(
						"json.txt"));
		if (file.exists()) {
			getLocalData(file);
		} else {
			getNetData();
		}
	}

	/**
	 * 读取本地缓存的json文件
	 */
	private void getLocalData(File file) {
		// Reads the whole file line by line and joins the lines without separators. Newlines are
		// only whitespace between JSON tokens, so the parse is unchanged. disposeJson also posts
		// REFRESHCONTENT, so the sections are built once here and once more when the handler runs.
		// The second build clears each container first, so the result looks the same. Read or
		// parse errors are only printed.
		pd = ProgressDialog.show(getActivity(), "", "努力加载中···");
		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream(
					file));

			BufferedReader br = new BufferedReader(isr);
			String mimeTypeLine = null;
			String str = "";
			while ((mimeTypeLine = br.readLine()) != null) {
				str = str + mimeTypeLine;
			}
			disposeJson(str);
			fillContent(scenicMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		pullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// The last-updated label uses the device's current time, formatted with
						// abbreviated date and time.
						String time = DateUtils.formatDateTime(context,
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel("最近更新时间：" + time);
						// The list is cleared before the request because disposeJson only appends.
						// Without this, each refresh would add the sections a second time.
						scenicMessage.clear();
						getNetData();
						getPositionData();
					}
				});
	}

	@Override
	protected int showLayoutView() {
		// fragment_home is the newer HomeFragment's; the older home's views are in test_activity
		return R.layout.test_activity;
	}

	private void getNetData() {
		// The last character of the stored city name is removed before it is sent, so a
		// three-character name is sent as its first two characters. The stored city must be
		// non-empty, since an empty one makes substring throw.
		String cityName = PrefsUtil.getString("city", "北京市");
		pd = ProgressDialog.show(getActivity(), "", "努力加载中···");
		httpUtils = new HttpUtils();

		RequestParams params = new RequestParams();
		params.addBodyParameter("cityName",
				cityName.substring(0, cityName.length() - 1));

		// 获取各大类别文章列表
		httpUtils
				.send(HttpRequest.HttpMethod.POST,
						"http://home.travelguide.example/index.php/app/Home/articleList", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// On failure the spinner and dialog are ended, a toast is shown,
								// and the cached response is used if one exists.
								pullToRefreshScrollView.onRefreshComplete();
								pd.dismiss();
								Toast.makeText(context, "数据获取失败，请检查网络连接···", Toast.LENGTH_SHORT)
										.show();
								File file = new File(
										DirectoryUtil.getInstance(
												getActivity()).getDirTemp(
												"json.txt"));
								if (file.exists()) {
									getLocalData(file);
								}
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// A non-null body is written to json.txt before parsing.
								// FileOutputStream truncates the file, so the cache always holds
								// the latest response. A write error is only printed, and the body
								// is still parsed.
								String result = arg0.result;
								if (result != null) {
									try {
										File file = new File(DirectoryUtil
												.getInstance(getActivity())
												.getDirTemp("json.txt"));
										if (!file.exists()) {
											file.createNewFile();
										}
										FileOutputStream outStream = new FileOutputStream(
												file);
										outStream.write(result.getBytes());
										outStream.close();
									} catch (Exception e) {
										e.printStackTrace();
									}
									disposeJson(result);
								}
							}
						});
	}

	/**
	 * Parses a response shaped as status plus msg.articleList, where each entry has name, type and
	 * a list of items. The dialog is dismissed first, so every path leaves it closed, including
	 * non-ok and exception paths.
	 */
	private void disposeJson(String result) {
		pd.dismiss();
		try {
			if (result != null) {
				JSONObject object = new JSONObject(result);
				String status = object.getString("status");
				if ("ok".equals(status)) {

					JSONObject objects = object.getJSONObject("msg");
					JSONArray allJsonArray = objects
							.getJSONArray("articleList");

					for (int i = 0; i < allJsonArray.length(); i++) {
						JSONObject childJsonObject = allJsonArray
								.getJSONObject(i);

						HomeList homeList = new HomeList();

						List<ScenicSpotsInfo> scenicSpotsList = new ArrayList<ScenicSpotsInfo>();

						String classifyName = childJsonObject.getString("name");
						homeList.setName(classifyName);
						String classifyType = childJsonObject.getString("type");
						homeList.setType(classifyType);

						JSONArray listJsonArray = childJsonObject
								.getJSONArray("list");
						for (int j = 0; j < listJsonArray.length(); j++) {
							ScenicSpotsInfo scenicSpotsInfo = new ScenicSpotsInfo();
							JSONObject listJsonObject = listJsonArray
									.getJSONObject(j);

							// Each item field is copied only when its key is present. A missing
							// key leaves that setter uncalled, so the field keeps whatever
							// ScenicSpotsInfo starts with.
							if (listJsonObject.has("AuthorName")) {
								String AuthorName = listJsonObject
										.getString("AuthorName");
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
								String logoPic = listJsonObject
										.getString("logoPic");
								scenicSpotsInfo.setLogoPic(logoPic);
							}
							if (listJsonObject.has("AuthorFace")) {
								String AuthorFace = listJsonObject
										.getString("AuthorFace");
								scenicSpotsInfo.setAuthorFace(AuthorFace);

							}
							if (listJsonObject.has("date")) {
								String date = listJsonObject.getString("date");
								scenicSpotsInfo.setDate(date);

							}
							if (listJsonObject.has("Essence")) {
								String Essence = listJsonObject
										.getString("Essence");
								scenicSpotsInfo.setEssence(Essence);
							}
							if (listJsonObject.has("urlvalue")) {
								String urlvalue = listJsonObject
										.getString("urlvalue");
								scenicSpotsInfo.setUrlvalue(urlvalue);
							}
							scenicSpotsList.add(scenicSpotsInfo);
						}
						homeList.setList(scenicSpotsList);

						scenicMessage.add(homeList);
					}

					// The rebuild is posted to handler instead of calling fillContent directly. If
					// parsing throws partway, sections already appended stay in scenicMessage, but
					// no REFRESHCONTENT is sent.
					handler.sendEmptyMessage(REFRESHCONTENT);
					pullToRefreshScrollView.onRefreshComplete();
					pd.dismiss();
				} else {
					// A non-ok status only ends the pull-down spinner, and the views already shown
					// stay as they are.
					pullToRefreshScrollView.onRefreshComplete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			pullToRefreshScrollView.onRefreshComplete();
			pd.dismiss();
		}
	}

	/**
	 * Sends the stored coordinates, user id, city name and a device flag from PhoneUniqueFlag as a
	 * GET query. The city here is sent whole and has its own default, unlike getNetData. The Timer
	 * task and the pull-down refresh both call this.
	 */
	public void getPositionData() {
		String latitude = PrefsUtil.getString("gpsLatitude", "0");
		String longitude = PrefsUtil.getString("gpsLongitude", "0");
		String cityName = PrefsUtil.getString("city", "北京");
		String userId = PrefsUtil.getString("id", "");
		HttpUtils myHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mac",
				PhoneUniqueFlag.getId(context));
		params.addQueryStringParameter("latitude", latitude);
		params.addQueryStringParameter("longitude", longitude);
		Log.e("pop", "latitude" + latitude + "longitude" + longitude
				+ "cityName" + cityName);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("cityName", cityName);
		myHttpUtils.send(HttpRequest.HttpMethod.GET,
				"http://home.travelguide.example/index.php/app/Home/spotEnter", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

						// A failed request only clears the flag. The banner already shown stays
						// until fillContent next runs and draws the plain slider.
						isScenic = false;

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (result != null) {
							try {
								JSONObject object = new JSONObject(result);
								String status = object.getString("status");
								// Reads msg.atScenicSpot. getString throws JSONException when a
								// key is missing, which lands in the catch and sets isScenic to
								// false. The id is also stored in MyApplication.jqid for use
								// outside this fragment.
								if (status.equals("ok")) {
									JSONObject objectc = object
											.getJSONObject("msg");
									if (objectc != null) {
										JSONObject objectcc = objectc
												.getJSONObject("atScenicSpot");
										String jqidString = objectcc
												.getString("id");
										if (jqidString != null) {
											jqid = jqidString;
											MyApplication.jqid = jqid;
											spotEnterMap.put("jqid", jqid);
										}
										String jqnameString = objectcc
												.getString("name");
										if (jqnameString != null) {
											spotEnterMap.put("jqname",
													jqnameString);
										}
										String jqpicString = objectcc
												.getString("logoPic");
										if (jqpicString != null) {
											spotEnterMap.put("jqpic", jqpicString);
										}
									}
									// isScenic is set before REFRESHTITLE is posted, because the
									// handler checks it before calling enterSpot.
									isScenic = true;
									handler.sendEmptyMessage(REFRESHTITLE);
								} else {
									// A non-ok status clears the flag, and a null body leaves
									// isScenic unchanged.
									isScenic = false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								isScenic = false;
							}
						}
						
					}
				});
	}
}
