/*
 * Shows the detail page of one scenic spot: the spot id and code come from the launching intent,
 * AreaApi fetches the detail, and SpotDetailCallback parses the JSON and posts msgDetail to
 * SpotDetailHandler. On the main looper the handler fills the intro, child-spot list, routes and
 * recommendations, then shows the child-spot map from a cached file or downloads it first. Map
 * markers are positioned only after both msgMapReady and msgGuidesReady have arrived, in either
 * order; from then on MapRefreshViewsListener places them again each time DragImageView reports
 * new bounds. Audio is played and paused by intents to PlayMusicService, while the play state is
 * shared through PrefsUtil's play status and MyApplication.userId. The nested listener classes are
 * static and reach the activity through a reference they hold.
 */
package com.melritix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.event.AudioDurationEvent;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.ertanhydro.zxing.CaptureActivity;
import com.melritix.service.PlayMusicService;
import com.melritix.util.DisplayUtil;
import com.melritix.util.LoadingDialog;
import com.melritix.util.PrefsUtil;
import com.melritix.util.StorageUtil;
import com.melritix.view.DragImageView;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.XCRoundRectImageView;
import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.area.map.CoordinatePoint;
import com.sdk.api.client.core.bean.area.map.FacilityInfo;
import com.sdk.api.client.core.bean.area.detail.SpotItem;
import com.sdk.api.client.core.bean.area.spot.IntroSection;
import com.sdk.api.client.core.bean.area.detail.RouteItem;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;
import com.sdk.api.client.core.bean.area.spot.SpotDetail;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScenicSpotsDetailActivity extends BaseActivity {
	private ImageView backButton;
	TextView titleText;
	private ImageView feedbackButton;
	ImageView spotLogo;
	ImageView playButton;
	private TextView playDuration;
	TextView introductionText;
	LinearLayout introductionLayout;
	private LinearLayout documentLayout;
	ImageView unfoldButton;
	LinearLayout childSpotLayout;
	LinearLayout childChildSpotLayout;
	private ImageView childSpotMapButton;
	private ImageView childSpotListButton;
	DragImageView childSpotMap;
	private LinearLayout childSpotData;
	TextView childSpotMore;
	ScrollView scrollView;
	TextView romauntMore;
	LinearLayout romauntLinearLayout;
	private LinearLayout romauntData;
	private FrameLayout mapGuidesContainer;
	
	private LinearLayout recommendLayout;
	private LinearLayout recommendData;
	LinearLayout spotDetailLayout;
	LinearLayout introModuleLayout;
	NormalEmptyView noNetView;
	FrameLayout mapContainer;
	LinearLayout childSpotSwitch;
	RelativeLayout popupLayout;
	ImageView popupPlayButton;
	private ImageView popupDetailsButton;
	TextView popupNameText;
	
	/**
	 * Message codes for SpotDetailHandler; the map and guides codes are two readiness signals that
	 * are counted through isPrepared.
	 */
	private final int msgDetail = 10001;
	private final int msgMapReady = 10002;
	private final int msgGuidesReady = 10003;
	private final int msgDone = 10004;
	/**
	 * Set by whichever readiness message arrives first; the second one then posts msgDone.
	 */
	private boolean isPrepared;
	
	Integer areaId;
	Integer parentId;
	/**
	 * Null when the intent carried no id (extra value 0); the detail request then goes out with a
	 * null id and the spot code.
	 */
	Long spotId;
	private Long lastAreaId;
	private Long lastSpotId;
	String spotCode;
	/**
	 * Cache file for the child-spot map, which is decoded from this path after a cache hit or a
	 * download.
	 */
	String spotMapPath;
	/**
	 * Full audio URL, assigned in showDetail only when the detail has a non-empty audio path.
	 */
	String mp3Url;
	HttpUtils downloader;
	/**
	 * Kept so LoadingCancelListener can cancel the request when the loading dialog is cancelled.
	 */
	HttpHandler<String> spotDetailTask;
	private LayoutInflater inflater;
	SpotDetail spotDetail;
	/**
	 * Filled from the detail's child list; showChildSpots pages through it and addGuideMarkers
	 * builds map markers from it.
	 */
	List<ScenicSpot> childSpots;
	/**
	 * Each marker's tag is its ScenicSpot; only spots with both map coordinates get a marker, so
	 * this can be shorter than childSpots.
	 */
	List<ImageView> guideMarkers;
	
	/**
	 * Measured by IntroductionPreDrawListener: collapsed is the first text view's height, expanded
	 * the whole intro layout's height.
	 */
	int introCollapsedHeight;
	int introExpandedHeight;
	/**
	 * Used as the map container height in showSpotMap.
	 */
	int mapPanelHeight;
	int mapPanelOffset;
	private int listPadding;
	
	/**
	 * Marker size in pixels; markerOffsetY is how far the popup's top margin sits above the
	 * marker's top margin.
	 */
	int markerWidth;
	int markerHeight;
	int markerOffsetY;
	/**
	 * Container size handed to showSpotMap, computed in the handler before the map is fitted.
	 */
	int mapWidth;
	int mapHeight;
	
	/**
	 * Play status read from PrefsUtil at startup; the value 1 combined with a matching
	 * MyApplication.userId shows this spot as playing.
	 */
	int playStatus;
	/**
	 * Number of three-item pages already appended by showChildSpots.
	 */
	private int childPage = 0;
	/**
	 * Reference size for map coordinates, replaced by the original bitmap's width and height;
	 * starting at 1 keeps the division in mapToPixel from being by zero before a map is decoded.
	 */
	int mapRefWidth = 1;
	int mapRefHeight = 1;
	private boolean isPlaying = false;
	boolean isPopupPlaying;
	private boolean isIntroUnfolded = false;
	/**
	 * Only the first AudioDurationEvent is shown; later ones are ignored.
	 */
	private boolean durationShown;
	/**
	 * True when the intent supplied a name, so the server's name does not replace the title.
	 */
	boolean hasTitle  = false;
	/**
	 * True once the map file exists in the cache, either at startup or after a download succeeds.
	 */
	boolean hasSpotMap = false;
	/**
	 * Spot of the marker tapped last; the popup's play, details and name controls all act on it.
	 */
	ScenicSpot popupSpot;
	
	/**
	 * Built in the field initializer, so it exists before initData starts the request whose result
	 * it receives.
	 */
	Handler handler = new SpotDetailHandler(this);
	
	@Override
    protected int showLayoutView() {
	    return R.layout.activity_scenicspotsdetail;
    }

	@Override
    protected void initView() {
	    backButton = (ImageView) findView(R.id.home_top_back);
		titleText = (TextView) findView(R.id.home_top_title);
		feedbackButton = (ImageView) findView(R.id.home_top_feedback);
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		feedbackButton.setVisibility(View.VISIBLE);
		feedbackButton.setImageResource(R.drawable.selector_scanning);
		introModuleLayout = (LinearLayout) findView(R.id.spotsDetail_introduction_moudel);
		spotLogo = (ImageView) findView(R.id.spotsDetail_spotLogo);
		playButton = (ImageView) findView(R.id.spotsDetail_player);
		playDuration = (TextView) findView(R.id.spotsDetail_playDuration);
		introductionText = (TextView) findView(R.id.spotsDetail_spotIntroduction);
		introductionLayout = (LinearLayout) findView(R.id.spotsDetail_introductionLinearLayout);
		documentLayout = (LinearLayout) findView(R.id.spotDocument_data);
		unfoldButton = (ImageView) findView(R.id.spotsDetail_isUnfold);
		childSpotLayout = (LinearLayout) findView(R.id.childSpot_allView);
		
		childChildSpotLayout = (LinearLayout) findView(R.id.childSpot_linearLayout);
		childSpotMapButton = (ImageView) findView(R.id.spotsDetail_childSpotMap_img);
		childSpotListButton = (ImageView) findView(R.id.spotsDetail_childSpotList_img);
		childSpotMap = (DragImageView) findView(R.id.spotsDetail_childSpotMap);
		childSpotData = (LinearLayout) findView(R.id.childSpot_data);
		childSpotMore = (TextView) findView(R.id.spotsDetail_childSpotMore);
		scrollView = (ScrollView) findView(R.id.spotsDetail_ScrollView);
		romauntLinearLayout = (LinearLayout) findView(R.id.romaunt_linearLayout);
		romauntData = (LinearLayout) findView(R.id.romaunt_data);
		romauntMore = (TextView) findView(R.id.spotsDetail_romauntMore);
		spotDetailLayout = (LinearLayout) findView(R.id.spotDetail_linearLayout);
		recommendLayout = (LinearLayout) findView(R.id.spotDetail_recommendScenicSpot);
		recommendData = (LinearLayout) findView(R.id.recommendSpot_data);
		mapContainer = (FrameLayout)findView(R.id.spotsDetail_map_contain);
		childSpotSwitch = (LinearLayout) findView(R.id.spotsDetail_childSpot_switch);
		noNetView = (NormalEmptyView) findView(R.id.spotDetail_nonet);
		mapGuidesContainer = (FrameLayout) findView(R.id.spotsDetail_map_guides);
		popupLayout = (RelativeLayout) findView(R.id.spotsDetail_pop);
		popupPlayButton = (ImageView) findView(R.id.spotsDetail_pop_play);
		popupDetailsButton = (ImageView) findView(R.id.spotsDetail_pop_details);
		popupNameText = (TextView) findView(R.id.spotsDetail_pop_name);
		// Publishes both play buttons through MyApplication static fields; onClick and showDetail
		// later tag them with the id of the spot being played.
		MyApplication.searchIcon = playButton;
		MyApplication.homeIcon = popupPlayButton;
    }
	
	@Override
    protected void initData() {
		// Registration lets onEventMainThread receive AudioDurationEvent; onDestroy unregisters
		// it.
		de.greenrobot.event.EventBus.getDefault().register(this);
		playStatus = PrefsUtil.getPlayStatus();
	    // A default of 0 means the extra is absent; it is turned into null further down.
	    spotId = getIntent().getLongExtra("spotId", 0);
	    // Built before a zero id becomes null, so with no id the name ends in 0.lvjpg; hasSpotMap
	    // still stays false then because of the null check below.
	    spotMapPath = StorageUtil.getDirResource() + File.separator +"spotmap" + File.separator+spotId +".lvjpg";
		childSpots = new ArrayList<ScenicSpot>();
		downloader = new HttpUtils();
		guideMarkers = new ArrayList<ImageView>();
		
		// Converted once from dp to pixels for the current screen density.
		markerWidth = DisplayUtil.dip2px(this, 25);
		markerHeight = DisplayUtil.dip2px(this, 30);
		mapPanelHeight = DisplayUtil.dip2px(this, 136);
		mapPanelOffset = DisplayUtil.dip2px(this, 44);
		markerOffsetY = DisplayUtil.dip2px(this, 34);
		listPadding = DisplayUtil.dip2px(this, 10);
		spotCode = getIntent().getStringExtra("spotCode");
		String title = getIntent().getStringExtra("spotName");
		// A non-empty name from the intent is shown at once and wins over the name in the loaded
		// detail.
		if (isNotEmpty(title)) {
			titleText.setText(title);
			hasTitle = true;
		}else {
			titleText.setText("");
		}

		inflater = LayoutInflater.from(this);
	    if(spotId == 0) spotId = null;
		// A cached map file lets loadSpotMap skip the download.
		if (spotId != null && new File(spotMapPath).exists()) {
			hasSpotMap = true;
		}
	    loadSpotDetail(spotId, spotCode);
    }
	
	/**
	 * EventBus calls this on the main thread, so the text view can be set directly.
	 */
	public void onEventMainThread(AudioDurationEvent e) {
		if (!durationShown) {
			durationShown = true;
			playDuration.setText(formatDuration(e.getDuration()));
		}
	}
	
	/**
	 * Turns milliseconds into whole seconds plus one, then formats them as two-digit minutes 分 and
	 * two-digit seconds 秒. For example, 65000 ms gives 66 s, so 1 minute and 6 seconds, printed as
	 * 01分06秒; 0 ms prints 00分01秒, and minutes above 99 are printed with all their digits.
	 */
	private String formatDuration(int millis) {
		int second = millis / 1000 + 1;
		StringBuilder sb = new StringBuilder();
		int minutes = second / 60;
		int seconds = second % 60;

		if(minutes < 10) {
			sb.append("0" + minutes + "分");
		} else {
			sb.append(minutes + "分");
		}
		if (seconds < 10) {
			sb.append("0" + seconds);
		} else {
			sb.append(seconds);
		}
		sb.append("秒");

		return sb.toString();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so no further events reach this activity.
		de.greenrobot.event.EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	// Fits the map bitmap into the container while keeping its aspect ratio.
	final void showSpotMap(Bitmap bitmap, int containerWidth, int containerHeight) {
		int width = 0;
		int height = 0;
		// Width-to-height ratio of the bitmap, compared with the container's ratio to choose which
		// axis fills the container.
		float backWH = bitmap.getWidth() * 1.0f/ bitmap.getHeight();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) childSpotMap.getLayoutParams();
		// A bitmap relatively wider than the container is fitted to the container width. With a
		// 2000x500 bitmap in a 1000x400 container, 4 exceeds 2.5, so the fitted size is 1000x250
		// while the layout params become 1600x400.
		if(backWH > containerWidth * 1.0f / containerHeight) {
			width = containerWidth;
			height = (int) (width * 1.0f / bitmap.getWidth() * bitmap.getHeight());
			params.width = (int) (containerHeight * 1.0f / bitmap.getHeight() * bitmap.getWidth());
			params.height = containerHeight;
		} else {
			// Otherwise it is fitted to the container height. A 500x1000 bitmap in a 1000x400
			// container gives a fitted size of 200x400 and layout params of 1000x2000.
			height = containerHeight;
			width = (int) (height * 1.0f / bitmap.getHeight() * bitmap.getWidth());
			params.height = (int) (containerWidth * 1.0f/ bitmap.getWidth() * bitmap.getHeight());
			params.width = containerWidth;
		}
		params.gravity = Gravity.CENTER;
		childSpotMap.setLayoutParams(params);
		// DragImageView receives the activity, the container size and the fitted size before the
		// click and refresh listeners are attached.
		childSpotMap.setmActivity(ScenicSpotsDetailActivity.this);	
		childSpotMap.setScreen_W_H(containerWidth, containerHeight);
		childSpotMap.setMyBitmap(bitmap,width,height);
		LogUtils.e("initDragImageView");
		childSpotMap.setOnOutsideClick(new MapOutsideClickListener(this));
		childSpotMap.setOnRefreshViews(new MapRefreshViewsListener(this));
		// Signals the map half of readiness; markers are placed only after the guides half has
		// also arrived.
		handler.sendEmptyMessage(msgMapReady);
	}
	
	// Adds a hidden marker for every spot that has map coordinates.
	private void addGuideMarkers(List<ScenicSpot> guides) {
		for (ScenicSpot areaSpot : guides) {
			// Spots missing either coordinate get no marker.
			if(areaSpot.getMapX() != null && areaSpot.getMapY() != null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(markerWidth, markerHeight);
				ImageView marker = new ImageView(this);
				marker.setImageResource(R.drawable.selector_btn_guide);
				marker.setLayoutParams(params);
				// One listener per marker; it reads the tapped spot back from the marker's tag.
				marker.setOnClickListener(new GuideMarkerClickListener(this));

				// Kept invisible until MapRefreshViewsListener has given the marker its real
				// position.
				marker.setAlpha(0);
				mapGuidesContainer.addView(marker);
				// The tag carries the spot to mapToPixel and to the click listener.
				marker.setTag(areaSpot);
				guideMarkers.add(marker);
				LogUtils.e("areaSpot:"+areaSpot.getId());
			}
		}
		// Sent even when no marker was added, so readiness does not wait on markers.
		handler.sendEmptyMessage(msgGuidesReady);
	}

	final void setupMapLayout() {
		// The pre-draw listener measures the intro heights once, after the intro sections have
		// been added and laid out.
		introductionLayout.getViewTreeObserver().addOnPreDrawListener(new IntroductionPreDrawListener(this));
	}


	@Override
    protected void initListeners() {
	    // The activity itself is the click listener for every header and section button; onClick
	    // switches on the view id.
	    backButton.setOnClickListener(this);
		feedbackButton.setOnClickListener(this);
		popupPlayButton.setOnClickListener(this);
		popupDetailsButton.setOnClickListener(this);
		popupNameText.setOnClickListener(this);
		playButton.setOnClickListener(this);
		unfoldButton.setOnClickListener(this);
		childSpotMapButton.setOnClickListener(this);
		childSpotListButton.setOnClickListener(this);
		childSpotMore.setOnClickListener(this);
		romauntMore.setOnClickListener(this);
		recommendLayout.setOnClickListener(this);
		noNetView.setOnClickRefreshListener(new NoNetRefreshListener(this));
		// Lets map drags take priority over the outer ScrollView.
		childSpotMap.setOnTouchListener(new SpotMapTouchListener(this));
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_back:
			finish();
			break;
		case R.id.spotsDetail_player:
			// Taps are ignored until a detail with a non-empty audio path has loaded.
			if (spotDetail == null || spotDetail.getAudioUrl() == null || spotDetail.getAudioUrl().isEmpty()) {
				return;
			}
			// The pause intent carries no URL; the button icon and isPlaying flip together with
			// each tap.
			if (isPlaying) {
				isPlaying = false;
				playButton.setImageResource(R.drawable.player_btn_play);
				Intent pause = new Intent(ScenicSpotsDetailActivity.this, PlayMusicService.class);
				pause.putExtra("action", "pause");
				startService(pause);
			}else {
				isPlaying = true;
				playButton.setImageResource(R.drawable.player_btn_pause);
				// The tag and MyApplication.userId record which spot is playing; showDetail
				// compares userId to decide whether a reopened page shows the pause icon.
				MyApplication.searchIcon.setTag(spotDetail.getId());
				MyApplication.userId = spotDetail.getId();
				Intent play = new Intent(ScenicSpotsDetailActivity.this, PlayMusicService.class);
				play.putExtra("action", "play");
				play.putExtra("mp3Url", mp3Url);
				play.putExtra("playName", titleText.getText().toString());
				startService(play);
			}
			
			break;
		case R.id.spotsDetail_isUnfold:
			// Toggles between the two heights measured by IntroductionPreDrawListener and asks for
			// a new layout.
			if (isIntroUnfolded) {
				isIntroUnfolded = false;
				unfoldButton.setImageResource(R.drawable.icon_spread);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) introductionLayout.getLayoutParams();
				params.height = introCollapsedHeight;
			}else {
				isIntroUnfolded = true;
				unfoldButton.setImageResource(R.drawable.icon_pickedup);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) introductionLayout.getLayoutParams();
				params.height = introExpandedHeight;
			}
			introductionLayout.requestLayout();
			break;
		case R.id.spotsDetail_childSpotMap_img:
			// Switching between map and list only changes icons and visibility; nothing is
			// reloaded.
			childSpotMapButton.setImageResource(R.drawable.body_icon_map_down);
			childSpotListButton.setImageResource(R.drawable.body_icon_list_nor);
			childChildSpotLayout.setVisibility(View.GONE);
			mapContainer.setVisibility(View.VISIBLE);
			break;
		case R.id.spotsDetail_childSpotList_img:
			childSpotMapButton.setImageResource(R.drawable.body_icon_map_nor);
			childSpotListButton.setImageResource(R.drawable.body_icon_list_down);
			mapContainer.setVisibility(View.GONE);
			childChildSpotLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.spotsDetail_pop_play:
			if (popupSpot == null || popupSpot.getAudioUrl() == null) {
				return;
			}
			// Same play and pause protocol as the main player, but for the popup's spot, with the
			// URL built from its audio path.
			if (isPopupPlaying) {
				popupPlayButton.setImageResource(R.drawable.mask_play_down);
				Intent pause = new Intent(ScenicSpotsDetailActivity.this, PlayMusicService.class);
				pause.putExtra("action", "pause");
				startService(pause);
			}else {
				popupPlayButton.setImageResource(R.drawable.mask_pause_down);
				String mp3Url = "http://images.spots.example/" + popupSpot.getAudioUrl();
				Intent play = new Intent(ScenicSpotsDetailActivity.this, PlayMusicService.class);
				play.putExtra("action", "play");
				play.putExtra("mp3Url", mp3Url);
				play.putExtra("playName", popupSpot.getSname());
				startService(play);
				MyApplication.homeIcon.setTag(popupSpot.getId());
				MyApplication.userId = popupSpot.getId();
			}
			// Flipped after the intent is sent, so the flag always matches the icon that was just
			// set.
			isPopupPlaying = !isPopupPlaying ? true : false;
			break;
		case R.id.spotsDetail_pop_details:
			// Opens a new instance of this activity for the popup's spot, passing id and name but
			// no spot code.
			if (popupSpot != null) {
				Intent spotDetail = new Intent(ScenicSpotsDetailActivity.this, ScenicSpotsDetailActivity.class);
				spotDetail.putExtra("spotId", popupSpot.getId());
				spotDetail.putExtra("spotName", popupSpot.getSname());
				startActivity(spotDetail);
			}
			break;
		case R.id.spotsDetail_pop_name:
			// Same action as the details button, so tapping the name also opens the spot.
			if (popupSpot != null) {
				Intent spotDetail = new Intent(ScenicSpotsDetailActivity.this, ScenicSpotsDetailActivity.class);
				spotDetail.putExtra("spotId", popupSpot.getId());
				spotDetail.putExtra("spotName", popupSpot.getSname());
				startActivity(spotDetail);
			}
			break;
		case R.id.spotsDetail_childSpotMore:
			// Each tap appends the next page of up to three child spots.
			if (childSpots != null && childSpots.size() > 0) {
				showChildSpots(childSpots);
			}
			break;
		case R.id.spotsDetail_romauntMore:
			// Opens the route search for this spot's id.
			Intent i = new Intent(ScenicSpotsDetailActivity.this, SearchRomauntActivity.class);
			i.putExtra("spotId", spotDetail.getId());
			startActivity(i);
			break;
		case R.id.spotDetail_recommendScenicSpot:
			// Opens the spot search, passing the area this spot belongs to together with type
			// spot.
			Intent areaSearch = new Intent(ScenicSpotsDetailActivity.this, SearchScenicSpotActivity.class);
			areaSearch.putExtra("type", "spot");
			areaSearch.putExtra("id", spotDetail.getAreaId());
			startActivity(areaSearch);
			break;
		case R.id.home_top_feedback:
			startActivity(new Intent(ScenicSpotsDetailActivity.this, CaptureActivity.class));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Inflates one row per intro section in list order; a null or empty text or image hides that
	 * part of the row instead of leaving it blank.
	 */
	private void showIntroSections(List<IntroSection> sections) {
		for (IntroSection i : sections) {
			View view = inflater.inflate(R.layout.scenicspot_introduction_item, null);
			TextView documentText = (TextView) view.findViewById(R.id.ScenicSpotDetailHead_item_tv);
			ImageView documentImage = (ImageView) view.findViewById(R.id.ScenicSpotDetailHead_item_iv);
				String text = i.getContent();
				String image = i.getImage();
				if (!("".equals(text)) && text != null) {
					documentText.setText(text);
				}else {
					documentText.setVisibility(View.GONE);
				}
				if (!("".equals(image)) && image != null) {
					// Image paths are relative and get the image host prefixed before ImageLoader
					// loads them.
					String imageUrl = "http://images.spots.example/" + image;
					ImageLoader.getInstance().displayImage(imageUrl, documentImage);
				}else {
					documentImage.setVisibility(View.GONE);
				}
				documentLayout.addView(view);
		}
		
	}
	
	// Appends the next page of three child spots, up to about 20 items.
	final void showChildSpots(List<ScenicSpot> childSpotList) {
		LogUtils.e("childSpotList.size():"+childSpotList.size());
		// Stops once the page start is past the list or reaches 20, so pages 0 to 6 cover at most
		// indices 0 to 20, that is 21 items.
		if ((childPage * 3) >= childSpotList.size() || (childPage * 3) >= 20) {
			return;
		}
		// A full page holds three items; otherwise the remainder is shown. With 7 spots, pages 0
		// and 1 show three each and page 2 shows 7 % 3 = 1 item, index 6.
		int itemNum = ((childPage * 3) + 3) <= childSpotList.size() ? 3 : childSpotList.size() % 3;
		for (int i = 0; i < itemNum; i++) {
			ScenicSpot spot = childSpotList.get((childPage * 3) + i);
			View view = inflater.inflate(R.layout.scevicspotdetail_romaunt_item, null);
			XCRoundRectImageView pic = (XCRoundRectImageView) view.findViewById(R.id.recomment_route_item_pic);
			TextView title = (TextView) view.findViewById(R.id.recomment_route_item_title);
			TextView introduction = (TextView) view.findViewById(R.id.recomment_route_item_time);
			View divLine = view.findViewById(R.id.recomment_route_item_line);
			// The last item shown, either index 20 or the list's final item, hides the More link
			// and its own divider.
			if ((childPage * 3) + i == 20 || (childPage * 3) + i + 1 == childSpotList.size()) {
				childSpotMore.setVisibility(View.GONE);
				divLine.setVisibility(View.GONE);
			}
			// The third item on a page drops its divider.
			if (i == 2) {
				divLine.setVisibility(View.GONE);
			}
			if (spot.getLogo() != null) {
				String logoUrl = "http://images.spots.example/" + spot.getLogo();
				ImageLoader.getInstance().displayImage(logoUrl, pic);
			}
			if (spot.getSname() != null) {
				title.setText(spot.getSname());
			}
			if (spot.getIntroduction() != null) {
				introduction.setText(spot.getIntroduction());
			}
			view.setOnClickListener(new ChildSpotItemClickListener(this, spot));
			childSpotData.addView(view);
		}
		// Page 6 holds items 18 to 20, the last allowed, so More is hidden after it.
		if (childPage == 6) {
			childSpotMore.setVisibility(View.GONE);
		}
		childPage++;
	}
	
	final void showRouteItems(List<RouteItem> routes) {
		// One row per route; only the last row's divider is hidden, and a tap opens the area map
		// through RouteItemClickListener.
		for (int i = 0; i < routes.size(); i++) {
			RouteItem items = routes.get(i);
			View view = inflater.inflate(R.layout.scevicspotdetail_romaunt_item, null);
			XCRoundRectImageView pic = (XCRoundRectImageView) view.findViewById(R.id.recomment_route_item_pic);
			TextView title = (TextView) view.findViewById(R.id.recomment_route_item_title);
			TextView introduction = (TextView) view.findViewById(R.id.recomment_route_item_time);
			View divLine = view.findViewById(R.id.recomment_route_item_line);
			if (items.getLogo() != null) {
				String logoUrl = "http://images.spots.example/" + items.getLogo();
				ImageLoader.getInstance().displayImage(logoUrl, pic);
			}
			if (items.getName() != null) {
				title.setText(items.getName());
			}
			if (items.getIntroduction() != null) {
				introduction.setText(items.getIntroduction());
			}
			if (i == routes.size() - 1) {
				divLine.setVisibility(View.GONE);
			}
			view.setOnClickListener(new RouteItemClickListener(this,items));
			romauntData.addView(view);
		}
	}
	
	final void showSpotItems(List<SpotItem> spots) {
		// One row per recommended spot; a tap opens that spot's detail page through
		// RecommendSpotClickListener.
		for (int i = 0; i < spots.size(); i++) {
			SpotItem item = spots.get(i);
			View view = inflater.inflate(R.layout.scevicspotdetail_romaunt_item, null);
			XCRoundRectImageView pic = (XCRoundRectImageView) view.findViewById(R.id.recomment_route_item_pic);
			TextView title = (TextView) view.findViewById(R.id.recomment_route_item_title);
			TextView introduction = (TextView) view.findViewById(R.id.recomment_route_item_time);
			if (item.getLogo() != null) {
				String logoUrl = "http://images.spots.example/" + item.getLogo();
				ImageLoader.getInstance().displayImage(logoUrl, pic);
			}
			if (item.getSname() != null) {
				title.setText(item.getSname());
			}
			if (item.getIntroduction() != null) {
				introduction.setText(item.getIntroduction());
			}
			view.setOnClickListener(new RecommendSpotClickListener(this,item));
			recommendData.addView(view);
		}
	}
	
	// Scales an object's map coordinates to the displayed image bounds.
	private int[] mapToPixel(int[] imageBounds, Object object) {
		int X = 0;
		int Y = 0;
		// Picks coordinates by object type; any other type, including a null tag, maps to 0,0.
		if (object instanceof ScenicSpot) {
			ScenicSpot spot = (ScenicSpot) object;
			X = spot.getMapX();
			Y = spot.getMapY();
		}else if (object instanceof FacilityInfo) {
			FacilityInfo facility = (FacilityInfo) object;
			X = facility.getMapX();
			Y = facility.getMapY();
		}else if (object instanceof CoordinatePoint) {
			CoordinatePoint point = (CoordinatePoint) object;
			X = point.getMapX();
			Y = point.getMapY();
		}
		// Coordinates are scaled against the original bitmap size and then stretched to the
		// displayed bounds, given as left, top, right and bottom. For example, mapX 500 on a
		// 2000-wide bitmap with bounds left 0 and right 1000 gives 0.25 * 1000 = 250, an offset
		// from the left edge.
		float xRatio = X * 1.0f / mapRefWidth;
		float yRatio = Y * 1.0f / mapRefHeight;
		return new int[] {(int) (xRatio * (imageBounds[2] - imageBounds[0])), (int) (yRatio * (imageBounds[3] - imageBounds[1]))};
	}

    private void loadSpotDetail(Long spotId, String spotCode){
    	// The loading dialog is cancelable, and cancelling it goes to LoadingCancelListener, which
    	// uses the task stored on the next line.
    	LoadingDialog.show(this, true, false, new LoadingCancelListener(this));
    	spotDetailTask = AreaApi.getSpotDetail(spotId, spotCode, new SpotDetailCallback(this));
    }

	/**
	 * 景点详情的回调：成功后交给 handler 填充页面；失败或没有网络时显示无网络页面，点击可重新加载
	 */
	static class SpotDetailCallback implements RequestListener<String> {
		/**
		 * Holds the activity strongly until the request completes.
		 */
		private final ScenicSpotsDetailActivity activity;

		SpotDetailCallback(ScenicSpotsDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String data) {
			// Dismissed first on every outcome, success or failure.
			LoadingDialog.dismiss();
			RootBean bean = null;
			// A null or empty body leaves bean null and shows the load-failed view.
			if (data != null && !data.isEmpty()) {
				bean = JSON.parseObject(data, RootBean.class);
			}
			// Requires code 200 and a data field; the data field holds JSON text that is parsed a
			// second time into SpotDetail.
			if (bean == null || bean.getCode() == null || bean.getCode().intValue() != 200 || bean.getData() == null) {
				showError(NormalEmptyView.TYPE_LOAD_FAILED);
				return;
			}
			activity.spotDetail = JSON.parseObject(bean.getData(), SpotDetail.class);
			// The page itself is filled in handleMessage on the main looper.
			activity.handler.sendEmptyMessage(activity.msgDetail);
		}

		@Override
		public void onError(String msg) {
			LoadingDialog.dismiss();
			showError(NormalEmptyView.TYPE_NETWORK_ERROR);
		}

		/**
		 * Hides the content and shows the empty view with the given type; tapping its refresh
		 * calls loadSpotDetail again.
		 */
		private void showError(int type) {
			activity.spotDetailLayout.setVisibility(View.GONE);
			activity.noNetView.setVisibility(View.VISIBLE);
			activity.noNetView.setEmptyType(type);
		}
	}

	/**
	 * 页面的各个步骤：详情到达后填充页面并加载子景点地图；地图和标记都准备好后摆放标记
	 */
	static class SpotDetailHandler extends Handler {
		private final ScenicSpotsDetailActivity activity;

		SpotDetailHandler(ScenicSpotsDetailActivity activity) {
			// Tied to the main looper, so every message is handled on the UI thread whichever
			// thread sent it.
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			ScenicSpotsDetailActivity a = activity;
			// Messages arriving after the activity began finishing are dropped.
			if (a.isFinishing()) {
				return;
			}
			if (msg.what == a.msgDetail) {
				showDetail(a);
			} else if (msg.what == a.msgMapReady || msg.what == a.msgGuidesReady) {
				// 两个都到了才算准备好
				if (a.isPrepared) {
					// The second readiness message posts msgDone instead of placing markers
					// directly, so it runs after other messages already queued.
					sendEmptyMessage(a.msgDone);
				} else {
					// The first of the two readiness messages only records that it arrived; their
					// order does not matter.
					a.isPrepared = true;
				}
			} else if (msg.what == a.msgDone) {
				// Places the markers against the map view's current bounds, the same way a
				// DragImageView refresh would.
				new MapRefreshViewsListener(a).onRefreshViews(new int[] { a.childSpotMap.getLeft(),
						a.childSpotMap.getTop(), a.childSpotMap.getRight(), a.childSpotMap.getBottom() });
			}
		}

		private void showDetail(final ScenicSpotsDetailActivity a) {
			SpotDetail detail = a.spotDetail;
			// Swaps the empty view for the content, which also undoes an earlier error state after
			// a retry.
			a.noNetView.setVisibility(View.GONE);
			a.spotDetailLayout.setVisibility(View.VISIBLE);
			if (!a.hasTitle && detail.getSname() != null) {
				a.titleText.setText(detail.getSname());
			}
			if (detail.getLogo() != null) {
				ImageLoader.getInstance().displayImage("http://images.spots.example/" + detail.getLogo(), a.spotLogo);
			}
			if (detail.getIntroduction() != null) {
				a.introductionText.setText(detail.getIntroduction());
			}
			if (detail.getAudioUrl() != null && !detail.getAudioUrl().isEmpty()) {
				// The audio path is prefixed with the image host, just like logo and section
				// images.
				a.mp3Url = "http://images.spots.example/" + detail.getAudioUrl();
				// 正在播放的就是这个景点的讲解
				if (a.playStatus == 1 && detail.getId() != null && detail.getId().equals(MyApplication.userId)) {
					// Shows the pause icon when the stored status is 1 and the last played id
					// equals this detail's id.
					a.isPlaying = true;
					a.playButton.setImageResource(R.drawable.player_btn_pause);
					a.playButton.setTag(detail.getId());
				}
			}
			if (detail.getIntroList() != null) {
				a.showIntroSections(detail.getIntroList());
			}
			// Registered after the intro sections are added, so the expanded height measured
			// includes them.
			a.setupMapLayout();

			if (detail.getChildList() != null) {
				a.childSpots.addAll(detail.getChildList());
			}
			// Without child spots the whole child section is hidden and neither markers nor map
			// are created.
			if (a.childSpots.isEmpty()) {
				a.childSpotLayout.setVisibility(View.GONE);
			} else {
				// The first page is shown, then addGuideMarkers sends the guides signal, then the
				// map load sends the map signal once a bitmap is shown.
				a.showChildSpots(a.childSpots);
				a.addGuideMarkers(a.childSpots);
				loadSpotMap(a, detail.getMapUrl());
			}

			if (detail.getRouteList() != null && !detail.getRouteList().isEmpty()) {
				a.showRouteItems(detail.getRouteList());
			}
			if (detail.getSpotList() != null && !detail.getSpotList().isEmpty()) {
				a.showSpotItems(detail.getSpotList());
			}
		}

		/**
		 * 子景点地图：有缓存直接用，没有时先下载到缓存文件
		 */
		private void loadSpotMap(final ScenicSpotsDetailActivity a, String mapUrl) {
			// A cached file is shown directly; otherwise the parent directories are created and
			// the map is downloaded into the cache path.
			if (a.hasSpotMap) {
				showSpotMap(a);
			} else if (mapUrl != null) {
				new File(a.spotMapPath).getParentFile().mkdirs();
				a.downloader.download(mapUrl, a.spotMapPath, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Recorded even when the activity is finishing, since the file is now
						// cached.
						a.hasSpotMap = true;
						if (!a.isFinishing()) {
							showSpotMap(a);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Only logged: the map stays unshown and markers added by addGuideMarkers
						// keep alpha 0.
						LogUtils.e("spot map: " + msg);
					}
				});
			}
		}

		private void showSpotMap(ScenicSpotsDetailActivity a) {
			// A file that fails to decode returns before any readiness message is sent.
			Bitmap bitmap = BitmapFactory.decodeFile(a.spotMapPath);
			if (bitmap == null) {
				return;
			}
			// 标记的坐标以地图原图的大小为准
			a.mapRefWidth = bitmap.getWidth();
			// Map coordinates are scaled against these original dimensions in mapToPixel.
			a.mapRefHeight = bitmap.getHeight();
			// Uses the child section's width minus padding on both sides; before that section is
			// laid out its width is 0, so the screen width is used instead. On a 1080-pixel screen
			// with 10 dp at density 3, the width is 1080 - 60 = 1020.
			a.mapWidth = a.childSpotLayout.getWidth() - 2 * a.listPadding;
			if (a.mapWidth <= 0) {
				a.mapWidth = a.getResources().getDisplayMetrics().widthPixels - 2 * a.listPadding;
			}
			a.mapHeight = a.mapPanelHeight;
			a.showSpotMap(bitmap, a.mapWidth, a.mapHeight);
		}
	}

	/**
	 * 量出简介展开（含全部图文）和收起（只有第一段文字）时的高度，默认收起
	 */
	static class IntroductionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		private final ScenicSpotsDetailActivity activity;

		IntroductionPreDrawListener(ScenicSpotsDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onPreDraw() {
			ScenicSpotsDetailActivity a = activity;
			// Removed first so the measurement runs on one draw pass only.
			a.introductionLayout.getViewTreeObserver().removeOnPreDrawListener(this);
			// Expanded covers the whole intro layout including the added sections; collapsed is
			// just the first text view.
			a.introExpandedHeight = a.introductionLayout.getHeight();
			a.introCollapsedHeight = a.introductionText.getHeight();
			// When the extra sections add no height, the unfold button is hidden and drawing goes
			// ahead unchanged.
			if (a.introExpandedHeight <= a.introCollapsedHeight) {
				// 没有更多内容，不需要展开
				a.unfoldButton.setVisibility(View.GONE);
				return true;
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) a.introductionLayout.getLayoutParams();
			// Applies the current state, collapsed by default; returning false cancels this draw
			// pass so the new height is drawn in the next one.
			params.height = a.isIntroUnfolded ? a.introExpandedHeight : a.introCollapsedHeight;
			a.introductionLayout.requestLayout();
			return false;
		}
	}

	/**
	 * 地图移动或缩放后按新的显示区域摆放标记和弹框
	 */
	static class MapRefreshViewsListener implements DragImageView.OnRefreshViews {
		private final ScenicSpotsDetailActivity activity;

		MapRefreshViewsListener(ScenicSpotsDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefreshViews(int[] position) {
			ScenicSpotsDetailActivity a = activity;
			// position is left, top, right and bottom of the displayed map; every marker is placed
			// again relative to it.
			for (ImageView marker : a.guideMarkers) {
				int[] xy = a.mapToPixel(position, marker.getTag());
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) marker.getLayoutParams();
				// 标记的下端中点对准景点
				params.leftMargin = position[0] + xy[0] - a.markerWidth / 2;
				// With 50x60 pixel markers and a spot at offset (250, 100) from a map whose left
				// and top are 0, leftMargin is 225 and topMargin is 40.
				params.topMargin = position[1] + xy[1] - a.markerHeight;
				marker.setLayoutParams(params);
				// 摆好后才显示（加入时图片透明度为0）
				marker.setAlpha(255);
				// Tags are compared by identity with popupSpot, so the open popup follows its own
				// marker while the map moves.
				if (a.popupLayout.getVisibility() == View.VISIBLE && marker.getTag() == a.popupSpot) {
					placePopup(a, marker);
				}
			}
		}

		/** 弹框放在标记的正上方 */
		static void placePopup(ScenicSpotsDetailActivity a, ImageView marker) {
			FrameLayout.LayoutParams markerParams = (FrameLayout.LayoutParams) marker.getLayoutParams();
			// Measuring with UNSPECIFIED gives a measured width before layout, which is needed to
			// center the popup.
			a.popupLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) a.popupLayout.getLayoutParams();
			params.gravity = Gravity.LEFT | Gravity.TOP;
			// Centers the popup on the marker's middle. For example, leftMargin 225, markerWidth
			// 50 and a popup 200 wide give 225 + 25 - 100 = 150.
			params.leftMargin = markerParams.leftMargin + a.markerWidth / 2 - a.popupLayout.getMeasuredWidth() / 2;
			params.topMargin = markerParams.topMargin - a.markerOffsetY;
			a.popupLayout.setLayoutParams(params);
		}
	}

	/**
	 * 点地图上的子景点标记：弹框显示它的名称和播放按钮
	 */
	static class GuideMarkerClickListener implements View.OnClickListener {
		private final ScenicSpotsDetailActivity activity;

		GuideMarkerClickListener(ScenicSpotsDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ScenicSpotsDetailActivity a = activity;
			// The marker's tag is the spot set in addGuideMarkers.
			a.popupSpot = (ScenicSpot) v.getTag();
			a.popupNameText.setText(a.popupSpot.getSname());
			// 正在播放的就是这个子景点时显示暂停
			a.isPopupPlaying = PrefsUtil.getPlayStatus() == 1 && a.popupSpot.getId() != null
					&& a.popupSpot.getId().equals(MyApplication.userId);
			// The popup icon is chosen to match the freshly computed play state.
			a.popupPlayButton.setImageResource(a.isPopupPlaying ? R.drawable.mask_pause_down : R.drawable.mask_play_down);
			a.popupPlayButton.setTag(a.popupSpot.getId());
			a.popupLayout.setVisibility(View.VISIBLE);
			// Positioned at once against the marker's current margins, without waiting for the
			// next map refresh.
			MapRefreshViewsListener.placePopup(a, (ImageView) v);
		}
	}

	/**
	 * 点地图上标记以外的地方：关掉弹框
	 */
	static class MapOutsideClickListener implements DragImageView.OnOutsideClick {
		private final ScenicSpotsDetailActivity activity;

		MapOutsideClickListener(ScenicSpotsDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onOutsideClick() {
			// Only hides the popup; popupSpot keeps the last tapped spot.
			activity.popupLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 在地图上拖动时不让外面的 ScrollView 滚动
	 */
	static class SpotMapTouchListener implements View.OnTouchListener {
		private final ScenicSpotsDetailActivity activity;

		SpotMapTouchListener(ScenicSpotsDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			// Every event other than UP or CANCEL renews the request, including second-finger
			// events, so the ScrollView is released only when the whole gesture ends.
			activity.scrollView.requestDisallowInterceptTouchEvent(
					action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);
			// 拖动和缩放仍由地图自己处理
			return false;
		}
	}

	/**
	 * 无网络页面的重新加载
	 */
	static class NoNetRefreshListener implements View.OnClickListener {
		private final ScenicSpotsDetailActivity activity;

		NoNetRefreshListener(ScenicSpotsDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Retries with the same id and code as the first request.
			activity.loadSpotDetail(activity.spotId, activity.spotCode);
		}
	}

	/**
	 * 取消加载对话框时停止还在进行的请求
	 */
	static class LoadingCancelListener implements DialogInterface.OnCancelListener {
		private final ScenicSpotsDetailActivity activity;

		LoadingCancelListener(ScenicSpotsDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Null when no request has been started yet.
			if (activity.spotDetailTask != null) {
				activity.spotDetailTask.cancel();
			}
		}
	}

	/**
	 * 子景点列表的一行：打开子景点的详情
	 */
	static class ChildSpotItemClickListener implements View.OnClickListener {
		private final ScenicSpotsDetailActivity activity;
		private final Long spotId;
		private final String spotName;

		/**
		 * Keeps only the spot's id and name, not the spot object.
		 */
		ChildSpotItemClickListener(ScenicSpotsDetailActivity activity, ScenicSpot spot) {
			this(activity, spot.getId(), spot.getSname());
		}

		ChildSpotItemClickListener(ScenicSpotsDetailActivity activity, Long spotId, String spotName) {
			this.activity = activity;
			this.spotId = spotId;
			this.spotName = spotName;
		}

		@Override
		public void onClick(View v) {
			// Opens a new instance of this activity for the stored spot; no spot code is passed,
			// so that lookup goes by id.
			Intent intent = new Intent(activity, ScenicSpotsDetailActivity.class);
			intent.putExtra("spotId", spotId);
			intent.putExtra("spotName", spotName);
			activity.startActivity(intent);
		}
	}

	/**
	 * 推荐景点的一行：打开那个景点的详情
	 */
	static class RecommendSpotClickListener extends ChildSpotItemClickListener {

		RecommendSpotClickListener(ScenicSpotsDetailActivity activity, SpotItem item) {
			// Reuses the child-row behaviour with the recommended item's id and name.
			super(activity, item.getId(), item.getSname());
		}
	}

	/**
	 * 经过这个景点的路线：打开景区的导览地图
	 */
	static class RouteItemClickListener implements View.OnClickListener {
		private final ScenicSpotsDetailActivity activity;
		private final RouteItem route;

		RouteItemClickListener(ScenicSpotsDetailActivity activity, RouteItem route) {
			this.activity = activity;
			this.route = route;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, AreaMapActivity.class);
			// The area name comes from the current spot's detail and the area id from the route,
			// under the key areaID.
			intent.putExtra("areaName", activity.spotDetail.getAreaName());
			intent.putExtra("areaID", route.getAreaId());
			activity.startActivity(intent);
		}
	}
}
