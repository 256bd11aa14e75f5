/*
 * Backs a home-screen list whose first row is a header and whose remaining rows each render one
 * HomeList group by inflating child layouts into a container. The header shows one of two layouts,
 * chosen by isScenic. isScenic is switched by a repeating background location request that stores
 * the returned spot's id, name and picture in spotEnterMap and then calls notifyDataSetChanged.
 * The timer driving that request starts in the constructor. It is cancelled when the last
 * registered DataSetObserver unregisters and restarted when an observer registers again. getView
 * reads the shared isScenic and spotEnterMap state on every rebind.
 */
package com.melritix.Adapter;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.WebActivity;
import com.melritix.R;
import com.melritix.util.PrefsUtil;
import com.melritix.view.MarqueeTextViewL;
import com.melritix.view.RoundImageView;
import com.melritix.view.XCRoundRectImageView;
import com.melritix.entity.HomeList;
import com.melritix.entity.ScenicSpotsInfo;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List adapter with a header row plus one row per group. Each group row is rebuilt from scratch on
 * every getView call instead of being updated in place.
 */
public class HomeFragment_Adapterc extends BaseAdapter {

	private Context context;

	/**
	 * Group data; row n of the list shows sourceData.get(n - 1), because row 0 is the header.
	 */
	private List<HomeList> sourceData;

	// 图片加载配置
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Shared by every image load: sampled decoding, RGB_565 bitmaps, memory and disc caching, a
	 * 100 ms delay before loading, and R.drawable.pic_large as the failure image.
	 */
	private DisplayImageOptions options;
	
	/**
	 * These are written by the request callback, but getView never reads them; the header reads
	 * spotEnterMap instead.
	 */
	private String cityname = "";
	private String welcomeTitle = "";
	private String jqid = "";
	private String jqlogolPic = "";
	private boolean isFrist = false;
	/**
	 * Filled only by a successful response, under the keys "jqid", "jqname" and "jqpic". It stays
	 * empty until then, so get returns null for every key.
	 */
	private Map<String, String> spotEnterMap = new HashMap<String, String>();
	/**
	 * Starts from the constructor argument and is overwritten by each completed location request.
	 * Its value picks the header layout.
	 */
	private boolean isScenic;
	/**
	 * Null while no timer runs; the observer methods use null to decide whether to start or cancel
	 * one.
	 */
	private Timer timer_location;
	/**
	 * Number of registered observers, never allowed below zero, so extra unregister calls cannot
	 * make it negative.
	 */
	private int observerCount = 0;
	/**
	 * The timer starts here, before any list attaches, so the first request goes out about 100 ms
	 * after construction. The register call that follows sees a non-null timer and does not start
	 * a second one.
	 */
	public HomeFragment_Adapterc(Context context, List<HomeList> sourceData,boolean isScenic) {
		this.context = context;
		this.sourceData = sourceData;
		this.isScenic = isScenic;

		// 构造图片显示参数
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.showImageOnFail(R.drawable.pic_large).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.delayBeforeLoading(100).build();

		// Timer定时器，定时定位并获取一个景区的信息
		startLocationTimer();

	}

	/**
	 * The first run is after 100 ms, then every 900000 ms (15 minutes). run executes on the
	 * Timer's own thread; getPositionData only builds and sends the request there.
	 */
	private void startLocationTimer() {
		timer_location = new Timer();
		timer_location.schedule(new TimerTask() {
			public void run() {
				getPositionData();
			}
		}, 100, 900000);
	}

	/**
	 * Restarts polling only if an earlier unregister left the timer cancelled and null.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
		observerCount++;
		if (timer_location == null) {
			startLocationTimer();
		}
	}

	/**
	 * When the count reaches zero the timer is cancelled and nulled. A later register starts a
	 * fresh Timer, because a cancelled Timer cannot schedule again.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		super.unregisterDataSetObserver(observer);
		if (observerCount > 0) {
			observerCount--;
		}
		if (observerCount == 0 && timer_location != null) {
			timer_location.cancel();
			timer_location = null;
		}
	}

	/**
	 * One extra row for the header: 3 groups give 4 rows, and an empty list still shows the
	 * header.
	 */
	@Override
	public int getCount() {
		return sourceData.size()+1;
	}

	/**
	 * Row 0 returns the boxed Integer 0 rather than a HomeList, so callers must not cast it
	 * blindly.
	 */
	@Override
	public Object getItem(int position) {
		return position==0?0:sourceData.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses only the outer container from convertView. Every branch clears it and inflates fresh
	 * children, because a recycled row may have shown the header or a group of another type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// 实例化界面组件
		if (convertView == null) {
			// 加载每个item等布局
			convertView = View.inflate(context, R.layout.home_listgroup_item,
					null);

			// 实例化组件
			viewHolder = new ViewHolder();

			viewHolder.parentLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_contains);

			// The holder travels with the recycled view; only parentLayout keeps its meaning
			// across rebinds.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		//viewpage部分
		if(position==0){
			// isScenic is read at bind time, so the header switches layouts only when
			// notifyDataSetChanged makes the list rebind row 0.
			if (!isScenic) {
				
				viewHolder.parentLayout.removeAllViews();
				viewHolder.view1 = View.inflate(context, R.layout.home_viewpage_item, null);
				viewHolder.parentLayout.addView(viewHolder.view1);

			}else{
				
				viewHolder.parentLayout.removeAllViews();
				viewHolder.view1 = View.inflate(context, R.layout.home_welcome_image, null);
				viewHolder.tv_title = (MarqueeTextViewL) viewHolder.view1.findViewById(R.id.home_welcome_title);
				ImageView iv_title = (ImageView) viewHolder.view1.findViewById(R.id.home_welcome_image);
				TextView tv_enter = (TextView)viewHolder.view1.findViewById(R.id.home_welcome_enter);
				viewHolder.tv_title.setScrollWidth(1000);
				viewHolder.tv_title.setCurrentPosition(1000);
				viewHolder.tv_title.setSpeed(2);
				// The listener reads spotEnterMap when tapped, not at bind time. A tap therefore
				// sends whichever id the latest successful request stored.
				tv_enter.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,PrimaryActivity.class);
						intent.putExtra("jqid", spotEnterMap.get("jqid"));
			      		context.startActivity(intent);
					}
				});
				
				// The title and image are taken from the map at bind time; a later response
				// updates them only through the next rebind.
				viewHolder.tv_title.setText("欢迎来到-"+ spotEnterMap.get("jqname"));
				imageLoader.displayImage(spotEnterMap.get("jqpic"), iv_title, options);
				viewHolder.parentLayout.addView(viewHolder.view1);
			}
		}else{
			// 获取对应位置的数据，按类型区分
			final HomeList homeList = (HomeList) sourceData.get(position-1);

			// Dispatch is by exact string match on getType, so getType must not return null. A
			// type matching none of the three branches adds nothing to the row.
			if (homeList.getType().equals("travelStrategy")) {
				// 移除所有子View
				viewHolder.parentLayout.removeAllViews();

				// 加载精华攻略等布局
				viewHolder.view1 = View.inflate(context, R.layout.home_titleitem,
						null);
				viewHolder.titleView = viewHolder.view1
						.findViewById(R.id.home_title_color);
				// Strategy groups get the yellow title marker; the note and info groups use the
				// blue one.
				viewHolder.titleView
						.setBackgroundResource(R.color.home_image_yellowblock);
				viewHolder.titletTextView = (TextView) viewHolder.view1
						.findViewById(R.id.home_title_text);
				viewHolder.titletTextView.setText(homeList.getName());
				viewHolder.parentLayout.addView(viewHolder.view1);

				// Tapping a group title only shows its name as a toast and does not navigate.
				viewHolder.view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						 Toast.makeText(context, homeList.getName(), Toast.LENGTH_SHORT).show();

					}
				});
				List<ScenicSpotsInfo> ScenicSpotsInfo1 = homeList.getList();
				// 小图集合
				List<ScenicSpotsInfo> smallList = new ArrayList<ScenicSpotsInfo>();
				// for循环
				int j = 1;
				// j counts only "small" items, starting at 1. For sizes small, big, small: j=1
				// inflates pair row A and fills its left slot, the big card is added below A, and
				// j=2 fills A's right slot. An odd number of small items leaves the last row's
				// right slot unfilled.
				viewHolder.view3 = null;
				// Items whose size is neither "big" nor "small" are skipped without adding a view.
				for (int i = 0; i < ScenicSpotsInfo1.size(); i++) {
					final ScenicSpotsInfo info = ScenicSpotsInfo1.get(i);
					// Each big item becomes its own full-width card, added to the container in
					// list order.
					if (info.getSize().equals("big")) {
						// 加载精华攻略等布局
						viewHolder.view2 = View.inflate(context,
								R.layout.home_textimage, null);
						viewHolder.parentLayout.addView(viewHolder.view2);

						viewHolder.cityteTextView = (TextView) viewHolder.view2
								.findViewById(R.id.home_imagetitle);
						viewHolder.cityteTextView.setText(info.getCity());
						viewHolder.titletTextView = (TextView) viewHolder.view2
								.findViewById(R.id.home_imagecontent);
						viewHolder.titletTextView.setText(info.getTltle());

						viewHolder.imageViewLabel = (ImageView) viewHolder.view2
								.findViewById(R.id.home_imagelabel);

						// getEssence must be non-null. INVISIBLE hides the label but keeps its
						// space, so card layout does not shift.
						if (info.getEssence().length() > 0) {
							viewHolder.imageViewLabel.setVisibility(View.VISIBLE);
						} else {
							viewHolder.imageViewLabel
									.setVisibility(View.INVISIBLE);
						}

						viewHolder.ivImageView = (XCRoundRectImageView) viewHolder.view2
								.findViewById(R.id.home_roundRectImageView);
						imageLoader.displayImage(info.getLogoPic(),
								viewHolder.ivImageView, options);

						// The whole big card opens WebActivity; info is final so each listener
						// keeps its own item.
						viewHolder.view2
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent webViewIntent = new Intent(
												context, WebActivity.class);
										
										webViewIntent.putExtra("urlvalue",
												info.getUrlvalue());
										webViewIntent.putExtra("webtype",
												"精彩攻略");
										context.startActivity(webViewIntent);

									}
								});

					} else if (info.getSize().equals("small")) {

						// 添加到集合中
						smallList.add(info);

						// 奇数项新建一行，偶数项填入该行右侧
						if (j % 2 == 1) {
							// 加载精华攻略等布局
							viewHolder.view3 = View.inflate(context,
									R.layout.home_two_textimage, null);

							viewHolder.cityteTextView = (TextView) viewHolder.view3
									.findViewById(R.id.home_imagetitle);
							viewHolder.cityteTextView.setText(info.getCity());
							viewHolder.titletTextView = (TextView) viewHolder.view3
									.findViewById(R.id.home_imagecontent);
							viewHolder.titletTextView.setText(info.getTltle());

							viewHolder.ivImageView = (XCRoundRectImageView) viewHolder.view3
									.findViewById(R.id.home_roundRectImageView);
							imageLoader.displayImage(info.getLogoPic(),
									viewHolder.ivImageView, options);

							String city = info.getCity();
							// In pair rows only the image is clickable, not the text under it.
							viewHolder.ivImageView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent webViewIntent = new Intent(
													context, WebActivity.class);
									
											webViewIntent.putExtra("urlvalue",
													info.getUrlvalue());
											webViewIntent.putExtra("webtype",
													"精彩攻略");
											context.startActivity(webViewIntent);

										}
									});

							// The pair row is attached as soon as its left half is filled; the
							// right half is filled later on the same view3, so it appears in this
							// position.
							viewHolder.parentLayout.addView(viewHolder.view3);
						} else {
							// Relies on view3 from the preceding odd step. Since j starts at 1, an
							// even j always has one.
							viewHolder.cityteTextView2 = (TextView) viewHolder.view3
									.findViewById(R.id.home_imagetitle2);
							viewHolder.cityteTextView2.setText(info.getCity());
							viewHolder.titletTextView2 = (TextView) viewHolder.view3
									.findViewById(R.id.home_imagecontent2);
							viewHolder.titletTextView2.setText(info.getTltle());

							viewHolder.ivImageView2 = (XCRoundRectImageView) viewHolder.view3
									.findViewById(R.id.home_roundRectImageView2);
							imageLoader.displayImage(info.getLogoPic(),
									viewHolder.ivImageView2, options);

							String city = info.getCity();
							viewHolder.ivImageView2
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent webViewIntent = new Intent(
													context, WebActivity.class);
								
											webViewIntent.putExtra("urlvalue",
													info.getUrlvalue());
											webViewIntent.putExtra("webtype",
													"精彩攻略");
											context.startActivity(webViewIntent);

										}
									});

						}
						// Incremented only inside the small branch, so big cards do not change the
						// left/right parity.
						j++;

					}
				}

			} else if (homeList.getType().equals("travelNote")) {
				// 移除所有子View
				viewHolder.parentLayout.removeAllViews();

				// 加载精华游记等布局
				viewHolder.view1 = View.inflate(context, R.layout.home_titleitem,
						null);
				viewHolder.titleView = viewHolder.view1
						.findViewById(R.id.home_title_color);
				// Notes share the title layout with strategies and differ only in the marker
				// colour.
				viewHolder.titleView
						.setBackgroundResource(R.color.home_image_blueblock);
				viewHolder.titletTextView = (TextView) viewHolder.view1
						.findViewById(R.id.home_title_text);
				viewHolder.titletTextView.setText(homeList.getName());
				viewHolder.parentLayout.addView(viewHolder.view1);

				viewHolder.view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(context, homeList.getName(), Toast.LENGTH_SHORT).show();

					}
				});
				List<ScenicSpotsInfo> ScenicSpotsInfo1 = homeList.getList();
				// 小图集合
				List<ScenicSpotsInfo> smallList = new ArrayList<ScenicSpotsInfo>();
				// for循环
				int j = 1;
				viewHolder.view3 = null;
				for (int i = 0; i < ScenicSpotsInfo1.size(); i++) {
					final ScenicSpotsInfo info = ScenicSpotsInfo1.get(i);
					// A big note card also shows the author's name, face and date besides the
					// title and cover image.
					if (info.getSize().equals("big")) {
						// 加载精华游记等布局
						viewHolder.view2 = View.inflate(context,
								R.layout.home_textimage_jinghua, null);
						viewHolder.parentLayout.addView(viewHolder.view2);

						viewHolder.titletTextView = (TextView) viewHolder.view2
								.findViewById(R.id.home_imagetitle);
						viewHolder.titletTextView.setText(info.getTltle());
						viewHolder.authorNameTextView = (TextView) viewHolder.view2
								.findViewById(R.id.home_imagecontent);
						viewHolder.authorNameTextView.setText(info
								.getAuthorName());

						viewHolder.authorPhoto = (RoundImageView) viewHolder.view2
								.findViewById(R.id.home_authorphoto);
						imageLoader.displayImage(info.getAuthorFace(),
								viewHolder.authorPhoto, options);
						viewHolder.dateTextView = (TextView) viewHolder.view2
								.findViewById(R.id.home_imagetime);
						viewHolder.dateTextView.setText(info.getDate());

						viewHolder.imageViewLabel = (ImageView) viewHolder.view2
								.findViewById(R.id.home_imagelabel);

						if (info.getEssence().length() > 0) {
							viewHolder.imageViewLabel.setVisibility(View.VISIBLE);
						} else {
							viewHolder.imageViewLabel
									.setVisibility(View.INVISIBLE);
						}

						// 把底部的图片加载出来
						viewHolder.ivImageView = (XCRoundRectImageView) viewHolder.view2
								.findViewById(R.id.home_roundRectImageView);
						imageLoader.displayImage(info.getLogoPic(),
								viewHolder.ivImageView, options);

						// 监听
						viewHolder.view2
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent webViewIntent = new Intent(
												context, WebActivity.class);
									
										webViewIntent.putExtra("urlvalue",
												info.getUrlvalue());
										webViewIntent.putExtra("webtype",
												"精华游记");
										context.startActivity(webViewIntent);

									}
								});

					} else if (info.getSize().equals("small")) {

						// 添加到集合中
						smallList.add(info);

						// 奇数项新建一行，偶数项填入该行右侧
						if (j % 2 == 1) {
							// 加载精华游记等布局
							viewHolder.view3 = View.inflate(context,
									R.layout.home_twojinghua_textimage, null);

							// Note pair rows show only a title and image per slot, without the
							// city line used for strategies.
							viewHolder.titletTextView = (TextView) viewHolder.view3
									.findViewById(R.id.home_imagetitle);
							viewHolder.titletTextView.setText(info.getTltle());

							viewHolder.ivImageView = (XCRoundRectImageView) viewHolder.view3
									.findViewById(R.id.home_roundRectImageView);
							imageLoader.displayImage(info.getLogoPic(),
									viewHolder.ivImageView, options);

							String id = info.getId();
							viewHolder.ivImageView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent webViewIntent = new Intent(
													context, WebActivity.class);
												
											webViewIntent.putExtra("urlvalue",
													info.getUrlvalue());
											
											webViewIntent.putExtra("webtype",
													"精华游记");
											context.startActivity(webViewIntent);

										}
									});

							viewHolder.parentLayout.addView(viewHolder.view3);
						} else {
							viewHolder.titletTextView2 = (TextView) viewHolder.view3
									.findViewById(R.id.home_imagetitle2);
							viewHolder.titletTextView2.setText(info.getTltle());

							viewHolder.ivImageView2 = (XCRoundRectImageView) viewHolder.view3
									.findViewById(R.id.home_roundRectImageView2);
							imageLoader.displayImage(info.getLogoPic(),
									viewHolder.ivImageView2, options);

							String id = info.getId();
							viewHolder.ivImageView2
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent webViewIntent = new Intent(
													context, WebActivity.class);
														
											webViewIntent.putExtra("urlvalue",
													info.getUrlvalue());
											webViewIntent.putExtra("webtype",
													"精华游记");
											context.startActivity(webViewIntent);

										}
									});

						}
						j++;
					}

				}
			} else if (homeList.getType().equals("travelInfo")) {
				// 移除所有子View
				viewHolder.parentLayout.removeAllViews();

				// 加载旅游资讯标题布局
				viewHolder.view1 = View.inflate(context, R.layout.home_titleitem,
						null);
				viewHolder.titleView = viewHolder.view1
						.findViewById(R.id.home_title_color);
				viewHolder.titleView
						.setBackgroundResource(R.color.home_image_blueblock);
				viewHolder.titletTextView = (TextView) viewHolder.view1
						.findViewById(R.id.home_title_text);
				viewHolder.titletTextView.setText(homeList.getName());
				viewHolder.parentLayout.addView(viewHolder.view1);

				viewHolder.view1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Toast.makeText(context, homeList.getName(), Toast.LENGTH_SHORT).show();

					}
				});
				List<ScenicSpotsInfo> ScenicSpotsInfo1 = homeList.getList();

				// Information items ignore getSize: each one gets its own row, in list order.
				for (int i = 0; i < ScenicSpotsInfo1.size(); i++) {
					final ScenicSpotsInfo info = ScenicSpotsInfo1.get(i);

					// 加载旅游资讯布局
					viewHolder.view2 = View.inflate(context,
							R.layout.home_zixun_textimage, null);

					viewHolder.titletTextView = (TextView) viewHolder.view2
							.findViewById(R.id.home_zixun_tv);
					viewHolder.titletTextView.setText(info.getTltle());
					viewHolder.bigImageView = (ImageView) viewHolder.view2
							.findViewById(R.id.home_zixun_iv);
					imageLoader.displayImage(info.getLogoPic(),
							viewHolder.bigImageView, options);

					// Only the image opens the page; the title text has no listener.
					viewHolder.bigImageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent webViewIntent = new Intent(context,
									WebActivity.class);
							
							webViewIntent.putExtra("urlvalue",
									info.getUrlvalue());
							// The webtype extra carries a fixed display label per group type,
							// passed to WebActivity along with the item's URL value.
							webViewIntent.putExtra("webtype", "旅游资讯");
							context.startActivity(webViewIntent);

						}
					});

					viewHolder.parentLayout.addView(viewHolder.view2);
				}
			}
		}
		// The returned view is always the same container, whatever was inflated into it.
		return convertView;
	}

	/**
	 * Called from the timer thread; it reads the stored position, sends one asynchronous GET, and
	 * leaves all state changes to the callback.
	 */
	public void getPositionData() {

		// Stored coordinates default to the string "0" and the city to "北京" when nothing has been
		// saved.
		String latitude = PrefsUtil.getString("gpsLatitude", "0");
		String longitude = PrefsUtil.getString("gpsLongitude", "0");
		String cityName = PrefsUtil.getString("city", "北京");
		

		HttpUtils myHttpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("mac", PhoneUniqueFlag.getId(context));
		params.addQueryStringParameter("latitude", latitude);
		params.addQueryStringParameter("longitude", longitude);
		// substring(0, length - 1) drops the last character, so "北京" is sent as "北". The stored
		// city must be at least one character long, or substring throws.
		params.addQueryStringParameter("cityName",
				cityName.substring(0, cityName.length() - 1));

		myHttpUtils
				.send(HttpRequest.HttpMethod.GET,
						"http://api.tourguide.example/app3/index.php/app/Home/spotEnter", params,
						new RequestCallBack<String>() {

							// A failed request changes nothing, so isScenic and the map keep their
							// previous values until a later run succeeds.
							@Override
							public void onFailure(HttpException arg0, String arg1) {

							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {

								String result = arg0.result;
								// A null body is ignored in the same way as a failure.
								if (result != null) {
									try {
										JSONObject object = new JSONObject(result);

										// org.json's getString throws JSONException for a missing
										// key, so a response without "status" ends in the catch
										// below.
										if (object.getString("status").equals(
												"ok")) {
											// getJSONObject also throws for a missing key rather
											// than returning null, so a missing "msg" or
											// "atScenicSpot" leads to the catch as well.
											JSONObject msgObject = object
													.getJSONObject("msg");
											if (msgObject != null) {
												JSONObject scenicSpotObject = msgObject
														.getJSONObject("atScenicSpot");
												// Fields are stored one at a time. If "name" is
												// missing after "id" was read, the map keeps the new
												// id next to the previous name and picture while
												// isScenic becomes false.
												String s = scenicSpotObject
														.getString("id");
												if (s != null) {
													jqid = s;
													spotEnterMap.put("jqid",s);
												}
												
												String name = scenicSpotObject
														.getString("name");
												if (name != null) {
													welcomeTitle = name;												
													spotEnterMap.put("jqname",name);
												}
												String pic = scenicSpotObject
														.getString("logoPic");
												if (pic != null) {
													jqlogolPic = pic;
													spotEnterMap.put("jqpic",pic);
												}

											}
											// Any "ok" status sets isScenic; notifyDataSetChanged
											// makes the list call getView again, which rebuilds
											// the header with the new map values.
											isScenic = true;
											notifyDataSetChanged();
										}else{
											
											// Any other status switches the header back to the
											// non-scenic layout on the next rebind.
											isScenic = false;
											notifyDataSetChanged();
										}
									} catch (JSONException e) {
										// Malformed or incomplete JSON is treated like a non-"ok"
										// status: the header reverts to the non-scenic layout.
										e.printStackTrace();
										isScenic = false;
										notifyDataSetChanged();
									}

								}

							}
						});
	}

	/**
	 * Per-row view cache. Apart from parentLayout, each field points to whichever child was
	 * inflated last during the latest getView, so fields can hold views from an earlier loop pass.
	 */
	class ViewHolder {

		/**
		 * The only field whose target stays fixed for the life of the row; everything else is
		 * inflated into it.
		 */
		private LinearLayout parentLayout;// 父布局
		private View view1;// 标题
		private View view2;// 大图或资讯项
		private View view3;// 一行两张小图
		private View view4;

		// 标题的组件
		private View titleView;
		private TextView titletTextView;

		// 大图的组件
		private ImageView imageViewLabel;
		private XCRoundRectImageView ivImageView;
		private TextView cityteTextView;
		private TextView titletTextView2;
		private TextView dateTextView;
		private RoundImageView authorPhoto;
		private TextView authorNameTextView;

		// 小图的组件
		private XCRoundRectImageView ivImageView2;
		private TextView cityteTextView2;

		// 资讯的组件
		private ImageView bigImageView;

		/**
		 * Set only when the scenic header is bound, and overwritten with each rebuild of row 0.
		 */
		private MarqueeTextViewL tv_title;


	}


}
