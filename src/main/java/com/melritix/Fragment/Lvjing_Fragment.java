/*
 * Shows the home list of scenic spots for the chosen city under a header with a city picture,
 * weather, shortcut tiles and hot/distance sort tabs. onResume reads the city from the activity's
 * location label. Only when that city differs from the one saved by onPause does it restart paging
 * and send three requests: the spot list, a city-code lookup that chains into the weather request,
 * and the city picture. Spot pages are appended to scenicData, which the adapter displays, and
 * pulling up loads the next page until totalpages is passed. Weather results reach the header
 * through handler, and the loading dialog of each list request is published through MyApplication.
 */
package com.melritix.Fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.application.MyApplication;
import com.melritix.Activity.AroundActivity;
import com.melritix.Activity.CityListActivity;
import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.ScenicSummaryActivity;
import com.melritix.Activity.SearchActivity;
import com.melritix.Activity.StrategyActivity;
import com.melritix.Adapter.LvjingAdapter;
import com.melritix.Base.BaseFragment;
import com.melritix.R;
import com.melritix.util.DisplayUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.Utils.WifiUtils;
import com.melritix.entity.ScenicSpotInfo;
import com.melritix.entity.WeatherInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BaseFragment hooks build the views, data and listeners, and the class itself is the click
 * listener for the header tiles, the sort tabs, the search controls and the activity's location
 * label, all routed through onClick.
 */
public class Lvjing_Fragment extends BaseFragment {
	private PullToRefreshListView listView;
	private View view;
	private ImageView lvjing_cityPic;
	private FrameLayout lvjing_search_bg;
	private Button lvjing_search;
	private  ProgressDialog pd;
	private LinearLayout lvjing_strategy;// 城市攻略
	private LinearLayout lvjing_consult;// 旅游咨询
	private LinearLayout lvjing_travels;// 微游记
	private LinearLayout lvjing_near;// 附近
	private ImageView iv_weather_photo;
	private TextView tv_weather_detail;
	private TextView tv_hot;
	private TextView tv_diatance;
	private TextView tv_city;
	private TextView tv_locationCity;
	/**
	 * Backing list for the adapter. It is cleared on a city or sort change and grows by one server
	 * page per successful list request, so rows appear in page order.
	 */
	private List<ScenicSpotInfo> scenicData;
	private LvjingAdapter adapter;
	private WeatherInfo weatherInfo;

	private String WEATHERURL = "http://weather.com.cn/data/cityinfo/101010100.html ";
	/**
	 * Static, so every instance shares the options built last. getCityPic uses them, which means
	 * fillData must have run before a city picture response is handled.
	 */
	public static DisplayImageOptions options;
	/**
	 * City name captured in onPause. onResume compares the label against it, so returning to the
	 * fragment reloads only when the label changed. It starts empty, so the first onResume with a
	 * non-empty label always loads.
	 */
	private String currentCityString = "";
	/**
	 * Next page to request from the list service, counted from 1. It is reset to 1 whenever the
	 * rows are cleared.
	 */
	private int page = 1;
	/**
	 * Page count from the last successful list response. It stays 0 until one arrives, so a pull
	 * before then ends at once with the no-more toast (page 2 > 0).
	 */
	private int totalpages;
	private String city;
	/**
	 * Full city name as shown on the location label. It is sent to the list service and passed to
	 * the strategy, consult and travels screens.
	 */
	private String cityNames = "";
	/**
	 * Sort mode sent to the list service: "1" when the hot tab is chosen and "2" for distance. The
	 * distance tab is highlighted in setUpView to match this default.
	 */
	private String type = "2";
	/**
	 * City name with its suffix stripped in onResume, used for the city code, picture and nearby
	 * requests.
	 */
	private String weatherCityNameString = "";
	private WifiUtils wifiUtils;
	@Override
	protected void setUpView() {
		// Fills both the activity's location label and the weather header with the saved city, or
		// the default when none is stored. onResume later reads the label back rather than this
		// field.
		city = PrefsUtil.getString("city", "北京市");
		// Looked up on the hosting activity's layout, not the fragment's, so this fragment relies
		// on the activity holding that label.
		tv_locationCity = (TextView) getActivity().findViewById(
				R.id.home_location);
		tv_locationCity.setText(city);
		lvjing_search_bg = (FrameLayout) getViewById(R.id.lvjing_search_bg);
		lvjing_search = (Button) getViewById(R.id.lvjing_search);
		listView = (PullToRefreshListView) getViewById(R.id.lvjing_date_listview);
		// Inflated without a parent and added to the inner list below, so the header scrolls away
		// with the rows.
		view = View.inflate(getActivity(), R.layout.lvjing_header, null);
		lvjing_cityPic = (ImageView) view.findViewById(R.id.lvjing_header_pic);
		lvjing_strategy = (LinearLayout) view
				.findViewById(R.id.lvjing_strategy);
		lvjing_consult = (LinearLayout) view.findViewById(R.id.lvjing_consult);
		lvjing_travels = (LinearLayout) view.findViewById(R.id.lvjing_travels);
		lvjing_near = (LinearLayout) view.findViewById(R.id.lvjing_near);
		iv_weather_photo = (ImageView) view
				.findViewById(R.id.lvjing_weather_photo);
		tv_weather_detail = (TextView) view
				.findViewById(R.id.lvjing_weather_content);
		tv_diatance = (TextView) view
				.findViewById(R.id.lvjing_nearspot_distance);
		tv_hot = (TextView) view.findViewById(R.id.lvjing_nearspot_hot);
		tv_city = (TextView) view.findViewById(R.id.lvjing_weather_city);
		tv_city.setText(city);
		// These initial tab colors mark distance as the active sort, in step with the default type
		// "2".
		tv_hot.setTextColor(getResources()
				.getColor(R.color.mine_textcocor));
		tv_diatance
				.setTextColor(getResources().getColor(R.color.lvjing_red));
		lvjing_strategy.setOnClickListener(this);
		lvjing_consult.setOnClickListener(this);
		lvjing_travels.setOnClickListener(this);
		lvjing_near.setOnClickListener(this);
		tv_diatance.setOnClickListener(this);
		tv_hot.setOnClickListener(this);
		final ListView lView = listView.getRefreshableView();
		// The header takes an adapter position ahead of the data rows, which is why item clicks
		// subtract an offset before indexing scenicData.
		lView.addHeaderView(view);
		listView.setMode(Mode.PULL_UP_TO_REFRESH); // 设置listview滑动模式
		// Fades the search bar background in as the header scrolls off, measuring the second
		// laid-out child's top edge against a 255dp height.
		lView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index 1 is the second child currently laid out, not adapter position 1. The
				// check below acts only while the first visible position is 1.
				View c = lView.getChildAt(1);//second child view (over header!)
				if (c != null && firstVisibleItem == 1) {
					int top = c.getTop();
					int totalHeight =DisplayUtil.dip2px(getActivity(), 255);
					// a is how far down that child still sits as a share of the header height, and
					// bi is its complement. With a 2x density the height is 510px: top 255 gives
					// bi 0.5 and alpha 127, top 100 gives bi about 0.8, capped at 127, and top 600
					// gives bi below 0 and alpha 0.
					float a =top* 1.0f/ totalHeight;
					float bi = 1.0f- a;
					System.out.println(bi);
					// Alpha tops out at 127, so the bar is never more than about half opaque.
					if ( bi > 0.5) {
						lvjing_search_bg.getBackground().setAlpha(127);
					} else if (bi < 0.0f) {
						lvjing_search_bg.getBackground().setAlpha(0);
					} else {
						lvjing_search_bg.getBackground()
								.setAlpha((int) (bi * 255));
					}
				}
			}
		});

	}

	@Override
	protected void fillData() {
		// Records an analytics event each time data setup runs.
		MobclickAgent.onEvent(getActivity(), "Lvjing_Fragment");//友盟
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
		wifiUtils = new WifiUtils(getActivity());
		// mutate gives this view its own drawable state, so the alpha set here and while scrolling
		// does not change other views sharing the same background resource.
		lvjing_search_bg.getBackground().mutate().setAlpha(0);
		weatherInfo = new WeatherInfo();
		scenicData = new ArrayList<ScenicSpotInfo>();
		adapter = new LvjingAdapter(getActivity(), scenicData);
		listView.setAdapter(adapter);
		// The two true flags pause image loading both while the list is dragged and while it is
		// flung.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true)); // 禁止ListView.滑动时加载图片
		listView.setOnRefreshListener(new OnRefreshListener<ListView>() { // 刷新监听

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up moves to the next page. Once page passes totalpages, no request is sent
				// and the indicator is closed after one second instead; with totalpages 3 and page
				// 3, a pull makes page 4 and shows the toast.
				page = page + 1;
				if (page > totalpages) {
					Toast.makeText(getActivity(), "没有更多景区！", Toast.LENGTH_SHORT)
							.show();
					listView.postDelayed(new Runnable() { // 1s后刷新结束
										@Override
										public void run() {
											listView.onRefreshComplete();
										}
									}, 1000);
				} else {
					// Requests the next page with the current city label and sort mode, so new
					// rows are appended after the existing ones.
					getNetdate(cityNames, page, type);
				}
			}
		});
	}

	@Override
	protected void setListener() {
		tv_locationCity.setOnClickListener(this);
		lvjing_search_bg.setOnClickListener(this);
		lvjing_search.setOnClickListener(this);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 come before the data rows, so position 2 maps to scenicData
				// index 0.
				if (position >= 2) {
					Intent intent = new Intent();
					ScenicSpotInfo itemInfo = scenicData.get(position - 2);
					if (itemInfo != null) {
						// Support "0" always opens the summary page, and "1" or "2" may enter the
						// spot directly. For any other value the intent gets no component and
						// is not started.
						if (itemInfo.getSupport().equals("0")) {
							ComponentName component = new ComponentName(
									getActivity(), ScenicSummaryActivity.class);// 跳详情
							intent.setComponent(component);
							intent.putExtra("jqid", itemInfo.getStore_bh());
						} else if (itemInfo.getSupport().equals("1")||itemInfo.getSupport().equals("2")) {
							// If the Wi-Fi check returns true, the primary page opens only when
							// MyApplication.jqid matches this spot's number, and otherwise the
							// summary opens. If the check fails, the primary page always opens,
							// flagged as entered only on a match.
							if (wifiUtils.connectMyAilvgoWifi()==true) {// 已连接Wifi,判断是否已进入当前景区
								if (MyApplication.jqid!=null&&MyApplication.jqid.length()>0&&MyApplication.jqid.equals(itemInfo.getStore_bh())) {
									ComponentName component = new ComponentName(
											getActivity(), PrimaryActivity.class);
									intent.setComponent(component);
									intent.putExtra("jqid", itemInfo.getStore_bh());
									intent.putExtra("flag", "spotenter");
								} else {// 未进入当前景区，跳转详情
									ComponentName component = new ComponentName(
											getActivity(), ScenicSummaryActivity.class);
									intent.setComponent(component);
									intent.putExtra("jqid", itemInfo.getStore_bh());
								}
							} else {// 未连接Wifi,直接跳界面，进入景区
								ComponentName component = new ComponentName(
										getActivity(), PrimaryActivity.class);
								intent.setComponent(component);
								intent.putExtra("jqid", itemInfo.getStore_bh());
								if (MyApplication.jqid!=null&&MyApplication.jqid.length()>0&&MyApplication.jqid.equals(itemInfo.getStore_bh())) {
									intent.putExtra("flag", "spotenter");//已进入当前景区
								}
							}
						}
						if (intent.getComponent() != null) {
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	@Override
	protected int showLayoutView() {
		return R.layout.fragment_lvjing;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.home_location:// 城市选择
			Intent citylistIntent = new Intent(getActivity(),
					CityListActivity.class);
			citylistIntent.putExtra("currentCity", city);
			// Started from the activity with request code 0, so the result goes to the activity's
			// onActivityResult, not to this fragment. The next onResume reads whatever the label
			// then shows.
			getActivity().startActivityForResult(citylistIntent, 0);
			break;
		case R.id.lvjing_search:
			Intent searchIntent = new Intent(getActivity(),
					SearchActivity.class);
			startActivity(searchIntent);
			break;
		case R.id.lvjing_strategy:// 城市攻略
			Intent strategyIntent = new Intent(getActivity(),
					StrategyActivity.class);
			strategyIntent.putExtra("titlename", "城市攻略");
			strategyIntent.putExtra("type", "strategy");
			strategyIntent.putExtra("cityName", cityNames);
			startActivity(strategyIntent);
			break;
		case R.id.lvjing_consult:// 旅游资讯
			Intent consultIntent = new Intent(getActivity(),
					StrategyActivity.class);
			consultIntent.putExtra("titlename", "旅游资讯");
			consultIntent.putExtra("type", "information");
			consultIntent.putExtra("cityName", cityNames);
			startActivity(consultIntent);
			break;
		case R.id.lvjing_travels:// 微游记
			Intent travelsIntent = new Intent(getActivity(),
					StrategyActivity.class);
			travelsIntent.putExtra("titlename", "微游记");
			travelsIntent.putExtra("type", "travels");
			travelsIntent.putExtra("jqid", "***");
			travelsIntent.putExtra("cityName",cityNames);
			startActivity(travelsIntent);
			break;
		case R.id.lvjing_near:// 附近
			Intent nearIntent = new Intent(getActivity(),
					AroundActivity.class);
			nearIntent.putExtra("titlename", "附近");
			nearIntent.putExtra("type", "travels");
			// Nearby gets the shortened city name, while the other tiles pass the full label text.
			nearIntent.putExtra("cityName",weatherCityNameString);
			startActivity(nearIntent);
			break;
		case R.id.lvjing_nearspot_hot:// 热度		
			tv_hot.setTextColor(getResources().getColor(R.color.lvjing_red));
			tv_diatance.setTextColor(getResources().getColor(R.color.mine_textcocor));
			// Tapping the tab that is already active only recolors. A new sort clears the rows and
			// reloads page 1 in the new order.
			if (!(type.equals("1"))) {
				type = "1";
				scenicData.clear();
				page = 1;
				 getNetdate(cityNames, 1, type);
			}
			break;
		case R.id.lvjing_nearspot_distance:// 距离
			tv_hot.setTextColor(getResources().getColor(R.color.mine_textcocor));
			tv_diatance.setTextColor(getResources().getColor(R.color.lvjing_red));
			if (!(type.equals("2"))) {
				type = "2";
				scenicData.clear();
				page = 1;
				 getNetdate(cityNames, 1, type);
			}
			break;

		default:
			break;
		}

	}

	/**
	 * 获得天气信息
	 * 
	 * @param cityCode
	 */
	private void getWeatherInfo(String cityCode) {
		// Asks for weather by city code. On errMsg "success" it copies the retData fields into the
		// shared weatherInfo and sends message 0, so handler redraws the header. A parse error is
		// printed and the header keeps its previous text.
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityid", cityCode);
		httpUtils.send(HttpMethod.GET,
				"http://apistore.baidu.com/microservice/weather", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "fail", Toast.LENGTH_SHORT)
									.show();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (result != null && result.length() > 0) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.getString("errMsg")
										.equals("success")) {
									JSONObject weatherObject = object
											.getJSONObject("retData");
									// getString throws when a key is absent from retData, so any
									// missing field jumps to the catch and handler is not
									// signalled.
									String cityString = weatherObject
											.getString("city");
									if (cityString != null) {
										weatherInfo.setCityName(cityString);
									}
									String citycode = weatherObject
											.getString("citycode");
									if (citycode != null) {
										weatherInfo.setCityID(citycode);
									}
									String h_tmp = weatherObject
											.getString("h_tmp");
									if (h_tmp != null) {
										weatherInfo.setTemp1(h_tmp);
									}

									String l_tmp = weatherObject
											.getString("l_tmp");
									if (l_tmp != null) {
										weatherInfo.setTemp2(l_tmp);
									}
									String weatherString = weatherObject
											.getString("weather");
									if (weatherString != null) {
										weatherInfo.setWeather(weatherString);
										
									}
									String timeString = weatherObject
											.getString("time");
									if (timeString != null) {
										weatherInfo.setTime(timeString);
									}
									handler.sendEmptyMessage(0);

								} else {
									Toast.makeText(getActivity(),
											"对不起！查不到该地区天气···",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * 获得cityid
	 */
	private void getCityCode(String cityName) {
		// First step of the weather chain: looks up the code for the shortened city name and
		// passes a non-empty code on to getWeatherInfo. A non-success retMsg shows placeholder
		// weather text, and a failed request changes nothing.
		HttpUtils myHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityname", cityName);
		myHttpUtils.send(HttpMethod.GET,
				"http://apistore.baidu.com/microservice/cityinfo", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (result != null) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.getString("retMsg").equals("success")) {
									JSONObject cityObject = object
											.getJSONObject("retData");
									String cityCode = cityObject.getString("cityCode");
									if (cityCode != null&&cityCode.length()>0) {
										getWeatherInfo(cityCode);
									}
								}else {
									tv_weather_detail.setText("--  --℃/--℃");
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				});
	}

	/**
	 * Writes weatherInfo into the header as "weather  high℃/low℃" and picks an icon from the
	 * weather text. Branches run in order, so "雷阵雨" gets the thunder-rain icon before the later
	 * "雷电" substring check, and any text containing "霾" gets the haze icon. Text that matches
	 * nothing falls back to the sunny icon.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			tv_weather_detail.setText(weatherInfo.getWeather() + "  "
					+ weatherInfo.getTemp1() + "℃/" + weatherInfo.getTemp2()
					+ "℃");
			// Message 0 is sent in this file only by getWeatherInfo, after it has filled
			// weatherInfo, so the weather text has been set from a response by the time it is read
			// here.
			String weather = weatherInfo.getWeather();
			if (weather.equals("晴")) {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_fine);
			} else if (weather.equals("多云") || weather.equals("阴")) {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_cloudy);
			} else if (weather.equals("雷阵雨")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_thunder_rain);
			} else if (weather.contains("冰雹")) {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_hail);
			} else if (weather.equals("雨夹雪")) {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_sleet);
			} else if (weather.equals("小雨")) {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_rain);
			} else if (weather.equals("中雨") || weather.equals("小到中雨")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_moderaterain);
			} else if (weather.equals("大雨") || weather.equals("暴雨")
					|| weather.equals("大暴雨") || weather.equals("特大暴雨")
					|| weather.equals("中到大雨") || weather.equals("大到暴雨")
					|| weather.equals("暴雨到大暴雨")
					|| weather.equals("大暴雨到特大暴雨")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_rainstorm);
			} else if (weather.equals("小雪")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_scouther);
			} else if (weather.equals("中雪") || weather.equals("小到中雪")
					|| weather.equals("阵雪")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_moderatesnow);
			} else if (weather.equals("大雪") || weather.equals("暴雪")
					|| weather.equals("中到大雪") || weather.equals("大到暴雪")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_heavysnow);
			} else if (weather.equals("雾") || weather.equals("轻雾")
					|| weather.equals("浓雾") || weather.equals("强浓雾")) {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_fog);
			} else if (weather.equals("冻雨")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_freezingrain);
			} else if (weather.equals("沙尘暴")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_sandstorm);
			} else if (weather.equals("强沙尘暴") || weather.equals("特强沙尘暴")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_heavy_sandstorm);
			} else if (weather.equals("浮尘")) {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_flyash);
			} else if (weather.equals("扬沙")) {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_flysand);
			} else if (weather.equals("轻微霾") || weather.equals("轻度霾")
					|| weather.equals("中度霾") || weather.equals("重度霾")
					|| weather.equals("特强霾") || weather.equals("霰")
					|| weather.equals("飑线") || weather.contains("霾")) {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_haze);
			} else if (weather.contains("台风")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_typhoon);
			} else if (weather.contains("雷电")) {
				iv_weather_photo
						.setImageResource(R.drawable.banner_icon_thunder);
			} else {
				iv_weather_photo.setImageResource(R.drawable.banner_icon_fine);
			}
		};
	};
	@Override
	public void onResume() {
		super.onResume();
				cityNames = tv_locationCity.getText().toString().trim();
		// Reloads only when the label differs from the city saved in the last onPause. Paging
		// restarts at 1, the rows are cleared and the list is fetched with the current sort.
		if (!(currentCityString.equals(cityNames))) {
			page = 1;
			scenicData.clear();
			getNetdate(cityNames, page, type);
			// Strips an administrative suffix for the weather and picture services. The checks use
			// contains but cut from the end: "北京市" becomes "北京", a name containing "地区" loses its
			// last two characters, and an autonomous prefecture or county keeps only its first two
			// characters.
			if (cityNames.contains("市")) {
				weatherCityNameString = cityNames.substring(0,cityNames.length()-1);
			} else if (cityNames.contains("地区")) {
				weatherCityNameString = cityNames.substring(0,cityNames.length()-2);
			}else if (cityNames.contains("自治州")||cityNames.contains("自治县")) {
				weatherCityNameString = cityNames.substring(0,2);
			}else {
				weatherCityNameString = cityNames;
			}
			// An empty label leaves this empty, and then neither lookup is sent.
			if (weatherCityNameString!=null&&weatherCityNameString.length()>0) {
				getCityCode(weatherCityNameString);
				getCityPic(weatherCityNameString);
			}
		}
		// The weather header's city name is refreshed on every resume, even when nothing reloads.
		tv_city.setText(tv_locationCity.getText().toString().trim());
	}

	/**
	 * Loads the header picture. A status of "ok" means msg holds the image address, which is
	 * loaded with the shared options. Any other status shows the bundled default image, and a
	 * failed request shows a network toast.
	 */
	private void getCityPic(String cityName) {
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityName", cityName);
		utils.send(HttpMethod.GET,"http://api.travel.example/ailv3/index.php/app/LvView/getCityLogo?", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "请检查网络设置，加载数据失败！",
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						String result = arg0.result;
						if (result != null) {
							try {
								JSONObject object = new JSONObject(result);
								if (object.getString("status").equals("ok")) {
									String url =object.getString("msg");
									ImageLoader.getInstance().displayImage(url, lvjing_cityPic, options);
								}else {
									lvjing_cityPic.setImageResource(R.drawable.ailvgo);
								}
								

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});

	}
	@Override
	public void onPause() {
		super.onPause();
		// Only a non-empty label is saved. An empty label keeps the previous city, and onResume
		// compares against that.
		String showCityString = tv_locationCity.getText().toString().trim();
		if (showCityString!=null&&!(showCityString.equals(""))) {
			currentCityString = showCityString;
		}
		
	}

	private void getNetdate(String cityName,int page,String type) {
		// Each call opens a new dialog that can be cancelled by an outside touch and publishes it
		// through MyApplication.getInstance().pd. The failure and error paths clear that reference
		// again.
		pd = ProgressDialog.show(getActivity(), "", "玩命加载中···");//显示加载条
		pd.setCanceledOnTouchOutside(true);
		MyApplication.getInstance().pd = pd;
		// The saved GPS coordinates are sent as strings, and "0" goes out when none is stored.
		String latitude = PrefsUtil.getString("gpsLatitude", "0");//纬度
		String longitude = PrefsUtil.getString("gpsLongitude", "0");//经度
		HttpUtils dateHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", type);
		// Server pages count from 1, and a city or sort change always asks for page 1.
		params.addQueryStringParameter("p", ""+page);
		params.addQueryStringParameter("cityName", cityName);
		params.addQueryStringParameter("longitude", longitude);
		params.addQueryStringParameter("latitude", latitude);
		Log.e("222", "cityName" + cityName+"longitude"+longitude+"latitude"+latitude);
		dateHttpUtils.send(HttpMethod.GET,
				"http://api.travel.example/ailv3/index.php/app/LvView/storelist",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "请检查网络设置，加载数据失败！",
									Toast.LENGTH_SHORT).show();
						}
						listView.onRefreshComplete();
						pd.dismiss(); //关闭加载条
						MyApplication.getInstance().pd = null;
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The refresh indicator and dialog are closed before parsing, so both end
						// even when the body is null.
						listView.onRefreshComplete();
						pd.dismiss(); //关闭加载条
						String result = arg0.result;
						if (result != null) {
							try {
								JSONObject object =new JSONObject(result);
								if (object.getString("status").equals("ok")) {
									if (object.getString("totalpages")!=null) {
										// This value bounds the pull-up paging set up in fillData.
										totalpages = Integer.parseInt(object.getString("totalpages"));
										
									}
									
									JSONArray objectArray = object.getJSONArray("data");
									// An empty data array adds nothing, and the list keeps its
									// current rows.
									if (objectArray!=null&&objectArray.length()>0) {
										for (int i = 0; i < objectArray.length(); i++) {
											ScenicSpotInfo info = new ScenicSpotInfo();
											JSONObject objectChildren = objectArray.getJSONObject(i);
											//操作JSonObject对象
											String store_bh = objectChildren.getString("store_bh");
											if (store_bh!=null) {
												info.setStore_bh(store_bh);
											}
											String store_name = objectChildren.getString("store_name");
											if (store_name!=null) {
												info.setStore_name(store_name);
											}
											String cate_id = objectChildren.getString("cate_id");
											if (cate_id!=null) {
												info.setCate_id(cate_id);
											}
											String store_logo = objectChildren.getString("store_logo");
											if (store_logo!=null) {
												info.setStore_logo(store_logo);
											}
											String city_name = objectChildren.getString("city_name");
											if (city_name!=null) {
												info.setCity_name(city_name);
											}
											String city_bh = objectChildren.getString("city_bh");
											if (city_bh!=null) {
												info.setCity_bh(city_bh);
											}
											String longitude = objectChildren.getString("longitude");
											if (longitude!=null) {
												info.setLongitude(longitude);
											}
											String latitude = objectChildren.getString("latitude");
											if (latitude!=null) {
												info.setLatitude(latitude);
											}
											String is_recommend = objectChildren.getString("is_recommend");
											if (is_recommend!=null) {
												info.setIs_recommend(is_recommend);
											}
											String support = objectChildren.getString("support");
											if (support!=null) {
												info.setSupport(support);
											}
											String xingji = objectChildren.getString("xingji");
											if (xingji!=null) {
												info.setXingji(xingji);
											}
											String redu = objectChildren.getString("redu");
											if (redu!=null) {
												info.setRedu(redu);
											}
											String praise = objectChildren.getString("praise");
											if (praise!=null) {
												info.setPraise(praise);
											}
											String totalxj = objectChildren.getString("totalxj");
											if (totalxj!=null) {
												info.setTotalxj(totalxj);
											}
											String dist = objectChildren.getString("dist");
											if (dist!=null) {
												info.setDist(dist);
											}
											// This local type shadows the method's sort parameter,
											// so adapter.type gets each item's own "type" field
											// and ends with the last item's value.
											String type = objectChildren.getString("type");
											if (type!=null) {
												info.setType(type);
											}
											if (objectChildren.has("briefH5")) {//判断json对象中是否包含briefH5
												String briefH5 = objectChildren.getString("briefH5");
												if (briefH5!=null) {
													info.setBriefH5(briefH5);
												}
											}
											String comments_count = objectChildren.getString("comments_count");
											if (comments_count!=null) {
												info.setComments_count(comments_count);
											}
											scenicData.add(info);
											adapter.type = type;
											// The adapter is notified after each appended item,
											// not once per page.
											adapter.notifyDataSetChanged();
										}
									}
								}else {
									// A status other than "ok" keeps the existing rows and tells
									// the user the area has no spots.
									listView.onRefreshComplete();
									Toast.makeText(getActivity(), "该地区暂无景区！！！", Toast.LENGTH_SHORT).show();
									pd.dismiss(); //关闭加载条
									MyApplication.getInstance().pd = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
								listView.onRefreshComplete();
								if (getActivity() != null) {
									Toast.makeText(getActivity(), "加载数据失败！", Toast.LENGTH_SHORT).show();
								}
								pd.dismiss(); //关闭加载条
								MyApplication.getInstance().pd = null;
							}
						}
					}

				});

	}
}
