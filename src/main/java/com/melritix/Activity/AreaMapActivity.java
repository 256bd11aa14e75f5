package com.melritix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.event.ChangeMyPositionEvent;
import com.melritix.adapter.SpotListAdapter;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.constant.MapLayerType;
import com.melritix.dialog.ConfirmDialog;
import com.melritix.dialog.OnDialogClickListener;
import com.melritix.model.MyDownload;
import com.melritix.service.PlayMusicService;
import com.melritix.util.AppManager;
import com.melritix.util.CacheUtil;
import com.melritix.util.DisplayUtil;
import com.melritix.util.DownloadDao;
import com.melritix.util.GuideUtil;
import com.melritix.util.LoadingDialog;
import com.melritix.util.PrefsUtil;
import com.melritix.util.StorageUtil;
import com.melritix.util.ToastUtil;
import com.melritix.view.DragImageView;
import com.melritix.view.LineProgressBar;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.RoundImageView;
import com.alibaba.fastjson.JSON;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.area.map.AreaMap;
import com.sdk.api.client.core.bean.area.map.AreaSpot;
import com.sdk.api.client.core.bean.area.map.CoordinatePoint;
import com.sdk.api.client.core.bean.area.map.FacilityInfo;
import com.sdk.api.client.core.bean.area.map.RouteInfo;
import com.sdk.api.client.core.bean.area.map.ComfortInfo;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.util.EncodingUtils;

public class AreaMapActivity extends BaseActivity {

	private ImageView backButton;
	TextView titleText;
	ImageView downloadButton;
	private ImageView listButton;
	DragImageView mapView;

	private TextView guideText;
	private TextView myLocationText;
	private FrameLayout outerContainer;
	private FrameLayout mapContainer;
	private LinearLayout groupLayout;
	LinearLayout routeLayout;
	LinearLayout wcLayout;
	LinearLayout wifiLayout;
	LinearLayout parkLayout;
	LinearLayout shopLayout;
	private LinearLayout comfortLayout;

	private ImageView groupButton;
	private ImageView routeIcon;
	private ImageView wcIcon;
	private ImageView wifiIcon;
	private ImageView parkIcon;
	private ImageView shopIcon;
	private ImageView comfortIcon;

	private TextView routeText;
	private TextView wcText;
	private TextView wifiText;
	private TextView parkText;
	private TextView shopText;
	TextView spotNameText;

	ImageView spotPlayButton;
	EditText searchEdit;
	ImageView searchCancelButton;
	private ListView spotListView;
	SlidingDrawer routeDrawer;
	private RelativeLayout routesLayout;

	/**
	 * 点击marker弹出的view
	 */
	RelativeLayout popLayout;
	ImageView popPlayIcon;
	private ImageView popDetailsIcon;
	TextView popNameText;

	/**
	 * 代表用户位置的view
	 */
	View myPositionView;
	private RoundImageView headPortraitView;
	private ImageView frontButton;
	private ImageView nextButton;
	private TextView routeNameText;
	private TextView routeSpotText;
	private TextView routeTimeText;
	private TextView routeDistanceText;

	LineProgressBar progressBar;
	NormalEmptyView emptyView;

	/**
	 * Guards onWindowFocusChanged so screen measuring and the area-map request happen on the first
	 * focus change only, not on every later focus gain.
	 */
	private boolean windowInitialized;

	/**
	 * Height of the title bar in pixels (45dp), subtracted together with the status bar from the
	 * display height to get the map's usable height.
	 */
	private int topBarHeight;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Index 0 is the normal text color and index 1 the selected color; every category button uses
	 * this pair when it is switched on or off.
	 */
	private int[] textColors;

	/**
	 * Kept so the loading dialog's cancel listener can stop the area-map request while it is still
	 * running.
	 */
	HttpHandler<String> areaMapRequest;
	/**
	 * Kept so the exit dialog can cancel a running audio-package download before the page closes.
	 */
	HttpHandler<File> audioDownloadRequest;
	/**
	 * The parsed area-map payload; besides the lists it supplies the package URL and size for the
	 * download button and the area audio URL for the play button.
	 */
	AreaMap currentSpot;
	/**
	 * spotInfos always holds every spot of the area; displaySpots is the list the spot adapter
	 * shows and is rebuilt from spotInfos on each search.
	 */
	List<AreaSpot> spotInfos;
	List<AreaSpot> displaySpots;
	List<FacilityInfo> wcFacilities;
	List<FacilityInfo> parkFacilities;
	List<FacilityInfo> shopFacilities;
	List<FacilityInfo> wifiFacilities;
	List<RouteInfo> routeList;
	/**
	 * Reference points handed to GuideUtil to turn a latitude and longitude into map coordinates;
	 * with an empty list no position is shown.
	 */
	List<CoordinatePoint> coordinateList;

	/**
	 * 推荐路线包含的景点列表
	 */
	private List<Long> selectedSpotIds;

	/**
	 * Read from the intent with a default of 0, so it is never null after initData even when the
	 * extra is missing.
	 */
	Long areaId;
	SpotListAdapter spotAdapter;

	/**
	 * x代表的单位长度
	 */
	int mapWidthUnits;

	/**
	 * y代表的单位长度
	 */
	int mapHeightUnits;

	InputMethodManager inputMethodManager;
	/**
	 * True when the map image file already exists locally, checked once before the request; the
	 * data callback then decodes it instead of downloading.
	 */
	boolean hasMapFile;

	HttpUtils downloader;

	private boolean guideOn;
	private RotateAnimation rotateInAnim;
	private RotateAnimation rotateOutAnim;
	/**
	 * Tracks whether the bottom button group is open; it is flipped each time the rotate animation
	 * runs, so it must stay in step with groupLayout's visibility.
	 */
	private boolean groupExpanded;

	/**
	 * Each marker list holds ImageViews added to mapContainer, one per item with both map
	 * coordinates; the item itself is stored as the view's tag for layout and click handling.
	 */
	List<ImageView> guideMarkers;
	private List<ImageView> recommendMarkers;
	List<ImageView> wcMarkers;
	List<ImageView> wifiMarkers;
	List<ImageView> parkMarkers;
	List<ImageView> shopMarkers;
	private List<ImageView> comfortMarkers;
	/**
	 * The spot whose bubble is shown; set by marker clicks and list clicks before msgShowPop is
	 * sent, and read by the bubble's play and detail buttons.
	 */
	AreaSpot currentSpotInfo;
	/**
	 * Last map position computed from a location event; msgMyPosition places myPositionView at it.
	 */
	CoordinatePoint currentPosition;

	/**
	 * Spot and route markers use the 25x30dp size, all facility and comfort markers the 20x20dp
	 * size; layoutMarkers uses the same pair to anchor each marker's bottom center on its point.
	 */
	private int guideMarkerWidth;
	private int guideMarkerHeight;
	private int facilityMarkerWidth;
	private int facilityMarkerHeight;
	/**
	 * Half the width and height of the my-position view, so placing it at the point minus these
	 * values centers it on the point.
	 */
	int offsetX;
	int offsetY;
	/**
	 * Bubble geometry: width and height of popLayout, bubbleOffset the gap between the bubble's
	 * bottom and the spot point, bubbleMargin the minimum gap to either screen edge.
	 */
	int bubbleHeight;
	int bubbleWidth;
	int bubbleOffset;
	int bubbleMargin;

	/**
	 * 此bitmap是为了在推荐路线模式下，地图上方覆盖一层背景
	 */
	private Bitmap blackBitmap;
	/**
	 * Passed to setBlackCover and setRouteMap to clear both overlays when route mode ends.
	 */
	private Bitmap transparentBitmap;

	/**
	 * Comfort data keyed by spot id, rebuilt on each comfort response; a spot without an entry
	 * gets no comfort marker.
	 */
	Map<Long, ComfortInfo> comfortByIdMap;
	/**
	 * spotAudioPlaying follows the area play button and routeAudioPlaying the bubble's play
	 * button; each flips on every tap of its own button.
	 */
	boolean spotAudioPlaying;
	boolean routeAudioPlaying;

	/**
	 * Cached copy of the last successful area-map payload, used when the request fails or returns
	 * a non-200 code.
	 */
	File dataFile;

	/**
	 * Message codes for uiHandler; the seven refresh codes are also listed in
	 * DaySelectClickListener in currentMode order, so their order there must match the mode
	 * numbers.
	 */
	private final int msgRefreshGuide = 1111;
	private final int msgRefreshRecommend = 1112;
	private final int msgRefreshWc = 1113;
	private final int msgRefreshWifi = 1114;
	private final int msgRefreshPark = 1115;
	private final int msgRefreshShop = 1116;
	private final int msgRefreshComfort = 1117;
	private final int msgShowPop = 1118;
	private final int msgHidePop = 1119;
	private final int msgMapReady = 1120;
	private final int msgMyPosition = 1121;
	private final int msgRouteRedraw = 1122;

	String areaName = "";
	/**
	 * Local path of the map image, set in initData to resource dir/map/<areaId>.lvjpg; both the
	 * cache check and the download use it.
	 */
	String mapFilePath = "";

	/**
	 * 0:导游 1:推荐路线 2:厕所 3:wifi 4:停车场 5:商店 6:舒适度
	 */
	int currentMode = 0;
	/**
	 * Index into routeList of the route shown in the route panel; reset to 0 each time route mode
	 * is entered.
	 */
	private int routeIndex = 0;

	/**
	 * True from the moment a package download is confirmed until it succeeds, fails or is
	 * cancelled; the back button and back key show the exit dialog while it is set.
	 */
	boolean downloading = false;
	boolean downloaded = false; // 是否存在音频包

	/**
	 * The handler runs on the main thread; marker layout is always queued through it so it runs
	 * after views are attached and uses the map bounds current at that time.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new AreaMapHandler(this);

	@Override
	public void onClick(View view) {
		// Every view registered in initListener with this activity as listener lands here,
		// dispatched by view id.
		switch (view.getId()) {
		// Back button: while a package is downloading the user must confirm leaving, otherwise the
		// page just closes.
		case R.id.home_top_back:
			if (downloading) {
				showExitDialog();
			}
			else {
				finish();
			}

			break;
		case R.id.home_top_title:
			// Opening the area detail page needs both an id and a name, since both are passed as
			// extras.
			if (areaId != null && areaName != null) {
				Intent intent = new Intent(AreaMapActivity.this, ScenicDetailActivity.class);
				intent.putExtra("areaId", areaId);
				intent.putExtra("areaName", areaName);
				startActivity(intent);
			}
			break;
		case R.id.home_top_list:
			// The download button acts only when the area data has a package URL: a finished
			// download opens the downloads page, a running one shows a toast, otherwise the
			// size-warning dialog starts the download.
			if (currentSpot != null && isNotEmpty(currentSpot.getPackageUrl())) {
				if (downloaded) {
					// 跳转至下载页面
					startActivity(new Intent(AreaMapActivity.this, MyDownLoadActivity.class));
				}
				else {

					// 点击下载音频
					if (currentSpot != null) {
						if (downloading) {
							ToastUtil.customToast(AreaMapActivity.this, "音频下载中，请稍等~");
						}
						else {
							if (currentSpot.getPackageUrl() != null) {
								showWifiDownloadDialog(currentSpot.getPackageUrl());
							}
						}
					}
				}
			}
			else {
				ToastUtil.customToast(this, "暂无音频~");
			}
			break;
		// The list button opens the spot search page scoped to this area; the "type", "id" and
		// "flag" extras are what that page receives.
		case R.id.home_top_shake:
			if (areaId != null) {
				Intent intent = new Intent(this, SearchScenicSpotActivity.class);
				intent.putExtra("type", "spot");
				intent.putExtra("id", areaId);
				intent.putExtra("flag", true);
				startActivity(intent);
			}
			break;

		// Toggles the bottom category group; the button rotates to 45 degrees when opening and
		// back to 0 when closing, and setFillAfter keeps the rotated pose after the animation
		// ends.
		case R.id.areamap_group_bt:
			if (!groupExpanded) {
				if (rotateInAnim == null) {
					// Pivot type 1 is Animation.RELATIVE_TO_SELF, so with 0.5 for both axes the
					// button turns around its own center; the animation object is built once and
					// reused.
					rotateInAnim = new RotateAnimation(0.0F, 45.0F, 1, 0.5F, 1, 0.5F);
					rotateInAnim.setDuration(200L);
					rotateInAnim.setFillAfter(true);
				}
				groupButton.startAnimation(rotateInAnim);
				groupExpanded = !groupExpanded;
				groupLayout.setVisibility(View.VISIBLE);
			}
			else {
				if (rotateOutAnim == null) {
					rotateOutAnim = new RotateAnimation(45.0F, 0.0F, 1, 0.5F, 1, 0.5F);
					rotateOutAnim.setDuration(200L);
					rotateOutAnim.setFillAfter(true);
				}
				groupButton.startAnimation(rotateOutAnim);
				groupExpanded = !groupExpanded;
				groupLayout.setVisibility(View.GONE);
			}
			break;
		// Auto-guide toggle: the chosen state is written to the preference, the two MyApplication
		// flags and a broadcast, so the flags initData reads next time agree with the button.
		case R.id.areamap_guide_tv1: // 自动导游按钮
			if (guideOn) {
				guideText.setBackgroundResource(R.drawable.r_btn_guide_nor);
				guideText.setTextColor(textColors[0]);
				MyApplication.isAutoGuideMuted = true;
				PrefsUtil.putBoolean("isAutoGuide", false);
				MyApplication.isAutoGuide = false;
				LogUtils.e("isOpenGuide");
				Intent intent = new Intent();
				intent.setAction("com.ailvgo.playorpause");
				intent.putExtra("action", "closeguide");
				sendBroadcast(intent);

			}
			else {
				guideText.setBackgroundResource(R.drawable.r_btn_guide_down);
				guideText.setTextColor(textColors[1]);
				MyApplication.isAutoGuideMuted = false;
				PrefsUtil.putBoolean("isAutoGuide", true);
				MyApplication.isAutoGuide = true;
				LogUtils.e("!!!!isOpenGuide");
				Intent intent = new Intent();
				intent.setAction("com.ailvgo.playorpause");
				intent.putExtra("action", "openguide");
				sendBroadcast(intent);

			}
			// Flipped after both branches so each branch reads the state before the tap.
			guideOn = !guideOn;
			break;

		case R.id.areamap_mylocation:
			LogUtils.e("MyApplication.locationAreaId:" + MyApplication.touristId);
			LogUtils.e("areaId:" + areaId);
			// The Long values are unboxed and subtracted, so this compares the ids numerically;
			// centering happens only when the tourist's area is this area and the position marker
			// is already shown.
			if (MyApplication.touristId != null && MyApplication.touristId - areaId == 0) {
				if (myPositionView.getVisibility() == View.VISIBLE) {
					mapView.centerShow(myPositionView.getLeft(), myPositionView.getTop());
				}
			}
			else {
				ToastUtil.TextToast(AreaMapActivity.this, "您不在该景区内", 500);
			}
			break;
		case R.id.areamap_route:
			// Every category tap first resets all icons to their normal look; the chosen one is
			// then highlighted only when its mode is being entered.
			resetCategoryIcons();

			if (currentMode != 1) {
				routeIcon.setImageResource(R.drawable.r_btn1_route_down);
				routeText.setTextColor(textColors[1]);
				// Must run before currentMode changes, because it hides the layer of the mode
				// being left, read from currentMode.
				hideCategoryMarkers();
				// 底部半透明背景出现,推荐路线布局出现
				mapView.setBlackCover(blackBitmap);
				myLocationText.setVisibility(View.GONE);
				routeDrawer.setVisibility(View.GONE);
				routesLayout.setVisibility(View.VISIBLE);
				frontButton.setVisibility(View.INVISIBLE);
				// The back button starts hidden because the panel always opens on route 0; the
				// next button shows only when there is a second route.
				if (routeList != null && routeList.size() > 0) {
					if (routeList.size() == 1) {
						nextButton.setVisibility(View.INVISIBLE);
					}
					else {
						nextButton.setVisibility(View.VISIBLE);
					}
					routeIndex = 0;
					final RouteInfo routeInfo = routeList.get(routeIndex);
					if (routeInfo.getName() != null) {
						routeNameText.setText(routeInfo.getName());
					}
					if (routeInfo.getSpotCount() != null) {
						routeSpotText.setText(routeInfo.getSpotCount() + "个景点");
					}
					// Mode 1 gives a walking label and 2 a bus label; any other mode, or a missing
					// duration, leaves the text from the previously shown route.
					if (routeInfo.getDuration() != null && routeInfo.getMode() != null) {
						switch (routeInfo.getMode()) {
						case 1: // 步行
							routeTimeText.setText("步行" + routeInfo.getDuration());
							break;
						case 2: // 公交
							routeTimeText.setText("公交" + routeInfo.getDuration());
							break;
						default:
							break;
						}
					}
					if (routeInfo.getDistance() != null) {
						routeDistanceText.setText(routeInfo.getDistance());
					}

					// The ids decide which route markers layoutMarkers shows; an empty or missing
					// id list keeps the ids of the previous route.
					if (routeInfo.getSpotIdList() != null && routeInfo.getSpotIdList().size() > 0) {
						selectedSpotIds.clear();
						selectedSpotIds.addAll(routeInfo.getSpotIdList());
					}
					// The route overlay is cached at resource dir/map/<areaId>/<image>; a cached
					// file is decoded at once and the markers shown, otherwise RouteImageCallback
					// does both after the download.
					if (routeInfo.getImage() != null) {
						String picUrl = "http://cdn.example/" + routeInfo.getImage() + "?imageView2/2/w/2000/h/2000";
						String localPath = StorageUtil.getDirResource() + File.separator + "map" + File.separator + areaId + File.separator
								+ routeInfo.getImage();
						File localFile = new File(localPath);
						if (localFile.exists()) {
							Bitmap routeBitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
							mapView.setRouteMap(routeBitmap);
							// 显示高亮推荐路线
							showRecommendMarkers(spotInfos);
						}
						else {
							downloader.download(picUrl, localPath, new RouteImageCallback(this));
						}
					}
				}
				// Route mode is set even with no routes, so the panel and dark cover stay until
				// the route button is tapped again.
				currentMode = 1;
			}
			else {
				// Leaving route mode clears both overlays, restores the location and drawer
				// controls, hides route markers and brings the guide markers back with a fresh
				// layout.
				currentMode = 0;
				mapView.setBlackCover(transparentBitmap);
				mapView.setRouteMap(transparentBitmap);
				myLocationText.setVisibility(View.VISIBLE);
				routeDrawer.setVisibility(View.VISIBLE);
				routesLayout.setVisibility(View.GONE);
				if (recommendMarkers != null && recommendMarkers.size() > 0) {
					for (ImageView marker : recommendMarkers) {
						marker.setVisibility(View.GONE);
						marker.setAlpha(0);
					}
				}
				if (guideMarkers != null && guideMarkers.size() > 0) {
					for (ImageView marker : guideMarkers) {
						marker.setVisibility(View.VISIBLE);
					}
					uiHandler.sendEmptyMessage(msgRefreshGuide);
				}
			}
			;
			break;
		case R.id.areamap_wc:
			resetCategoryIcons();

			// Toilet markers are created on first use from wcFacilities; later entries only make
			// the existing views visible and queue a layout, since the markers keep their tags.
			if (currentMode != 2) {
				wcIcon.setImageResource(R.drawable.r_btn2_wc_down);
				wcText.setTextColor(textColors[1]);
				hideCategoryMarkers();

				if (wcMarkers != null && wcMarkers.size() > 0) {
					// 显示该类型已有的所有marker
					for (ImageView marker : wcMarkers) {
						marker.setVisibility(View.VISIBLE);
					}
					uiHandler.sendEmptyMessage(msgRefreshWc);
				}
				else {
					if (wcFacilities != null && wcFacilities.size() > 0) {
						showWcMarkers(wcFacilities);
					}
				}
				currentMode = 2;
			}
			else {
				// Leaving a facility mode hides its markers with alpha 0 and returns to the guide
				// layer, whose markers are shown and re-laid out.
				currentMode = 0;
				if (wcMarkers != null && wcMarkers.size() > 0) {
					for (ImageView marker : wcMarkers) {
						marker.setVisibility(View.GONE);
						marker.setAlpha(0);
					}
				}
				if (guideMarkers != null && guideMarkers.size() > 0) {
					for (ImageView marker : guideMarkers) {
						marker.setVisibility(View.VISIBLE);
					}
					uiHandler.sendEmptyMessage(msgRefreshGuide);
				}
			}
			;
			break;
		case R.id.areamap_wifi:
			resetCategoryIcons();

			// Same enter and leave handling as toilets, applied to the wifi layer (mode 3).
			if (currentMode != 3) {
				wifiIcon.setImageResource(R.drawable.r_btn3_wifi_down);
				wifiText.setTextColor(textColors[1]);
				hideCategoryMarkers();

				if (wifiMarkers != null && wifiMarkers.size() > 0) {
					// 显示该类型已有的所有marker
					for (ImageView marker : wifiMarkers) {
						marker.setVisibility(View.VISIBLE);
					}
					uiHandler.sendEmptyMessage(msgRefreshWifi);
				}
				else {
					if (wifiFacilities != null && wifiFacilities.size() > 0) {
						showWifiMarkers(wifiFacilities);
					}
				}
				currentMode = 3;
			}
			else {
				currentMode = 0;
				if (wifiMarkers != null && wifiMarkers.size() > 0) {
					for (ImageView marker : wifiMarkers) {
						marker.setVisibility(View.GONE);
						marker.setAlpha(0);
					}
				}
				if (guideMarkers != null && guideMarkers.size() > 0) {
					for (ImageView marker : guideMarkers) {
						marker.setVisibility(View.VISIBLE);
					}
					uiHandler.sendEmptyMessage(msgRefreshGuide);
				}
			}
			;
			break;
		case R.id.areamap_p:
			resetCategoryIcons();

			// Same enter and leave handling as toilets, applied to the parking layer (mode 4).
			if (currentMode != 4) {
				parkIcon.setImageResource(R.drawable.r_btn4_p_down);
				parkText.setTextColor(textColors[1]);
				hideCategoryMarkers();

				if (parkMarkers != null && parkMarkers.size() > 0) {
					// 显示该类型已有的所有marker
					for (ImageView marker : parkMarkers) {
						marker.setVisibility(View.VISIBLE);
					}
					uiHandler.sendEmptyMessage(msgRefreshPark);
				}
				else {
					if (parkFacilities != null && parkFacilities.size() > 0) {
						showParkMarkers(parkFacilities);
					}
				}
				currentMode = 4;
			}
			else {
				currentMode = 0;
				if (parkMarkers != null && parkMarkers.size() > 0) {
					for (ImageView marker : parkMarkers) {
						marker.setVisibility(View.GONE);
						marker.setAlpha(0);
					}
				}
				if (guideMarkers != null && guideMarkers.size() > 0) {
					for (ImageView marker : guideMarkers) {
						marker.setVisibility(View.VISIBLE);
					}
					uiHandler.sendEmptyMessage(msgRefreshGuide);
				}
			}
			;
			break;
		case R.id.areamap_shop:
			resetCategoryIcons();

			// Same enter and leave handling as toilets, applied to the shop layer (mode 5).
			if (currentMode != 5) {
				shopIcon.setImageResource(R.drawable.r_btn5_shop_down);
				shopText.setTextColor(textColors[1]);
				hideCategoryMarkers();

				if (shopMarkers != null && shopMarkers.size() > 0) {
					// 显示该类型已有的所有marker
					for (ImageView marker : shopMarkers) {
						marker.setVisibility(View.VISIBLE);
					}
					uiHandler.sendEmptyMessage(msgRefreshShop);
				}
				else {
					if (shopFacilities != null && shopFacilities.size() > 0) {
						showShopMarkers(shopFacilities);
					}
				}
				currentMode = 5;
			}
			else {
				currentMode = 0;
				if (shopMarkers != null && shopMarkers.size() > 0) {
					for (ImageView marker : shopMarkers) {
						marker.setVisibility(View.GONE);
						marker.setAlpha(0);
					}
				}
				if (guideMarkers != null && guideMarkers.size() > 0) {
					for (ImageView marker : guideMarkers) {
						marker.setVisibility(View.VISIBLE);
					}
					uiHandler.sendEmptyMessage(msgRefreshGuide);
				}
			}
			;
			break;
		case R.id.areamap_comfortable_iv:
			resetCategoryIcons();

			// Comfort mode always requests fresh comfort data; the markers are built or refreshed
			// by SpotDataIndexCallback once the data arrives, and only if the mode is still 6.
			if (currentMode != 6) {
				comfortIcon.setImageResource(R.drawable.r_btn6_comfort_down);
				comfortIcon.setTag(1);
				hideCategoryMarkers();
				loadComfortMarkers(areaId);
				currentMode = 6;
			}
			else {
				currentMode = 0;
				if (comfortMarkers != null && comfortMarkers.size() > 0) {
					for (ImageView marker : comfortMarkers) {
						marker.setVisibility(View.GONE);
					}
				}
				if (guideMarkers != null && guideMarkers.size() > 0) {
					for (ImageView marker : guideMarkers) {
						marker.setVisibility(View.VISIBLE);
						marker.setAlpha(0);
					}
					uiHandler.sendEmptyMessage(msgRefreshGuide);
				}
			}
			;
			break;
		case R.id.areamap_et_cancel:
			// Clearing the text fires SearchTextWatcher, which hides this button and refills the
			// list with every spot.
			searchEdit.setText("");
			break;
		case R.id.areamap_spotplay1:
			// Area audio play button: pausing sends a pause intent, playing sends the full audio
			// URL and the area name to PlayMusicService.
			if (currentSpot != null && currentSpot.getAudioUrl() != null) {
				if (spotAudioPlaying) {
					spotPlayButton.setImageResource(R.drawable.list_play);
					Intent intent = new Intent(this, PlayMusicService.class);
					intent.putExtra("action", "pause");
					startService(intent);
				}
				else {
					String mp3Url = "http://cdn.example/" + currentSpot.getAudioUrl();
					spotPlayButton.setImageResource(R.drawable.mask_pause_nor);
					Intent intent = new Intent(AreaMapActivity.this, PlayMusicService.class);
					intent.putExtra("action", "play");
					intent.putExtra("mp3Url", mp3Url);
					intent.putExtra("playName", currentSpot.getSname());
					startService(intent);
					// messageIcon is this same play button and homeIcon is the bubble's play icon
					// (both set in initView); clearing homeIcon's tag makes showPop reset the
					// bubble's play state next time.
					MyApplication.messageIcon.setTag(areaId);
					MyApplication.userId = areaId;
					MyApplication.homeIcon.setTag(null);
					if (popPlayIcon != null) {
						popPlayIcon.setImageResource(R.drawable.list_pause);
					}
				}
				spotAudioPlaying = !spotAudioPlaying;
			}
			break;
		case R.id.areamap_front:
			// 推荐路线-前一个
			routeIndex--;
			// At the first route the decrement goes to -1 and is put back to 0 with nothing
			// redrawn, e.g. routeIndex 0 stays 0.
			if (routeIndex < 0) {
				routeIndex = 0;
			}
			else {
				// Reaching route 0 hides the back button; any route before the last shows the next
				// button again.
				if (routeIndex == 0) {
					frontButton.setVisibility(View.INVISIBLE);
				}
				if (routeIndex + 1 < routeList.size()) {
					nextButton.setVisibility(View.VISIBLE);
				}
				final RouteInfo routeInfo = routeList.get(routeIndex);
				if (routeInfo.getName() != null) {
					routeNameText.setText(routeInfo.getName());
				}
				if (routeInfo.getSpotCount() != null) {
					routeSpotText.setText(routeInfo.getSpotCount() + "个景点");
				}
				if (routeInfo.getSpotIdList() != null && routeInfo.getSpotIdList().size() > 0) {
					selectedSpotIds.clear();
					selectedSpotIds.addAll(routeInfo.getSpotIdList());
				}
				if (routeInfo.getDuration() != null && routeInfo.getMode() != null) {
					switch (routeInfo.getMode()) {
					case 1: // 步行
						routeTimeText.setText("步行" + routeInfo.getDuration());
						break;
					case 2: // 公交
						routeTimeText.setText("公交" + routeInfo.getDuration());
						break;
					default:
						break;
					}
				}
				if (routeInfo.getDistance() != null) {
					routeDistanceText.setText(routeInfo.getDistance());
				}
				if (routeInfo.getImage() != null) {
					String picUrl = "http://cdn.example/" + routeInfo.getImage() + "?imageView2/2/w/2000/h/2000";
					String localPath = StorageUtil.getDirResource() + File.separator + "map" + File.separator + areaId + File.separator
							+ routeInfo.getImage();
					File localFile = new File(localPath);
					if (localFile.exists()) {
						Bitmap routeBitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
						mapView.setRouteMap(routeBitmap);
					}
					else {
						// Unlike entering route mode, switching routes only changes the overlay;
						// the existing route markers are re-filtered by the msgRefreshRecommend
						// sent below.
						downloader.download(picUrl, localPath, new FrontRouteImageCallback(this));
					}
				}
				// 重新布局推荐路线的景点
				uiHandler.sendEmptyMessage(msgRefreshRecommend);
			}

			break;
		case R.id.areamap_next:
			// 推荐路线-后一个
			routeIndex++;
			// Past the last route the index is pulled back, e.g. with 3 routes at index 2 a tap
			// gives 3, and 3 + 1 > 3 resets it to 2 with nothing redrawn.
			if (routeIndex + 1 > routeList.size()) {
				routeIndex = routeList.size() - 1;
			}
			else {
				// The last route hides the next button, and any route after the first shows the
				// back button.
				if (routeIndex + 1 == routeList.size()) {
					nextButton.setVisibility(View.INVISIBLE);
				}
				if (routeIndex > 0) {
					frontButton.setVisibility(View.VISIBLE);
				}
				final RouteInfo routeInfo = routeList.get(routeIndex);
				if (routeInfo.getName() != null) {
					routeNameText.setText(routeInfo.getName());
				}
				if (routeInfo.getSpotCount() != null) {
					routeSpotText.setText(routeInfo.getSpotCount() + "个景点");
				}
				if (routeInfo.getSpotIdList() != null && routeInfo.getSpotIdList().size() > 0) {
					selectedSpotIds.clear();
					selectedSpotIds.addAll(routeInfo.getSpotIdList());
				}
				if (routeInfo.getDuration() != null && routeInfo.getMode() != null) {
					switch (routeInfo.getMode()) {
					case 1: // 步行
						routeTimeText.setText("步行" + routeInfo.getDuration());
						break;
					case 2: // 公交
						routeTimeText.setText("公交" + routeInfo.getDuration());
						break;
					default:
						break;
					}
				}
				if (routeInfo.getDistance() != null) {
					routeDistanceText.setText(routeInfo.getDistance());
				}
				if (routeInfo.getImage() != null) {
					String picUrl = "http://cdn.example/" + routeInfo.getImage() + "?imageView2/2/w/2000/h/2000";
					String localPath = StorageUtil.getDirResource() + File.separator + "map" + File.separator + areaId + File.separator
							+ routeInfo.getImage();
					File localFile = new File(localPath);
					if (localFile.exists()) {
						Bitmap routeBitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
						mapView.setRouteMap(routeBitmap);
					}
					else {
						downloader.download(picUrl, localPath, new NextRouteImageCallback(this));
					}
				}
				// 重新布局推荐路线的景点
				uiHandler.sendEmptyMessage(msgRefreshRecommend);
			}
			break;

		case R.id.areamap_pop_play:
			if (currentSpotInfo.getAudioUrl() == null) {
				ToastUtil.customToast(this, "暂无音频");
			}
			else {
				if (currentSpotInfo != null) {
					// Bubble play button: the play branch sends the spot's audio and records the
					// spot id as homeIcon's tag, which is this same icon, so showPop can tell the
					// bubble still belongs to the playing spot.
					if (routeAudioPlaying) {
						popPlayIcon.setImageResource(R.drawable.mask_play_down);

						Intent intent = new Intent(AreaMapActivity.this, PlayMusicService.class);
						intent.putExtra("action", "pause");
						startService(intent);

					}
					else {
						popPlayIcon.setImageResource(R.drawable.mask_pause_down);
						String mp3Url = "http://cdn.example/" + currentSpotInfo.getAudioUrl();
						Intent intent = new Intent(AreaMapActivity.this, PlayMusicService.class);
						intent.putExtra("action", "play");
						intent.putExtra("mp3Url", mp3Url);
						intent.putExtra("playName", currentSpotInfo.getSname());
						startService(intent);
						MyApplication.homeIcon.setTag(currentSpotInfo.getId());
						MyApplication.userId = currentSpotInfo.getId();
						if (spotPlayButton != null) {
							// The area play button is reset to its play look because the spot
							// audio replaces whatever was started from it.
							spotPlayButton.setImageResource(R.drawable.mask_play_nor);
						}
					}
					routeAudioPlaying = !routeAudioPlaying;
				}
			}

			break;
		case R.id.areamap_pop_details:
			// The bubble's detail icon and name both open the spot detail page for the spot the
			// bubble belongs to.
			if (currentSpotInfo != null) {
				Intent intent = new Intent(this, ScenicSpotsDetailActivity.class);
				intent.putExtra("spotId", currentSpotInfo.getId());
				intent.putExtra("spotName", currentSpotInfo.getSname());
				startActivity(intent);
			}
			break;
		case R.id.areamap_pop_name:
			if (currentSpotInfo != null) {
				Intent intent = new Intent(this, ScenicSpotsDetailActivity.class);
				intent.putExtra("spotId", currentSpotInfo.getId());
				intent.putExtra("spotName", currentSpotInfo.getSname());
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Binds every view by id and shows the four title-bar buttons; it runs before initData, which
	 * relies on these fields being set.
	 */
	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleText = (TextView) findView(R.id.home_top_title);
		downloadButton = (ImageView) findView(R.id.home_top_list);
		listButton = (ImageView) findView(R.id.home_top_shake);
		mapView = (DragImageView) findView(R.id.areamap_dragimageview);
		outerContainer = (FrameLayout) findView(R.id.areamap_outter_contain);

		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);

		downloadButton.setVisibility(View.VISIBLE);
		listButton.setVisibility(View.VISIBLE);
		downloadButton.setImageResource(R.drawable.nav_icon_download_nor);
		listButton.setImageResource(R.drawable.nav_icon_list_nor);

		guideText = (TextView) findView(R.id.areamap_guide_tv1);
		myLocationText = (TextView) findView(R.id.areamap_mylocation);
		groupLayout = (LinearLayout) findView(R.id.areamap_group);
		routeLayout = (LinearLayout) findView(R.id.areamap_route);
		wcLayout = (LinearLayout) findView(R.id.areamap_wc);
		wifiLayout = (LinearLayout) findView(R.id.areamap_wifi);
		parkLayout = (LinearLayout) findView(R.id.areamap_p);
		shopLayout = (LinearLayout) findView(R.id.areamap_shop);
		comfortLayout = (LinearLayout) findView(R.id.areamap_comfortable);
		comfortIcon = (ImageView) findView(R.id.areamap_comfortable_iv);
		groupButton = (ImageView) findView(R.id.areamap_group_bt);
		routeIcon = (ImageView) findView(R.id.areamap_route_iv);
		wcIcon = (ImageView) findView(R.id.areamap_wc_iv);
		wifiIcon = (ImageView) findView(R.id.areamap_wifi_iv);
		parkIcon = (ImageView) findView(R.id.areamap_p_iv);
		shopIcon = (ImageView) findView(R.id.areamap_shop_iv);
		routeText = (TextView) findView(R.id.areamap_route_tv);
		wcText = (TextView) findView(R.id.areamap_wc_tv);
		wifiText = (TextView) findView(R.id.areamap_wifi_tv);
		parkText = (TextView) findView(R.id.areamap_p_tv);
		shopText = (TextView) findView(R.id.areamap_shop_tv);
		spotNameText = (TextView) findView(R.id.areamap_spotname);
		spotPlayButton = (ImageView) findView(R.id.areamap_spotplay1);
		searchEdit = (EditText) findView(R.id.areamap_search_et);
		searchCancelButton = (ImageView) findView(R.id.areamap_et_cancel);
		spotListView = (ListView) findView(R.id.areamap_list);
		routeDrawer = (SlidingDrawer) findView(R.id.areamap_sliding_drawer);
		routesLayout = (RelativeLayout) findView(R.id.areamap_routes);
		frontButton = (ImageView) findView(R.id.areamap_front);
		nextButton = (ImageView) findView(R.id.areamap_next);
		routeNameText = (TextView) findView(R.id.areamap_route_name);
		routeSpotText = (TextView) findView(R.id.areamap_route_spot);
		routeTimeText = (TextView) findView(R.id.areamap_route_time);
		routeDistanceText = (TextView) findView(R.id.areamap_route_distance);
		popLayout = (RelativeLayout) findView(R.id.areamap_pop);
		popPlayIcon = (ImageView) findView(R.id.areamap_pop_play);
		popDetailsIcon = (ImageView) findView(R.id.areamap_pop_details);
		popNameText = (TextView) findView(R.id.areamap_pop_name);
		progressBar = (LineProgressBar) findView(R.id.areamap_progressbar);
		mapContainer = (FrameLayout) findView(R.id.areamap_viewgroup);
		emptyView = (NormalEmptyView) findView(R.id.areamap_nonet);
		myPositionView = findView(R.id.areamap_myposition);

		headPortraitView = (RoundImageView) findView(R.id.mapfragment_head_portrait);
		// The avatar in the position marker is loaded from the stored head-picture key with a
		// 40x40 thumbnail suffix.
		String headPic = PrefsUtil.getString("headPicUrl", "");
		if (headPic != null) {
			String imageUrl = "http://cdn.example/" + headPic + "?imageView2/1/w/40/h/40";
			ImageLoader.getInstance().displayImage(imageUrl, headPortraitView);
		}

		// The two play icons and the guide text are published as static fields of MyApplication,
		// so code holding those fields works on this page's views.
		MyApplication.homeIcon = popPlayIcon;
		MyApplication.messageIcon = spotPlayButton;

		MyApplication.tipText = guideText;
	}

	/**
	 * Sets up ids, paths, sizes, empty lists and marker lists, then applies any starting mode; the
	 * map request itself waits for onWindowFocusChanged, when screen sizes are known.
	 */
	@SuppressLint("UseSparseArrays")
	@Override
	protected void initData() {
		AppManager.getAppManager().addAreaMapActivity(this);
		LogUtils.e("onCreate");
		// Note the extra key is "areaID" while other pages get "areaId"; a missing extra yields 0.
		areaId = getIntent().getLongExtra("areaID", 0);
		areaName = getIntent().getStringExtra("areaName");
		String type = getIntent().getStringExtra("type");

		topBarHeight = DisplayUtil.dip2px(AreaMapActivity.this, 45);
		downloader = new HttpUtils();

		// The map image and the cached JSON both live under the resource directory and are named
		// by areaId, so each area has its own cached map and data.
		mapFilePath = StorageUtil.getDirResource() + File.separator + "map" + File.separator + areaId + ".lvjpg";

		textColors = new int[] { getResources().getColor(R.color.light_grey), getResources().getColor(R.color.theme_select_color) };

		spotInfos = new ArrayList<AreaSpot>();
		wcFacilities = new ArrayList<FacilityInfo>();
		parkFacilities = new ArrayList<FacilityInfo>();
		shopFacilities = new ArrayList<FacilityInfo>();
		wifiFacilities = new ArrayList<FacilityInfo>();
		routeList = new ArrayList<RouteInfo>();
		displaySpots = new ArrayList<AreaSpot>();
		coordinateList = new ArrayList<CoordinatePoint>();
		selectedSpotIds = new ArrayList<Long>();
		// The black bitmap darkens the map in route mode; the transparent one replaces both
		// overlays to clear them.
		blackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_black);
		transparentBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.transparent);

		guideMarkers = new ArrayList<ImageView>();
		recommendMarkers = new ArrayList<ImageView>();
		wcMarkers = new ArrayList<ImageView>();
		wifiMarkers = new ArrayList<ImageView>();
		parkMarkers = new ArrayList<ImageView>();
		shopMarkers = new ArrayList<ImageView>();
		comfortMarkers = new ArrayList<ImageView>();

		comfortByIdMap = new HashMap<Long, ComfortInfo>();

		// All sizes are converted from dp to pixels here, once, and reused by every marker layout
		// and the bubble placement.
		guideMarkerWidth = DisplayUtil.dip2px(AreaMapActivity.this, 25);
		guideMarkerHeight = DisplayUtil.dip2px(AreaMapActivity.this, 30);
		facilityMarkerWidth = DisplayUtil.dip2px(AreaMapActivity.this, 20);
		facilityMarkerHeight = DisplayUtil.dip2px(AreaMapActivity.this, 20);

		bubbleWidth = DisplayUtil.dip2px(AreaMapActivity.this, 136);
		bubbleOffset = DisplayUtil.dip2px(AreaMapActivity.this, 44);
		bubbleHeight = DisplayUtil.dip2px(AreaMapActivity.this, 34);
		bubbleMargin = DisplayUtil.dip2px(AreaMapActivity.this, 10);

		offsetX = DisplayUtil.dip2px(AreaMapActivity.this, 27);
		offsetY = DisplayUtil.dip2px(AreaMapActivity.this, 33);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// The adapter holds displaySpots itself, so filtering always clears and refills that same
		// list rather than assigning a new one.
		spotAdapter = new SpotListAdapter(displaySpots, AreaMapActivity.this);
		spotListView.setAdapter(spotAdapter);

		dataFile = new File(StorageUtil.getDirResource() + File.separator + "data" + File.separator + areaId + ".json");
		// The guide button starts "on" only when auto guide is enabled and not muted,
		// which matches what the toggle writes.
		if (MyApplication.isAutoGuide && !MyApplication.isAutoGuideMuted) {
			guideText.setBackgroundResource(R.drawable.r_btn_guide_down);
			guideText.setTextColor(textColors[1]);
			guideOn = true;
		}
		else {
			guideText.setBackgroundResource(R.drawable.r_btn_guide_nor);
			guideText.setTextColor(textColors[0]);
			guideOn = false;
		}
		// A "type" extra starts the page in one facility mode; only the icon, color and mode are
		// set here, and the markers are created after the map is ready through msgRouteRedraw.
		if (type != null && type.equals("park")) {
			// 直接到停车场模式
			parkIcon.setImageResource(R.drawable.r_btn4_p_down);
			parkText.setTextColor(textColors[1]);
			currentMode = 4;
		}
		else if (type != null && type.equals("toilet")) {
			// 直接到厕所模式
			wcIcon.setImageResource(R.drawable.r_btn2_wc_down);
			wcText.setTextColor(textColors[1]);
			currentMode = 2;
		}
		else if (type != null && type.equals("wifi")) {
			// 直接到wifi模式
			wifiIcon.setImageResource(R.drawable.r_btn3_wifi_down);
			wifiText.setTextColor(textColors[1]);
			currentMode = 3;
		}
		else if (type != null && type.equals("business")) {
			// 直接到商店模式
			shopIcon.setImageResource(R.drawable.r_btn5_shop_down);
			shopText.setTextColor(textColors[1]);
			currentMode = 5;
		}

		if (areaName != null) {
			titleText.setText(areaName);
			spotNameText.setText(areaName);
		}
		// Registered so onEventMainThread receives position events; onStop unregisters and
		// onRestart registers again, keeping one registration while the page is visible.
		EventBus.getDefault().register(this);

		// The browse report fires when this area differs from the last one reported, so reopening
		// the same area does not report it twice.
		if (areaId != null && !areaId.equals(MyApplication.orderId)) {
			MyApplication.orderId = areaId;
			reportBrowseArea(areaId);
		}
	}

	/**
	 * Wires all clickable views to onClick, plus separate listeners for the drawer, list, search
	 * box and the retry view.
	 */
	@Override
	protected void initListener() {
		titleText.setOnClickListener(this);
		backButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		listButton.setOnClickListener(this);
		guideText.setOnClickListener(this);
		groupButton.setOnClickListener(this);
		myLocationText.setOnClickListener(this);
		routeLayout.setOnClickListener(this);
		wcLayout.setOnClickListener(this);
		wifiLayout.setOnClickListener(this);
		parkLayout.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
		comfortIcon.setOnClickListener(this);
		searchCancelButton.setOnClickListener(this);
		spotPlayButton.setOnClickListener(this);
		frontButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		popPlayIcon.setOnClickListener(this);
		popDetailsIcon.setOnClickListener(this);
		popNameText.setOnClickListener(this);
		// Opening the spot drawer hides the bubble; closing it hides the keyboard.
		routeDrawer.setOnDrawerOpenListener(new DrawerOpenListener(this));
		routeDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this));
		spotListView.setOnItemClickListener(new SpotItemClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));

		// Tapping the no-network view hides it and requests the area map again.
		emptyView.setOnClickRefreshListener(new CityHomeCallback(this));
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_areamap;
	}

	@Override
	protected void onStart() {
		LogUtils.e("onStart");
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtils.e("onNewIntent " + intent.getStringExtra("areaName"));
	}

	@Override
	protected void onRestart() {
		LogUtils.e("onRestart");
		// onStop unregistered: register again so position events reach the map after returning
		EventBus.getDefault().register(this);
		super.onRestart();
	}

	@Override
	protected void onStop() {
		LogUtils.e("onStop");
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void onPause() {
		LogUtils.e("onPause");
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtils.e("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtils.e("onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Download state is read again on every resume, so returning from the downloads page shows
	 * whether this area's package still exists.
	 */
	@Override
	protected void onResume() {
		LogUtils.e("onResume");
		if (DownloadDao.queryMyDownload(areaId + "") != null) {
			downloadButton.setImageResource(R.drawable.nav_icon_download_compelete);
			downloaded = true;
		}
		else {
			downloadButton.setImageResource(R.drawable.nav_icon_download_nor);
			downloaded = false;
		}
		super.onResume();
	}

	/**
	 * Removes the page from AppManager and hides the keyboard the search box may have opened.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().removeAreaMapActivity(this);
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
	}

	/**
	 * Back key: while downloading, the exit dialog is shown and false is returned, so the key does
	 * not close the page; otherwise the normal handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LogUtils.e("back");

			if (downloading) {
				showExitDialog();
			}
			else {
				LogUtils.e("backon");
				flag = super.onKeyDown(keyCode, event);
			}
		}
		else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;

	}

	/**
	 * The first listener handles "取消", which leaves the download running; the second handles "退出",
	 * which cancels it and closes the page.
	 */
	private void showExitDialog() {
		ConfirmDialog exitDLG = new ConfirmDialog(AreaMapActivity.this, "", "您有资源正在下载,有资源正在下载是否要退出？", "取消", "退出", new CityHomeCallbackAlt(
				this), new TravelItemClickListener(this));
		exitDLG.setCancelable(true);
		exitDLG.show();
	}

	/**
	 * The dialog shows the package size formatted by CacheUtil, or a generic phrase when the size
	 * is unknown; only "下载" starts the download.
	 */
	private void showWifiDownloadDialog(final String packageUrl) {
		String size = "一定大小";
		if (currentSpot != null && currentSpot.getPackageSize() != null) {
			size = CacheUtil.getAppSize(currentSpot.getPackageSize());
		}
		ConfirmDialog wifiDLG = new ConfirmDialog(AreaMapActivity.this, "建议WiFi状态下", "此音频有" + size + "，建议你在WiFi连接状态下下载", "取消", "下载",
				new RecommendItemClickListener(this), new BannerPageClickListener(this, packageUrl));
		wifiDLG.setCancelable(true);
		wifiDLG.show();
	}

	/**
	 * Runs its body once, at the first focus change, because only then are window and content-view
	 * positions measured.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (windowInitialized == false) {
			// The content view's top equals the height taken by the status bar, so the map's
			// usable height is the display height minus that and minus the title bar, e.g. 1920 -
			// 72 - 135 = 1713.
			int statusBarHeight = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
			DisplayMetrics outMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			screenWidth = outMetrics.widthPixels;
			screenHeight = outMetrics.heightPixels - statusBarHeight - topBarHeight;

			File destFile = new File(mapFilePath);
			// Checked before the request so the data callback knows whether to decode the cached
			// image or download it.
			if (destFile.exists()) {
				hasMapFile = true;
			}

			loadAreaMap(areaId);
			LogUtils.e("areaId:" + areaId);
			windowInitialized = !windowInitialized;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Fits the bitmap inside the usable screen area, hands it to DragImageView with the screen
	 * size and the two callbacks, then queues marker creation for the current mode.
	 */
	private void applyMapBitmap(Bitmap mapBitmap) {
		// 按屏幕比例缩放地图并设置到DragImageView

		int mapBitmapWidth = mapBitmap.getWidth();
		int mapBitmapHeight = mapBitmap.getHeight();
		float mapBitmapProportion = mapBitmapWidth * 1.0F / mapBitmapHeight;
		float containerProportion = screenWidth * 1.0F / screenHeight;

		FrameLayout.LayoutParams mapImageLayout = (FrameLayout.LayoutParams) mapView.getLayoutParams();
		float finalBitmapWidth;
		float finalBitmapHeight;
		// A map wider than the screen ratio is fitted to the screen width, e.g. a 2000x1000 map on
		// 1080x1713 gives 1080x540; otherwise it is fitted to the height. The view's own layout
		// size is set by matching the other screen edge.
		if (mapBitmapProportion > containerProportion) {
			finalBitmapWidth = screenWidth;
			finalBitmapHeight = (screenWidth * 1.0F / mapBitmap.getWidth()) * mapBitmap.getHeight();
			mapImageLayout.width = (int) ((screenHeight * 1.0F / mapBitmap.getHeight()) * mapBitmap.getWidth());
			mapImageLayout.height = screenHeight;
		}
		else {
			finalBitmapWidth = (screenHeight * 1.0F / mapBitmap.getHeight()) * mapBitmap.getWidth();
			finalBitmapHeight = screenHeight;
			mapImageLayout.height = (int) ((screenWidth * 1.0F / mapBitmap.getWidth()) * mapBitmap.getHeight());
			mapImageLayout.width = screenWidth;
		}
		mapImageLayout.gravity = Gravity.CENTER;

		mapView.setLayoutParams(mapImageLayout);
		mapView.setmActivity(AreaMapActivity.this);
		mapView.setScreen_W_H(screenWidth, screenHeight);
		mapView.setMyBitmap(mapBitmap, (int) finalBitmapWidth, (int) finalBitmapHeight);
		LogUtils.e("initDragImageView");
		// DragImageView reports a tap on the map, which hides the bubble, and each drag or zoom,
		// which re-lays out markers.
		mapView.setOnOutsideClick(new BannerLoadCallback(this));
		mapView.setOnRefreshViews(new DaySelectClickListener(this));
		// In guide mode only spot markers are added; a starting facility mode adds hidden spot
		// markers plus that facility layer and opens the button group to show the selected button.
		if (currentMode == 0) {
			uiHandler.sendEmptyMessage(msgMapReady);
		}
		else {
			uiHandler.sendEmptyMessage(msgRouteRedraw);
			// 非导游模式下展开底部按钮组

			if (rotateInAnim == null) {
				rotateInAnim = new RotateAnimation(0.0F, 45.0F, 1, 0.5F, 1, 0.5F);
				rotateInAnim.setDuration(200L);
				rotateInAnim.setFillAfter(true);
			}
			groupButton.startAnimation(rotateInAnim);
			groupExpanded = !groupExpanded;

			groupLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The comfort button has no text label, so only its icon is reset.
	 */
	private void resetCategoryIcons() {
		routeIcon.setImageResource(R.drawable.r_btn1_route_nor);
		wcIcon.setImageResource(R.drawable.r_btn2_wc_nor);
		wifiIcon.setImageResource(R.drawable.r_btn3_wifi_nor);
		parkIcon.setImageResource(R.drawable.r_btn4_p_nor);
		shopIcon.setImageResource(R.drawable.r_btn5_shop_nor);
		comfortIcon.setImageResource(R.drawable.r_btn6_comfort_nor);

		routeText.setTextColor(textColors[0]);
		wcText.setTextColor(textColors[0]);
		wifiText.setTextColor(textColors[0]);
		parkText.setTextColor(textColors[0]);
		shopText.setTextColor(textColors[0]);
	}

	/**
	 * Returns a new list of spots whose name contains the keywords, matched case-sensitively; an
	 * empty keyword matches every spot because any string contains "".
	 */
	private List<AreaSpot> filterSpotsByName(String keywords) {
		List<AreaSpot> resultList = new ArrayList<AreaSpot>();
		if (spotInfos != null && spotInfos.size() > 0) {
			for (AreaSpot spot : spotInfos) {
				// Spot names are read without a null check, so every spot is expected to carry a
				// name.
				if (spot.getSname().contains(keywords)) {
					resultList.add(spot);
				}
			}
		}
		return resultList;
	}

	/**
	 * Hides the bubble and the marker layer of the current mode; callers change currentMode after
	 * this call, never before.
	 */
	final void hideCategoryMarkers() {
		// 如果弹出框当前可见，先隐藏
		if (popLayout.getVisibility() == View.VISIBLE) {
			popLayout.setVisibility(View.GONE);
			popLayout.setAlpha(0.0F);
		}

		switch (currentMode) {
		case 0:
			if (guideMarkers != null && guideMarkers.size() > 0) {
				for (ImageView marker : guideMarkers) {
					marker.setVisibility(View.GONE);
					marker.setAlpha(0);
				}
			}
			break;
		case 1:
			// 底部半透明背景消失,推荐路线布局消失
			mapView.setBlackCover(transparentBitmap);
			mapView.setRouteMap(transparentBitmap);
			myLocationText.setVisibility(View.VISIBLE);
			routeDrawer.setVisibility(View.VISIBLE);
			routesLayout.setVisibility(View.GONE);
			if (recommendMarkers != null && recommendMarkers.size() > 0) {
				for (ImageView marker : recommendMarkers) {
					marker.setVisibility(View.GONE);
					marker.setAlpha(0);
				}
			}
			break;
		case 2:
			if (wcMarkers != null && wcMarkers.size() > 0) {
				for (ImageView marker : wcMarkers) {
					marker.setVisibility(View.GONE);
					marker.setAlpha(0);
				}
			}
			break;
		case 3:
			if (wifiMarkers != null && wifiMarkers.size() > 0) {
				for (ImageView marker : wifiMarkers) {
					marker.setVisibility(View.GONE);
					marker.setAlpha(0);
				}
			}
			break;
		case 4:
			if (parkMarkers != null && parkMarkers.size() > 0) {
				for (ImageView marker : parkMarkers) {
					marker.setVisibility(View.GONE);
					marker.setAlpha(0);
				}
			}
			break;
		case 5:
			if (shopMarkers != null && shopMarkers.size() > 0) {
				for (ImageView marker : shopMarkers) {
					marker.setVisibility(View.GONE);
					marker.setAlpha(0);
				}
			}
			break;
		case 6:
			if (comfortMarkers != null && comfortMarkers.size() > 0) {
				for (ImageView marker : comfortMarkers) {
					marker.setVisibility(View.GONE);
					marker.setAlpha(0);
				}
			}
			break;
		}
	}

	/**
	 * 添加景点marker
	 * 
	 * @param spotLists
	 */
	private void addSpotMarkers(List<AreaSpot> spotLists) {
		// Adds a guide marker for each spot with both coordinates and queues one layout for all of
		// them; calling it again appends new views to guideMarkers rather than reusing old ones.
		LogUtils.e("spotLists.size():" + spotLists.size());
		for (AreaSpot areaSpot : spotLists) {
			if (areaSpot.getMapX() != null && areaSpot.getMapY() != null) {
				FrameLayout.LayoutParams markerParam = new FrameLayout.LayoutParams(guideMarkerWidth, guideMarkerHeight);
				ImageView marker = new ImageView(this);
				marker.setImageResource(R.drawable.selector_btn_guide);
				marker.setLayoutParams(markerParam);
				// Tapping a guide marker stores its tagged spot as the current spot and shows the
				// bubble.
				marker.setOnClickListener(new TourTimeImageClickListener(this));
				mapContainer.addView(marker);
				marker.setTag(areaSpot);
				guideMarkers.add(marker);
				LogUtils.e("areaSpot.getId():" + areaSpot.getId());
			}
		}
		uiHandler.sendEmptyMessage(msgRefreshGuide);
	}

	/**
	 * Builds comfort markers on first use and only re-icons them later; the level icon depends on
	 * the comfort degree.
	 */
	private void updateComfortMarkers(List<AreaSpot> spotInfoList, Map<Long, ComfortInfo> comfortMap) {
		// Once comfort markers exist, they are only re-iconed and shown, never recreated. A
		// marker whose spot has no entry in the map is hidden.
		if (comfortMarkers != null && comfortMarkers.size() > 0) {
			for (ImageView comfortMarker : comfortMarkers) {
				AreaSpot spot = (AreaSpot) comfortMarker.getTag();
				ComfortInfo info = comfortMap.get(spot.getId());
				if (info == null) {
					comfortMarker.setVisibility(View.GONE);
					continue;
				}
				// A missing degree is treated as 0, which gives the good icon.
				Double degree = info.getDegree();
				if (degree == null) {
					degree = 0D;
				}
				// Above 100 is bad, 70 to 100 ordinary, below 70 good; e.g. 100 gives ordinary,
				// 100.5 bad and 69.9 good.
				if (degree > 100) {
					comfortMarker.setImageResource(R.drawable.map_icon_comfort_bad);
				}
				else if (degree >= 70) {
					comfortMarker.setImageResource(R.drawable.map_icon_comfort_ordinary);
				}
				else {
					comfortMarker.setImageResource(R.drawable.map_icon_comfort_good);
				}
				comfortMarker.setVisibility(View.VISIBLE);
			}
		}
		else {
			for (AreaSpot areaSpot : spotInfoList) {
				if (areaSpot.getMapX() != null && areaSpot.getMapY() != null) {
					ComfortInfo info = comfortMap.get(areaSpot.getId());
					if (info != null) {
						Double degree = info.getDegree();
						if (degree == null) {
							degree = 0D;
						}

						FrameLayout.LayoutParams markerParam = new FrameLayout.LayoutParams(facilityMarkerWidth, facilityMarkerHeight);
						ImageView marker = new ImageView(this);
						if (degree > 100) {
							marker.setImageResource(R.drawable.map_icon_comfort_bad);
						}
						else if (degree >= 70) {
							marker.setImageResource(R.drawable.map_icon_comfort_ordinary);
						}
						else {
							marker.setImageResource(R.drawable.map_icon_comfort_good);
						}
						marker.setLayoutParams(markerParam);
						// New markers start at alpha 0 and become opaque only when layoutMarkers
						// has placed them, so they do not appear at the container's corner first.
						marker.setAlpha(0);
						mapContainer.addView(marker);
						marker.setTag(areaSpot);
						comfortMarkers.add(marker);
					}
				}
			}
		}
		// One layout covers both paths, placing new markers and re-placing re-iconed ones.
		uiHandler.sendEmptyMessage(msgRefreshComfort);
	}

	/**
	 * 显示推荐路线的点
	 * 
	 * @param spots
	 */
	private void showRecommendMarkers(List<AreaSpot> spots) {
		// Existing route markers are only made visible and re-laid out; layoutMarkers then hides
		// those not on the selected route.
		if (recommendMarkers != null && recommendMarkers.size() > 0) {
			for (ImageView marker : recommendMarkers) {
				marker.setVisibility(View.VISIBLE);
			}
			uiHandler.sendEmptyMessage(msgRefreshRecommend);
		}
		else {
			for (AreaSpot areaSpot : spots) {
				if (areaSpot.getMapX() != null && areaSpot.getMapY() != null) {
					// Spots without the recommendation flag get no route marker; the flag chooses
					// the must-visit icon or the normal one.
					Boolean isRecommend = areaSpot.getIsRecommended();
					if (isRecommend != null) {
						FrameLayout.LayoutParams markerParam = new FrameLayout.LayoutParams(guideMarkerWidth, guideMarkerHeight);
						ImageView marker = new ImageView(this);
						marker.setLayoutParams(markerParam);
						if (isRecommend) {
							marker.setImageResource(R.drawable.icon_mustvisit);
						}
						else {
							marker.setImageResource(R.drawable.icon_normal);
						}
						// Route markers open the same bubble as guide markers.
						marker.setOnClickListener(new TourTimeAvatarClickListener(this));
						marker.setAlpha(0);
						mapContainer.addView(marker);
						marker.setTag(areaSpot);
						recommendMarkers.add(marker);
						// Queued once per added marker, so several layouts run; each one places
						// every route marker.
						uiHandler.sendEmptyMessage(msgRefreshRecommend);
					}
				}
			}
		}
	}

	/**
	 * EventBus calls this on the main thread for every position change; it acts only for events
	 * from this area and once the reference points are loaded.
	 */
	public void onEventMainThread(ChangeMyPositionEvent event) {
		Long locationAreaId = event.getAreaId();
		LogUtils.e("SHOWMYPOS:" + locationAreaId);
		// Both ids are unboxed, so the subtraction compares them numerically.
		if (areaId != null && locationAreaId != null && areaId - locationAreaId == 0) {
			if (coordinateList.size() > 0) {
				// A null result means no map position could be computed and the marker is left as
				// it was.
				CoordinatePoint pos = GuideUtil.showMyPosLocation(event.getLatitude(), event.getLongitude(), coordinateList, 50);
				if (pos != null) {
					if (myPositionView.getVisibility() == View.GONE) {// 如果marker消失或者未显示
						myPositionView.setVisibility(View.VISIBLE);
					}
					LogUtils.e("coordinateList!=null:" + locationAreaId);
					// The position is stored first because msgMyPosition reads currentPosition
					// when it is handled, not when it is sent.
					currentPosition = pos;
					uiHandler.sendEmptyMessage(msgMyPosition);
				}
			}
		}
	}

	/**
	 * 显示wc图片
	 * 
	 * @param toilets
	 */
	private void showWcMarkers(List<FacilityInfo> toilets) {
		// Creates one toilet marker for each toilet with both coordinates, each starting at alpha
		// 0 until the layout queued at the end places it.
		for (FacilityInfo toilet : toilets) {
			if (toilet.getMapX() != null && toilet.getMapY() != null) {
				FrameLayout.LayoutParams markerParam = new FrameLayout.LayoutParams(facilityMarkerWidth, facilityMarkerHeight);
				ImageView marker = new ImageView(this);
				marker.setImageResource(R.drawable.map_icon_wc);
				marker.setLayoutParams(markerParam);
				marker.setAlpha(0);
				mapContainer.addView(marker);
				marker.setTag(toilet);
				wcMarkers.add(marker);
			}
		}
		uiHandler.sendEmptyMessage(msgRefreshWc);
	}

	/**
	 * 显示wifi标记
	 */
	final void showWifiMarkers(List<FacilityInfo> wifis) {
		// Same as showWcMarkers, with the wifi icon and the wifi list.
		for (FacilityInfo wifi : wifis) {
			if (wifi.getMapX() != null && wifi.getMapY() != null) {
				FrameLayout.LayoutParams markerParam = new FrameLayout.LayoutParams(facilityMarkerWidth, facilityMarkerHeight);
				ImageView marker = new ImageView(this);
				marker.setImageResource(R.drawable.map_icon_wifi);
				marker.setLayoutParams(markerParam);
				marker.setAlpha(0);
				mapContainer.addView(marker);
				marker.setTag(wifi);
				wifiMarkers.add(marker);
			}
		}
		uiHandler.sendEmptyMessage(msgRefreshWifi);
	}

	/**
	 * 显示停车场标记
	 */
	final void showParkMarkers(List<FacilityInfo> parks) {
		// Same as showWcMarkers, with the parking icon and the parking list.
		for (FacilityInfo park : parks) {
			if (park.getMapX() != null && park.getMapY() != null) {
				FrameLayout.LayoutParams markerParam = new FrameLayout.LayoutParams(facilityMarkerWidth, facilityMarkerHeight);
				ImageView marker = new ImageView(this);
				marker.setImageResource(R.drawable.map_icon_p);
				marker.setLayoutParams(markerParam);
				marker.setAlpha(0);
				mapContainer.addView(marker);
				marker.setTag(park);
				parkMarkers.add(marker);
			}
		}
		uiHandler.sendEmptyMessage(msgRefreshPark);
	}

	/**
	 * 显示商店标记
	 */
	final void showShopMarkers(List<FacilityInfo> shops) {
		// Same as showWcMarkers, except that each shop's icon follows its business type.
		for (FacilityInfo shop : shops) {
			if (shop.getMapX() != null && shop.getMapY() != null) {
				Short shopType = shop.getBusinessType();
				FrameLayout.LayoutParams markerParam = new FrameLayout.LayoutParams(facilityMarkerWidth, facilityMarkerHeight);
				ImageView marker = new ImageView(this);
				// The Short type is unboxed: 1 restaurant, 2 market, 3 hotel, 4 entertainment, any
				// other value the generic shop icon.
				switch (shopType) {
				case 1: // 餐厅
					marker.setImageResource(R.drawable.map_icon_restaurant);
					break;
				case 2: // 超市
					marker.setImageResource(R.drawable.map_icon_market);
					break;
				case 3: // 酒店
					marker.setImageResource(R.drawable.map_icon_hotel);
					break;
				case 4: // 娱乐
					marker.setImageResource(R.drawable.map_icon_amuse);
					break;
				default:
					marker.setImageResource(R.drawable.map_icon_shop);
					break;
				}

				marker.setLayoutParams(markerParam);
				marker.setAlpha(0);
				mapContainer.addView(marker);
				marker.setTag(shop);
				shopMarkers.add(marker);
			}
		}
		uiHandler.sendEmptyMessage(msgRefreshShop);
	}

	/**
	 * 按地图坐标计算marker在当前地图显示区域内的位置
	 * 
	 * @param mapViewRect
	 *            地图显示区域
	 * @param obj
	 *            景点、设施或坐标点
	 * @return
	 */
	private int[] computeMarkerPosition(int[] mapViewRect, Object obj) {
		// Returns the point's offset from the map view's left and top edges; callers add
		// mapViewRect[0] and [1] to get container coordinates.
		int coordX = 0;
		int coordY = 0;
		if (obj instanceof AreaSpot) {
			coordX = ((AreaSpot) obj).getMapX();
			coordY = ((AreaSpot) obj).getMapY();
		}
		else if (obj instanceof FacilityInfo) {
			coordX = ((FacilityInfo) obj).getMapX();
			coordY = ((FacilityInfo) obj).getMapY();
		}
		else if (obj instanceof CoordinatePoint) {
			coordX = ((CoordinatePoint) obj).getMapX();
			coordY = ((CoordinatePoint) obj).getMapY();
		}
		else {
			// Any other tag type maps to the map's top-left corner.
			return new int[] { 0, 0 };
		}

		// Map coordinates are scaled by the map's unit size onto the view's current size, e.g. x
		// 250 of 1000 units on a view 2000 pixels wide gives 500.
		float percentX = coordX * 1.0F / mapWidthUnits;
		float percentY = coordY * 1.0F / mapHeightUnits;

		// Using the view's current bounds keeps markers aligned after zooming, since only this
		// width and height change.
		int unitWidth = mapViewRect[2] - mapViewRect[0];
		int unitHeight = mapViewRect[3] - mapViewRect[1];
		int spotX = (int) (unitWidth * percentX);
		int spotY = (int) (unitHeight * percentY);

		return new int[] { spotX, spotY };
	}

	/**
	 * 布局各种结点，按照指定坐标点
	 * 
	 * @param mapViewRect
	 * @param type
	 *            景点，wc,wifi,停车场,路线点
	 */
	private void layoutMarkers(int[] mapViewRect, MapLayerType type) {

		// Places each marker of one layer so its bottom center sits on its point, then makes it
		// opaque.
		switch (type) {
		case GUIDE:
			for (ImageView guideMarker : guideMarkers) {
				AreaSpot currentMarkerSpot = (AreaSpot) guideMarker.getTag();
				int[] spotPos = computeMarkerPosition(mapViewRect, currentMarkerSpot);
				LogUtils.e("guidepos:" + spotPos[0] + " guidepos[1]" + spotPos[1]);
				// E.g. a 50x60 pixel marker at point (300, 400) is laid out at left 275, top 340,
				// right 325, bottom 400.
				guideMarker.layout(mapViewRect[0] + spotPos[0] - guideMarkerWidth / 2, mapViewRect[1] + spotPos[1] - guideMarkerHeight,
						mapViewRect[0] + guideMarkerWidth / 2 + spotPos[0], mapViewRect[1] + spotPos[1]);
				// The int overload of ImageView.setAlpha takes 0 to 255, so 255 is fully opaque;
				// markers created at 0 stay hidden until this point.
				guideMarker.setAlpha(255);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) guideMarker.getLayoutParams();

				// The margins go into the view's own layout params, so a later layout of the
				// container keeps the marker here instead of moving it back to its default place.
				params.leftMargin = mapViewRect[0] + spotPos[0] - guideMarkerWidth / 2;
				params.topMargin = mapViewRect[1] + spotPos[1] - guideMarkerHeight;

			}
			break;
		case COMFORTABLE:
			for (ImageView comfortMarker : comfortMarkers) {
				AreaSpot currentMarkerSpot = (AreaSpot) comfortMarker.getTag();
				int[] spotPos = computeMarkerPosition(mapViewRect, currentMarkerSpot);
				comfortMarker.layout(mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2, mapViewRect[1] + spotPos[1] - facilityMarkerHeight,
						mapViewRect[0] + facilityMarkerWidth / 2 + spotPos[0], mapViewRect[1] + spotPos[1]);
				comfortMarker.setAlpha(255);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) comfortMarker.getLayoutParams();
				params.leftMargin = mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2;
				params.topMargin = mapViewRect[1] + spotPos[1] - facilityMarkerHeight;

			}
			break;
		case ROUTE:
			for (ImageView routeMarker : recommendMarkers) {
				AreaSpot currentMarkerSpot = (AreaSpot) routeMarker.getTag();
				// Route markers exist for all recommended spots; only those whose ids are in the
				// selected route are visible.
				if (selectedSpotIds != null && selectedSpotIds.size() > 0 && selectedSpotIds.contains(currentMarkerSpot.getId())) {
					routeMarker.setVisibility(View.VISIBLE);
				}
				else {
					routeMarker.setVisibility(View.INVISIBLE);
				}
				int[] spotPos = computeMarkerPosition(mapViewRect, currentMarkerSpot);
				routeMarker.layout(mapViewRect[0] + spotPos[0] - guideMarkerWidth / 2, mapViewRect[1] + spotPos[1] - guideMarkerHeight,
						mapViewRect[0] + guideMarkerWidth / 2 + spotPos[0], mapViewRect[1] + spotPos[1]);
				routeMarker.setAlpha(255);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) routeMarker.getLayoutParams();
				params.leftMargin = mapViewRect[0] + spotPos[0] - guideMarkerWidth / 2;
				params.topMargin = mapViewRect[1] + spotPos[1] - guideMarkerHeight;
			}
			break;
		case TOILTE:
			for (ImageView wcMarker : wcMarkers) {
				FacilityInfo currentMarkerToilet = (FacilityInfo) wcMarker.getTag();
				int[] spotPos = computeMarkerPosition(mapViewRect, currentMarkerToilet);
				wcMarker.layout(mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2, mapViewRect[1] + spotPos[1] - facilityMarkerHeight,
						mapViewRect[0] + facilityMarkerWidth / 2 + spotPos[0], mapViewRect[1] + spotPos[1]);
				wcMarker.setAlpha(255);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wcMarker.getLayoutParams();
				params.leftMargin = mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2;
				params.topMargin = mapViewRect[1] + spotPos[1] - facilityMarkerHeight;
			}
			break;
		case WIFI:
			for (ImageView wifiMarker : wifiMarkers) {
				FacilityInfo currentMarkerWifi = (FacilityInfo) wifiMarker.getTag();
				int[] spotPos = computeMarkerPosition(mapViewRect, currentMarkerWifi);
				wifiMarker.layout(mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2, mapViewRect[1] + spotPos[1] - facilityMarkerHeight,
						mapViewRect[0] + facilityMarkerWidth / 2 + spotPos[0], mapViewRect[1] + spotPos[1]);
				wifiMarker.setAlpha(255);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wifiMarker.getLayoutParams();
				params.leftMargin = mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2;
				params.topMargin = mapViewRect[1] + spotPos[1] - facilityMarkerHeight;
			}
			break;
		case PARK:
			for (ImageView parkMarker : parkMarkers) {
				FacilityInfo currentMarkerPark = (FacilityInfo) parkMarker.getTag();
				int[] spotPos = computeMarkerPosition(mapViewRect, currentMarkerPark);
				parkMarker.layout(mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2, mapViewRect[1] + spotPos[1] - facilityMarkerHeight,
						mapViewRect[0] + facilityMarkerWidth / 2 + spotPos[0], mapViewRect[1] + spotPos[1]);
				parkMarker.setAlpha(255);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parkMarker.getLayoutParams();
				params.leftMargin = mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2;
				params.topMargin = mapViewRect[1] + spotPos[1] - facilityMarkerHeight;
			}
			break;
		case BUSINESS:
			for (ImageView shopMarker : shopMarkers) {
				FacilityInfo currentMarkerShop = (FacilityInfo) shopMarker.getTag();
				int[] spotPos = computeMarkerPosition(mapViewRect, currentMarkerShop);
				shopMarker.layout(mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2, mapViewRect[1] + spotPos[1] - facilityMarkerHeight,
						mapViewRect[0] + facilityMarkerWidth / 2 + spotPos[0], mapViewRect[1] + spotPos[1]);
				shopMarker.setAlpha(255);
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shopMarker.getLayoutParams();
				params.leftMargin = mapViewRect[0] + spotPos[0] - facilityMarkerWidth / 2;
				params.topMargin = mapViewRect[1] + spotPos[1] - facilityMarkerHeight;
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shows a cancelable loading dialog and keeps the request handle so cancelling the dialog can
	 * stop the request.
	 */
	private void loadAreaMap(Long areaId) {
		LoadingDialog.show(AreaMapActivity.this, true, false, new TourTimeAreaClickListener(this));
		areaMapRequest = AreaApi.getAreaMap(areaId, new AreaMapCallback(this));
	}

	/**
	 * Reads the whole file as UTF-8 in one read sized by available(); any error is logged and an
	 * empty string is returned, which the data fallback treats as no cache.
	 */
	public String readFileFromSdcard(File targetFile) {
		String result = "";
		try {
			FileInputStream fin = new FileInputStream(targetFile);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * The comfort response is handled by SpotDataIndexCallback, which fills comfortByIdMap.
	 */
	private void loadComfortMarkers(Long areaId) {
		AreaApi.querySpotDataIndex(areaId, new SpotDataIndexCallback(this));
	}

	/**
	 * Downloads the package zip into the download directory; AudioDownloadCallback later unzips it
	 * and removes the zip.
	 */
	private void downloadSpotAudio(String audioUrl, String fileName) {
		String zipPath = StorageUtil.getDirDownload() + fileName;
		// The file name must contain a dot, since the part before the last dot becomes the folder
		// name, e.g. "area12.zip" extracts to download dir/area12/.
		String destPath = StorageUtil.getDirDownload() + fileName.substring(0, fileName.lastIndexOf("."));
		destPath = destPath + File.separator;
		String targetMp3Path = StorageUtil.getDirResource() + "mp3" + File.separator;
		// 下载音频落地文件
		audioDownloadRequest = downloader.download(audioUrl, zipPath, true, new AudioDownloadCallback(this, destPath, targetMp3Path, zipPath));
	}

	private void downloadSpotList(String audioUrl, String fileName) {
		// Fetches "<areaId>.list" into a "list" folder under the given path; the result is only
		// logged.
		String remotePath = "http://cdn.example/" + areaId + ".list";
		String targetPath = audioUrl + "list" + File.separator + areaId + ".list";

		String extractDir = StorageUtil.getDirResource() + "mp3" + File.separator;
		String mp3Dir = StorageUtil.getDirDownload() + fileName.substring(0, fileName.lastIndexOf("."));
		String localZipPath = StorageUtil.getDirDownload() + fileName;
		downloader.download(remotePath, targetPath, true, new SpotListDownloadCallback(this));
	}

	/**
	 * The report result is only logged.
	 */
	private void reportBrowseArea(Long areaId) {
		AreaApi.reportBrowseArea(areaId, new BrowseReportCallback(this));
	}

	/**
	 * 界面消息：布局各类标记、弹出或隐藏景点气泡、显示我的位置、地图就绪后添加标记
	 */
	static class AreaMapHandler extends Handler {

		private final AreaMapActivity activity;

		/**
		 * Holds the activity directly, so every message reads and writes that activity's fields on
		 * the main thread.
		 */
		AreaMapHandler(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * Each message is matched against the activity's codes; map bounds are read once per
		 * message and shared by every branch.
		 */
		@Override
		public void handleMessage(Message msg) {
			AreaMapActivity a = activity;
			// 地图当前的显示区域 {left, top, right, bottom}
			int[] rect = { a.mapView.getLeft(), a.mapView.getTop(), a.mapView.getRight(), a.mapView.getBottom() };
			int what = msg.what;
			// Map-ready adds the guide markers, whose own layout message is queued by
			// addSpotMarkers.
			if (what == a.msgMapReady) {
				a.addSpotMarkers(a.spotInfos);
			}
			else if (what == a.msgRouteRedraw) {
				// 由type直接进入某类设施：景点标记先加好但隐藏，退出该模式时再显示
				a.addSpotMarkers(a.spotInfos);
				for (ImageView marker : a.guideMarkers) {
					marker.setVisibility(View.GONE);
				}
				switch (a.currentMode) {
				case 2:
					a.showWcMarkers(a.wcFacilities);
					break;
				case 3:
					a.showWifiMarkers(a.wifiFacilities);
					break;
				case 4:
					a.showParkMarkers(a.parkFacilities);
					break;
				case 5:
					a.showShopMarkers(a.shopFacilities);
					break;
				default:
					break;
				}
			}
			else if (what == a.msgRefreshGuide) {
				a.layoutMarkers(rect, MapLayerType.GUIDE);
			}
			else if (what == a.msgRefreshRecommend) {
				a.layoutMarkers(rect, MapLayerType.ROUTE);
			}
			else if (what == a.msgRefreshWc) {
				a.layoutMarkers(rect, MapLayerType.TOILTE);
			}
			else if (what == a.msgRefreshWifi) {
				a.layoutMarkers(rect, MapLayerType.WIFI);
			}
			else if (what == a.msgRefreshPark) {
				a.layoutMarkers(rect, MapLayerType.PARK);
			}
			else if (what == a.msgRefreshShop) {
				a.layoutMarkers(rect, MapLayerType.BUSINESS);
			}
			else if (what == a.msgRefreshComfort) {
				a.layoutMarkers(rect, MapLayerType.COMFORTABLE);
			}
			else if (what == a.msgShowPop) {
				showPop(a, rect);
			}
			else if (what == a.msgHidePop) {
				a.popLayout.setVisibility(View.GONE);
				a.popLayout.setAlpha(0.0F);
			}
			else if (what == a.msgMyPosition) {
				if (a.currentPosition != null) {
					int[] pos = a.computeMarkerPosition(rect, a.currentPosition);
					// 以位置点为中心
					place(a.myPositionView, rect[0] + pos[0] - a.offsetX, rect[1] + pos[1] - a.offsetY, a.offsetX * 2, a.offsetY * 2);
				}
			}
		}

		/**
		 * 在当前选中景点的标记上方显示气泡（左右不超出屏幕）
		 */
		private void showPop(AreaMapActivity a, int[] rect) {
			// Positions and fills the bubble for currentSpotInfo; a spot without both coordinates
			// gets no bubble.
			AreaSpot spot = a.currentSpotInfo;
			if (spot == null || spot.getMapX() == null || spot.getMapY() == null) {
				return;
			}
			int[] pos = a.computeMarkerPosition(rect, spot);
			int left = rect[0] + pos[0] - a.bubbleWidth / 2;
			// The left edge is clamped between the two margins, e.g. screen 1080, bubble 272 and
			// margin 20 allow 20 to 788, so a spot at x 50 gives 50 - 136 = -86, raised to 20.
			left = Math.max(a.bubbleMargin, Math.min(left, a.screenWidth - a.bubbleWidth - a.bubbleMargin));
			// The bubble sits bubbleOffset above the spot point, which puts it above the marker
			// drawn upward from the point.
			int top = rect[1] + pos[1] - a.bubbleOffset - a.bubbleHeight;
			a.popNameText.setText(spot.getSname());
			// 气泡换了景点时，播放按钮回到“播放”
			if (spot.getId() == null || !spot.getId().equals(a.popPlayIcon.getTag())) {
				a.routeAudioPlaying = false;
			}
			// The play icon shows pause only when the bubble's spot is the one last started from
			// this icon and playback was not toggled off.
			a.popPlayIcon.setImageResource(a.routeAudioPlaying ? R.drawable.mask_pause_down : R.drawable.mask_play_down);
			a.popLayout.setVisibility(View.VISIBLE);
			a.popLayout.setAlpha(1.0F);
			// Brought to the front so markers added later do not cover the bubble.
			a.popLayout.bringToFront();
			place(a.popLayout, left, top, a.bubbleWidth, a.bubbleHeight);
		}

		/**
		 * 把view放到容器中的(left, top)，同时写进布局参数，之后的布局过程保持这个位置
		 */
		private void place(View view, int left, int top, int width, int height) {
			// Shared by the bubble and the position marker; the gravity makes the margins measure
			// from the top-left corner.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.leftMargin = left;
			params.topMargin = top;
			view.setLayoutParams(params);
			// Laying out at once moves the view now, without waiting for the layout pass the new
			// params request.
			view.layout(left, top, left + width, top + height);
		}
	}

	/**
	 * 景区地图数据：成功时存到本地（没有网络时读出来用），填充景点、设施、路线和坐标点，
	 * 再显示地图图片（本地有就直接用，否则下载到本地）；都失败时显示无网络页面
	 */
	static class AreaMapCallback implements RequestListener<String> {

		private final AreaMapActivity activity;

		AreaMapCallback(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * A response counts as valid only with code 200 and a data string; anything else falls
		 * back to the cached file.
		 */
		@Override
		public void onSuccess(String data) {
			RootBean root = JSON.parseObject(data, RootBean.class);
			if (root != null && root.getCode() != null && root.getCode() == 200 && root.getData() != null) {
				try {
					// The payload is cached before it is parsed; a failed write is only logged and
					// the data is still shown.
					activity.dataFile.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(activity.dataFile);
					out.write(root.getData().getBytes("UTF-8"));
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				fill(root.getData());
			}
			else {
				failed();
			}
		}

		@Override
		public void onError(String msg) {
			LogUtils.e("getAreaMap:" + msg);
			failed();
		}

		/**
		 * Falls back to the cached JSON when it exists and is not empty; otherwise the loading
		 * dialog closes and the no-network view appears.
		 */
		private void failed() {
			if (activity.dataFile.exists()) {
				String json = activity.readFileFromSdcard(activity.dataFile);
				if (json.length() > 0) {
					fill(json);
					return;
				}
			}
			LoadingDialog.dismiss();
			activity.emptyView.setVisibility(View.VISIBLE);
		}

		/**
		 * Copies the payload into the activity's lists, then shows the map from the cached image
		 * or downloads it.
		 */
		private void fill(String json) {
			AreaMapActivity a = activity;
			AreaMap map = JSON.parseObject(json, AreaMap.class);
			a.currentSpot = map;
			// Missing map dimensions become 0; these are the divisors computeMarkerPosition uses.
			a.mapWidthUnits = map.getMapWidth() == null ? 0 : map.getMapWidth();
			a.mapHeightUnits = map.getMapHeight() == null ? 0 : map.getMapHeight();
			a.spotInfos.clear();
			a.displaySpots.clear();
			if (map.getSpotList() != null) {
				a.spotInfos.addAll(map.getSpotList());
				a.displaySpots.addAll(map.getSpotList());
			}
			// displaySpots is refilled in place, so this refreshes the spot list without replacing
			// the adapter's list.
			a.spotAdapter.notifyDataSetChanged();
			fillList(a.wcFacilities, map.getToiletList());
			fillList(a.parkFacilities, map.getParkList());
			fillList(a.wifiFacilities, map.getWifiList());
			fillList(a.shopFacilities, map.getShopList());
			fillList(a.routeList, map.getRouteList());
			fillList(a.coordinateList, map.getCoordinateList());
			// 调用方没有给景区名称时用地图数据里的名称
			if ((a.areaName == null || a.areaName.isEmpty()) && map.getSname() != null) {
				a.areaName = map.getSname();
				a.titleText.setText(a.areaName);
				a.spotNameText.setText(a.areaName);
			}
			// The cached image is used only if it decodes; otherwise the image is downloaded, and
			// without a map URL the dialog just closes and no map is shown.
			Bitmap mapBitmap = a.hasMapFile ? BitmapFactory.decodeFile(a.mapFilePath) : null;
			if (mapBitmap != null) {
				LoadingDialog.dismiss();
				a.applyMapBitmap(mapBitmap);
			}
			else if (map.getMapUrl() != null) {
				a.progressBar.setVisibility(View.VISIBLE);
				// The loading dialog stays open while the image downloads; MapImageCallback
				// dismisses it.
				a.downloader.download(map.getMapUrl(), a.mapFilePath, new MapImageCallback(a));
			}
			else {
				LoadingDialog.dismiss();
			}
		}

		/**
		 * Replaces the target's contents in place so references held elsewhere see the new items;
		 * a null source leaves the target empty.
		 */
		private static <T> void fillList(List<T> target, List<? extends T> source) {
			target.clear();
			if (source != null) {
				target.addAll(source);
			}
		}
	}

	/**
	 * 地图图片下载到本地缓存（mapFilePath），进度显示在进度条上，完成后显示地图
	 */
	static class MapImageCallback extends RequestCallBack<File> {

		private final AreaMapActivity activity;

		MapImageCallback(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * Progress is shown only when the total length is known; both values are cast to int for
		 * the progress bar.
		 */
		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (total > 0) {
				activity.progressBar.setMax((int) total);
				activity.progressBar.setProgress((int) current);
			}
		}

		/**
		 * An image that fails to decode is deleted, so the next load downloads it again instead of
		 * reusing a broken file.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			activity.progressBar.setVisibility(View.GONE);
			LoadingDialog.dismiss();
			Bitmap mapBitmap = BitmapFactory.decodeFile(activity.mapFilePath);
			if (mapBitmap != null) {
				activity.hasMapFile = true;
				activity.applyMapBitmap(mapBitmap);
			}
			else {
				new File(activity.mapFilePath).delete();
				activity.emptyView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * A partial file is deleted so it is not taken for a cached map later.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			new File(activity.mapFilePath).delete();
			activity.progressBar.setVisibility(View.GONE);
			LoadingDialog.dismiss();
			activity.emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载对话框被取消：停止请求，显示无网络页面（点击重试）
	 */
	static class TourTimeAreaClickListener implements LoadingDialog.DialogCancelListener {

		private final AreaMapActivity activity;

		TourTimeAreaClickListener(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * Cancelling the loading dialog stops the request and shows the retry view, from which the
		 * map can be requested again.
		 */
		@Override
		public void cancelDialog() {
			if (activity.areaMapRequest != null) {
				activity.areaMapRequest.cancel();
			}
			activity.emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 无网络页面的点击刷新：重新取景区地图
	 */
	static class CityHomeCallback implements View.OnClickListener {

		private final AreaMapActivity activity;

		CityHomeCallback(AreaMapActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.emptyView.setVisibility(View.GONE);
			activity.loadAreaMap(activity.areaId);
		}
	}

	/**
	 * 退出对话框的“取消”：继续下载
	 */
	static class CityHomeCallbackAlt implements OnDialogClickListener {

		CityHomeCallbackAlt(AreaMapActivity activity) {
		}

		/**
		 * Does nothing, so the download keeps running and the page stays open.
		 */
		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * 退出对话框的“退出”：停止下载并关闭页面
	 */
	static class TravelItemClickListener implements OnDialogClickListener {

		private final AreaMapActivity activity;

		TravelItemClickListener(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * The download is cancelled before the flag is cleared and the page finishes.
		 */
		@Override
		public void onClick(View v) {
			if (activity.audioDownloadRequest != null) {
				activity.audioDownloadRequest.cancel();
			}
			activity.downloading = false;
			activity.finish();
		}
	}

	/**
	 * 下载提示对话框的“取消”
	 */
	static class RecommendItemClickListener implements OnDialogClickListener {

		RecommendItemClickListener(AreaMapActivity activity) {
		}

		/**
		 * Does nothing, so no download is started.
		 */
		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * 下载提示对话框的“下载”：下载景区音频包
	 */
	static class BannerPageClickListener implements OnDialogClickListener {

		private final AreaMapActivity activity;
		private final String packageUrl;

		BannerPageClickListener(AreaMapActivity activity, String packageUrl) {
			this.activity = activity;
			this.packageUrl = packageUrl;
		}

		/**
		 * The flag is set at once, before the request reports its start, so the back button
		 * already asks for confirmation.
		 */
		@Override
		public void onClick(View v) {
			activity.downloading = true;
			// The file name is the part after the last slash, e.g. "pkg/area12.zip" gives
			// "area12.zip".
			activity.downloadSpotAudio(packageUrl, packageUrl.substring(packageUrl.lastIndexOf('/') + 1));
		}
	}

	/**
	 * 音频包下载：进度显示在进度条上；完成后解压到音频包目录，音频复制到播放用的目录，
	 * 记入我的下载
	 */
	static class AudioDownloadCallback extends RequestCallBack<File> {

		private final AreaMapActivity activity;
		private final String destPath;
		private final String targetMp3Path;
		private final String zipPath;

		AudioDownloadCallback(AreaMapActivity activity, String destPath, String targetMp3Path, String zipPath) {
			this.activity = activity;
			this.destPath = destPath;
			this.targetMp3Path = targetMp3Path;
			this.zipPath = zipPath;
		}

		/**
		 * Resets and shows the shared progress bar, which the map image download also uses.
		 */
		@Override
		public void onStart() {
			activity.downloading = true;
			activity.progressBar.setProgress(0);
			activity.progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			if (total > 0) {
				activity.progressBar.setMax((int) total);
				activity.progressBar.setProgress((int) current);
			}
		}

		/**
		 * The flag is cleared first so a failed unzip still lets the page close normally.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			activity.downloading = false;
			activity.progressBar.setVisibility(View.GONE);
			try {
				unzip();
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.customToast(activity, "音频下载失败，请稍后重试");
				return;
			}
			new File(zipPath).delete();
			AreaMap map = activity.currentSpot;
			String name = map != null && map.getSname() != null ? map.getSname() : activity.areaName;
			long size = map != null && map.getPackageSize() != null ? map.getPackageSize() : 0;
			// Recorded under the area id as a string, the key onResume looks up to mark the
			// package as downloaded; the area data's name and size are used when present.
			DownloadDao.saveMyDownload(new MyDownload(activity.areaId + "", name, size, destPath, System.currentTimeMillis()));
			activity.downloaded = true;
			activity.downloadButton.setImageResource(R.drawable.nav_icon_download_compelete);
			ToastUtil.customToast(activity, "音频下载完成");
		}

		/**
		 * Failure and cancel both clear the flag and hide the progress bar; only failure shows a
		 * toast.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			activity.downloading = false;
			activity.progressBar.setVisibility(View.GONE);
			ToastUtil.customToast(activity, "音频下载失败，请稍后重试");
		}

		@Override
		public void onCancelled() {
			activity.downloading = false;
			activity.progressBar.setVisibility(View.GONE);
		}

		/**
		 * 压缩包里的每个文件解压到destPath，并复制一份到targetMp3Path
		 */
		private void unzip() throws IOException {
			new File(destPath).mkdirs();
			new File(targetMp3Path).mkdirs();
			ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
			try {
				byte[] buffer = new byte[8192];
				ZipEntry entry;
				// Directory entries are skipped, and only each entry's last name part is used, so
				// all files land flat in both folders and same-named entries overwrite each other.
				while ((entry = in.getNextEntry()) != null) {
					if (entry.isDirectory()) {
						continue;
					}
					String name = new File(entry.getName()).getName();
					FileOutputStream dest = new FileOutputStream(new File(destPath, name));
					FileOutputStream mp3 = new FileOutputStream(new File(targetMp3Path, name));
					int n;
					// ZipInputStream.read returns -1 at the end of the current entry, so each loop
					// copies exactly one file into both outputs.
					while ((n = in.read(buffer)) != -1) {
						dest.write(buffer, 0, n);
						mp3.write(buffer, 0, n);
					}
					dest.close();
					mp3.close();
				}
			} finally {
				in.close();
			}
		}
	}

	/**
	 * 景点列表文件下载的结果，只记日志
	 */
	static class SpotListDownloadCallback extends RequestCallBack<File> {

		SpotListDownloadCallback(AreaMapActivity activity) {
		}

		/**
		 * Both outcomes are only logged.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			LogUtils.e("spot list:" + responseInfo.result);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("spot list:" + msg);
		}
	}

	/**
	 * 推荐路线图下载完成（进入路线模式时）：显示路线图和路线上的景点
	 */
	static class RouteImageCallback extends RequestCallBack<File> {

		private final AreaMapActivity activity;

		RouteImageCallback(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * The overlay and markers are applied only if route mode is still active when the download
		 * ends.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (activity.currentMode == 1) {
				activity.mapView.setRouteMap(BitmapFactory.decodeFile(responseInfo.result.getAbsolutePath()));
				activity.showRecommendMarkers(activity.spotInfos);
			}
		}

		/**
		 * Without the overlay the route markers are still shown, provided route mode is still
		 * active.
		 */
		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("route image:" + msg);
			if (activity.currentMode == 1) {
				activity.showRecommendMarkers(activity.spotInfos);
			}
		}
	}

	/**
	 * 前一条推荐路线的路线图下载完成
	 */
	static class FrontRouteImageCallback extends RequestCallBack<File> {

		private final AreaMapActivity activity;

		FrontRouteImageCallback(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * Only the overlay is replaced; the markers were already re-laid out when the route
		 * changed.
		 */
		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			if (activity.currentMode == 1) {
				activity.mapView.setRouteMap(BitmapFactory.decodeFile(responseInfo.result.getAbsolutePath()));
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			LogUtils.e("route image:" + msg);
		}
	}

	/**
	 * 后一条推荐路线的路线图下载完成
	 */
	static class NextRouteImageCallback extends FrontRouteImageCallback {

		/**
		 * Behaves exactly like FrontRouteImageCallback.
		 */
		NextRouteImageCallback(AreaMapActivity activity) {
			super(activity);
		}
	}

	/**
	 * 舒适度数据：按景点显示舒适度标记（仍在舒适度模式时）
	 */
	static class SpotDataIndexCallback implements RequestListener<String> {

		private final AreaMapActivity activity;

		SpotDataIndexCallback(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * A bad response shows the server message or the default failure text and leaves the
		 * previous comfort data untouched.
		 */
		@Override
		public void onSuccess(String data) {
			RootBean root = JSON.parseObject(data, RootBean.class);
			if (root == null || root.getCode() == null || root.getCode() != 200 || root.getData() == null) {
				ToastUtil.customToast(activity, root != null && root.getMessage() != null ? root.getMessage()
						: RequestListener.DEFAULT_FAILED_MESSAGE);
				return;
			}
			activity.comfortByIdMap.clear();
			// Each entry is keyed by its spot id; a repeated id keeps the last entry.
			for (ComfortInfo info : JSON.parseArray(root.getData(), ComfortInfo.class)) {
				activity.comfortByIdMap.put(info.getSpotId(), info);
			}
			// The data is always stored, but markers change only if the user is still in comfort
			// mode.
			if (activity.currentMode == 6) {
				activity.updateComfortMarkers(activity.spotInfos, activity.comfortByIdMap);
			}
		}

		@Override
		public void onError(String msg) {
			ToastUtil.customToast(activity, msg);
		}
	}

	/**
	 * 浏览景区的上报结果，只记日志
	 */
	static class BrowseReportCallback implements RequestListener<String> {

		BrowseReportCallback(AreaMapActivity activity) {
		}

		/**
		 * Both outcomes are only logged.
		 */
		@Override
		public void onSuccess(String data) {
			LogUtils.e("reportBrowseArea:" + data);
		}

		@Override
		public void onError(String msg) {
			LogUtils.e("reportBrowseArea:" + msg);
		}
	}

	/**
	 * 点在地图上（不是拖动）：隐藏景点气泡
	 */
	static class BannerLoadCallback implements DragImageView.OnOutsideClick {

		private final AreaMapActivity activity;

		BannerLoadCallback(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * Hiding goes through the handler so it is ordered after any pending bubble placement.
		 */
		@Override
		public void onOutsideClick() {
			activity.uiHandler.sendEmptyMessage(activity.msgHidePop);
		}
	}

	/**
	 * 地图拖动或缩放后：重新布局当前模式的标记、我的位置和气泡
	 */
	static class DaySelectClickListener implements DragImageView.OnRefreshViews {

		private final AreaMapActivity activity;

		DaySelectClickListener(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * Re-lays out the layer of the current mode plus the position marker and the bubble when
		 * they are visible.
		 */
		@Override
		public void onRefreshViews(int[] position) {
			AreaMapActivity a = activity;
			// The array index is the mode number (0 guide, 1 route, 2 toilets, 3 wifi, 4 parking,
			// 5 shops, 6 comfort), so mode 2 sends msgRefreshWc.
			int[] modeMessages = { a.msgRefreshGuide, a.msgRefreshRecommend, a.msgRefreshWc, a.msgRefreshWifi,
					a.msgRefreshPark, a.msgRefreshShop, a.msgRefreshComfort };
			if (a.currentMode >= 0 && a.currentMode < modeMessages.length) {
				a.uiHandler.sendEmptyMessage(modeMessages[a.currentMode]);
			}
			// Hidden views are skipped, so a dismissed bubble does not reappear after a drag.
			if (a.myPositionView.getVisibility() == View.VISIBLE) {
				a.uiHandler.sendEmptyMessage(a.msgMyPosition);
			}
			if (a.popLayout.getVisibility() == View.VISIBLE) {
				a.uiHandler.sendEmptyMessage(a.msgShowPop);
			}
		}
	}

	/**
	 * 点击景点标记：弹出该景点的气泡
	 */
	static class TourTimeImageClickListener implements View.OnClickListener {

		private final AreaMapActivity activity;

		TourTimeImageClickListener(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * The tag holds the spot the marker was created for.
		 */
		@Override
		public void onClick(View v) {
			activity.currentSpotInfo = (AreaSpot) v.getTag();
			activity.uiHandler.sendEmptyMessage(activity.msgShowPop);
		}
	}

	/**
	 * 点击推荐路线上的景点标记：弹出该景点的气泡
	 */
	static class TourTimeAvatarClickListener extends TourTimeImageClickListener {

		/**
		 * Same behavior as TourTimeImageClickListener.
		 */
		TourTimeAvatarClickListener(AreaMapActivity activity) {
			super(activity);
		}
	}

	/**
	 * 景点列表抽屉打开：隐藏景点气泡
	 */
	static class DrawerOpenListener extends BannerLoadCallback implements SlidingDrawer.OnDrawerOpenListener {

		DrawerOpenListener(AreaMapActivity activity) {
			super(activity);
		}

		/**
		 * Reuses onOutsideClick to hide the bubble.
		 */
		@Override
		public void onDrawerOpened() {
			onOutsideClick();
		}
	}

	/**
	 * 景点列表抽屉关闭：收起键盘
	 */
	static class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {

		private final AreaMapActivity activity;

		DrawerCloseListener(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * The search box may still have the keyboard open after the drawer closes.
		 */
		@Override
		public void onDrawerClosed() {
			activity.inputMethodManager.hideSoftInputFromWindow(activity.searchEdit.getWindowToken(), 0);
		}
	}

	/**
	 * 点击列表中的景点：关闭抽屉，把该景点移到地图中央并弹出它的气泡
	 */
	static class SpotItemClickListener implements AdapterView.OnItemClickListener {

		private final AreaMapActivity activity;

		SpotItemClickListener(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * Closes the drawer, makes the tapped spot current, centers the map on it and shows its
		 * bubble.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AreaMapActivity a = activity;
			AreaSpot spot = (AreaSpot) parent.getItemAtPosition(position);
			a.routeDrawer.close();
			a.currentSpotInfo = spot;
			// Centering needs a loaded map image and both coordinates; without them the bubble
			// message is still sent, and showPop skips spots lacking coordinates.
			if (a.mapView.getDrawable() != null && spot.getMapX() != null && spot.getMapY() != null) {
				int[] rect = { a.mapView.getLeft(), a.mapView.getTop(), a.mapView.getRight(), a.mapView.getBottom() };
				int[] pos = a.computeMarkerPosition(rect, spot);
				a.mapView.centerShow(rect[0] + pos[0], rect[1] + pos[1]);
			}
			a.uiHandler.sendEmptyMessage(a.msgShowPop);
		}
	}

	/**
	 * 搜索框内容变化：按名称筛选景点列表
	 */
	static class SearchTextWatcher implements TextWatcher {

		private final AreaMapActivity activity;

		SearchTextWatcher(AreaMapActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		/**
		 * Filters on every edit, using the trimmed text.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			String keywords = s.toString().trim();
			// The clear button shows only while there is text to clear.
			activity.searchCancelButton.setVisibility(keywords.isEmpty() ? View.GONE : View.VISIBLE);
			activity.displaySpots.clear();
			// An empty keyword matches every spot, so clearing the box restores the full list.
			activity.displaySpots.addAll(activity.filterSpotsByName(keywords));
			activity.spotAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 键盘上的搜索键：筛选景点列表并收起键盘
	 */
	static class SearchEditorActionListener implements TextView.OnEditorActionListener {

		private final AreaMapActivity activity;

		SearchEditorActionListener(AreaMapActivity activity) {
			this.activity = activity;
		}

		/**
		 * Handles only the keyboard's search action and consumes it; other actions return false
		 * for default handling.
		 */
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId != EditorInfo.IME_ACTION_SEARCH) {
				return false;
			}
			activity.displaySpots.clear();
			activity.displaySpots.addAll(activity.filterSpotsByName(v.getText().toString().trim()));
			activity.spotAdapter.notifyDataSetChanged();
			// Filtering already happens while typing; the search key also hides the keyboard.
			activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			return true;
		}
	}
}
