/*
 * Lays out a map screen: a ZoomImageView shows the map bitmap, and marker ImageViews for scenic
 * spots, washrooms, crowd density, businesses and the user's position sit over it. Each add method
 * clears or hides that kind's old markers, builds one ImageView per entry tagged with its data
 * object, then calls the matching refresh method. The refresh method re-lays every marker from its
 * map coordinate against the zoom view's current position, so markers follow pan and zoom.
 * loadNetImg must decode the map before markers are added, because scalewidth and scaleheight stay
 * zero until then. Tapping a spot opens a popup whose buttons route back to onClick, which drives
 * PlayerService, a status-bar notification and PlayerReceiver broadcasts.
 */
package com.melritix.View;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.application.MyApplication;
import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.WebActivity;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.util.DisplayUtil;
import com.melritix.Utils.GeoUtil;
import com.melritix.Utils.ScreenUtil;
import com.melritix.brocastreceiver.PlayerReceiver;
import com.melritix.entity.BusinessInfo;
import com.melritix.entity.GuideInfo;
import com.melritix.entity.LocationPointInfo;
import com.melritix.entity.WCInfo;
import com.melritix.service.PlayerService;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MapRelativeLayout2 extends RelativeLayout implements
		View.OnClickListener {
	/**
	 * Marker height in pixels, set in the constructor from 25dp. Markers are anchored with their
	 * bottom edge on the map point, so each top edge is placed this far above it. The field is
	 * static, so every construction overwrites it for all instances.
	 */
	private static int pointheight;
	/**
	 * Marker width in pixels, also 25dp. Markers are centred on the point by subtracting half of
	 * it from the x coordinate.
	 */
	private static int pointwidth;
	private static final int pointPersonwidth = 56;
	private static final int pointPersonheight = 66;
	/**
	 * Decoded map image, set by loadNetImg. While it is null, disappearChange leaves the
	 * background alone.
	 */
	private Bitmap bitmap;
	/**
	 * Lets onLayout run the parent layout only once. Later layout passes therefore keep the
	 * positions that the refresh methods set by calling layout() on each marker directly.
	 */
	private boolean islayout = false;
	/**
	 * showWidth divided by the bitmap width, which turns a map X in bitmap pixels into view
	 * pixels. For example, showWidth 1080 and a 2160-pixel-wide bitmap give 0.5, so map X 400
	 * becomes 200. It is zero until loadNetImg decodes a bitmap.
	 */
	private float scalewidth;
	private ZoomImageView zoomImageView;
	/**
	 * showHeight divided by the bitmap height, used the same way for map Y.
	 */
	private float scaleheight;
	/**
	 * Set by outside code. refreshAllView and disappearChange branch on its value.
	 */
	public int status;
	/**
	 * Width of the display area given to the constructor. It is handed to ZoomImageView and used
	 * as a divisor when a marker coordinate is turned back into a fraction of the image.
	 */
	private int showWidth;
	private int showHeight;
	/**
	 * Owning activity. It creates views, dialogs and intents, and supplies setDelayed, closeGuide,
	 * getLocation_messag and jqid.
	 */
	private PrimaryActivity context;
	private int peopleX;

	private ProgressDialog pd;

	private int peopleY;

	/**
	 * Half the display width from ScreenUtil, computed once at construction.
	 */
	private int screenCenterX;

	/**
	 * Popup for the most recently tapped spot. Each showPopupWindow replaces it, and it is also
	 * stored in the application object.
	 */
	private PopupWindow popupWindow;
	/**
	 * onClick acts on the play button only while this is false.
	 */
	private boolean isPlay;

	/**
	 * Downloader for guide audio, reused across downloads.
	 */
	private HttpUtils httputils;

	private MediaPlayer player;

	private int screenCenterY;

	/**
	 * closeChildPeopleAnimation stops it when it is non-null.
	 */
	private AnimationDrawable drawable;
	// 景点页面控件

	private List<WCInfo> wcInfos;
	/**
	 * Last list passed to addGuideChild or addFootfallChild. ScenicListener reads it by the
	 * clicked view's id, so whichever of those two methods ran last decides which entry a tap
	 * resolves to.
	 */
	private List<GuideInfo> guideInfos;
	private List<BusinessInfo> businessInfos;
	/**
	 * Spot whose popup is open. showCustomView reads its name, so it must be set before play is
	 * pressed.
	 */
	private GuideInfo guideInfoJ;
	private MyApplication application;
	/**
	 * True from showPopupWindow until the popup is dismissed. onClick starts fresh playback only
	 * while it is true.
	 */
	private boolean isPlayNew;
	/**
	 * Spot markers. addGuideChild hides old ones but keeps them in the list, so refreshViewGuide
	 * still lays them out.
	 */
	public ArrayList<ImageView> views_guide = new ArrayList<ImageView>(); // 景点
	private ArrayList<TextView> views;
	private ArrayList<ImageView> views_footfall; // 人流
	private ArrayList<ImageView> views_business; // 商家
	/**
	 * Position markers. addMyLocation removes earlier ones from the layout before adding a new
	 * one.
	 */
	private ArrayList<ImageView> views_point; // 人物坐标
	private ArrayList<ImageView> views_room; // 洗手间
	/**
	 * Last spot marker built by addGuideChild. showPopupWindow shows the popup through this view
	 * and offsets it by this view's size.
	 */
	private ImageView scenicImageView;
	private File file;
	private int bitmapWidth;
	private int bitmapHeight;
	private PlayerService playerservice;
	/**
	 * Play button of the current popup. It is also published to the application so download
	 * progress is drawn on it.
	 */
	private RoundProgressBar palyImageView;
	private ImageView closeImageView;
	private ImageView detailImageView;
	private ServiceConnection serviceConnection;

	/**
	 * Base of the spot detail page; the guide id is appended to it in onClick.
	 */
	private final String DETAILURL = "http://maps.example/public/webview/html/guideDetails.html?guideId=";

	/**
	 * Creates only the base layout. The ZoomImageView and the marker lists are not created here,
	 * so the map methods need the four-argument constructor.
	 */
	public MapRelativeLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Reads the marker size from 25dp, stores the display area and the player service, and creates
	 * the marker lists. init then adds the zoom view as the first child, so markers added later
	 * draw above it.
	 */
	public MapRelativeLayout2(PrimaryActivity context, int showWidth,
			int showHeight, PlayerService playerservice) {
		super(context);
		application = MyApplication.getInstance();
		pointwidth = DisplayUtil.dip2px(context, 25);
		pointheight = DisplayUtil.dip2px(context, 25);

		this.context = context;

		player = new MediaPlayer();
		httputils = new HttpUtils();
		this.showWidth = showWidth;
		this.showHeight = showHeight;
		this.playerservice = playerservice;
		screenCenterX = (int) (ScreenUtil.displayWidth / 2.0f);
		screenCenterY = (int) (ScreenUtil.displayHeight / 2.0f);
		views = new ArrayList<TextView>();
		views_footfall = new ArrayList<ImageView>();
		views_business = new ArrayList<ImageView>();
		views_point = new ArrayList<ImageView>();
		views_room = new ArrayList<ImageView>();
		init();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The first pass lays children out from their LayoutParams. Later passes are skipped so
		// that direct layout() calls on the markers are not undone.
		if (!islayout) {
			super.onLayout(changed, l, t, r, b);
			islayout = true;
		}
	}

	private void init() {
		initZoomImageView();
	}

	public ZoomImageView getZoomImageView() {
		return zoomImageView;
	}

	/**
	 * The result is always the parent RelativeLayout's handling of the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int tx = 0;
		int ty = 0;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tx = (int) event.getRawX();
			ty = (int) event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			int x = screenCenterX - tx;
			int y = screenCenterY - ty;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	// 初始化ZoomImageView
	private void initZoomImageView() {
		zoomImageView = new ZoomImageView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		zoomImageView.setLayoutParams(params);
		zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		zoomImageView.setScreen_H(showHeight);
		zoomImageView.setmActivity(context);
		zoomImageView.setMapLayout(this);
		zoomImageView.setScreen_W(showWidth);
		addView(zoomImageView);
	}

	// 洗手间
	public void addWCChild(final List<WCInfo> wcInfos) {
		if (wcInfos == null)
			return;
		this.wcInfos = wcInfos;
		if (views_room.size() > 0) {
			for (int i = 0; i < views_room.size(); i++) {
				removeView(views_room.get(i));
			}
		}

		for (int i = 0; i < wcInfos.size(); i++) {
			final WCInfo wcInfo = wcInfos.get(i);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			// With map X "400", scalewidth 0.5 and pointwidth 50 (25dp at density 2), the left
			// margin is 200 - 25 = 175. With map Y "300" and scaleheight 0.5, the top margin is
			// 150 - 50 = 100, so the icon's bottom edge sits on the point.
			lp.setMargins((int) (Float.parseFloat(wcInfo.getMap_X()) * scalewidth)
					- pointwidth / 2,
					(int) (Float.parseFloat(wcInfo.getMap_Y()) * scaleheight)
							- pointheight, 0, 0);

			ImageView wcImageView = new ImageView(context);
			wcImageView.setTag(wcInfo);
			wcImageView.setImageResource(R.drawable.map_icon_washroom);
			wcImageView.setLayoutParams(lp);
			// Also positions the view directly, with the same box as the margins: 175,100 to
			// 225,150 in the example above.
			wcImageView.layout(
					(int) (Float.parseFloat(wcInfo.getMap_X()) * scalewidth)
							- pointwidth / 2,
					(int) (Float.parseFloat(wcInfo.getMap_Y()) * scaleheight)
							- pointheight,
					(int) (Float.parseFloat(wcInfo.getMap_X()) * scalewidth)
							+ pointwidth / 2,
					(int) (Float.parseFloat(wcInfo.getMap_Y()) * scaleheight));
			views_room.add(wcImageView);
			addView(wcImageView);
			this.invalidate();
		}
		// Re-lays the new markers against the zoom view's current position so they match the
		// present pan and zoom.
		refreshViewWC();
	}

	/**
	 * Old spot markers are hidden rather than removed, so the list accumulates across calls. Each
	 * new marker's id is its index in the new list.
	 */
	public void addGuideChild(final List<GuideInfo> guideInfos) {
		if (guideInfos == null)
			return;
		this.guideInfos = guideInfos;
		if (views_guide.size() > 0) {
			for (int i = 0; i < views_guide.size(); i++) {
				views_guide.get(i).setVisibility(View.GONE);
			}

		}

		for (int i = 0; i < guideInfos.size(); i++) {
			final GuideInfo guideInfo = guideInfos.get(i);
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.VERTICAL);
			// Assigned to the field, so after the loop the field holds the last marker, which
			// showPopupWindow uses as its anchor.
			scenicImageView = new ImageView(context);
			scenicImageView.setImageResource(R.drawable.map_icon_locked);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			// The id equals the index in guideInfos, and ScenicListener uses v.getId() to read the
			// same entry back.
			scenicImageView.setId(i);
			scenicImageView.setOnClickListener(new ScenicListener(
					scenicImageView, guideInfo));
			scenicImageView.setTag(guideInfo);
			scenicImageView.setLayoutParams(lp);
			scenicImageView.layout((int) (guideInfo.getMap_X() * scalewidth)
					- pointwidth / 2, (int) (guideInfo.getMap_Y() * scaleheight)
					- pointheight,
					(int) (guideInfo.getMap_X() * scalewidth) + pointwidth / 2,
					(int) (guideInfo.getMap_Y() * scaleheight));
			scenicImageView.setVisibility(View.VISIBLE);
			views_guide.add(scenicImageView);
			addView(scenicImageView);
			this.invalidate();
		}

		refreshViewGuide();

	}

	/**
	 * Pulses the view's alpha between 0.1 and 1 every 500 ms, reversing each time and repeating
	 * until the animation is cleared.
	 */
	public static void startAlpaAnim(View view) {
		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation1.setDuration(500);// 设置持续时间
		alphaAnimation1.setRepeatCount(Animation.INFINITE);
		alphaAnimation1.setRepeatMode(Animation.REVERSE);
		view.setAnimation(alphaAnimation1);
		alphaAnimation1.start();
	}

	// 人流
	public void addFootfallChild(final List<GuideInfo> guideInfos) {
		if (guideInfos == null)
			return;
		this.guideInfos = guideInfos;
		if (views_footfall.size() > 0) {
			for (int i = 0; i < views_footfall.size(); i++) {
				removeView(views_footfall.get(i));
			}
		}

		for (int i = 0; i < guideInfos.size(); i++) {
			final GuideInfo guideInfo = guideInfos.get(i);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			lp.setMargins((int) (guideInfo.getMap_X() * scalewidth)
					- pointwidth / 2,
					(int) (guideInfo.getMap_Y() * scaleheight) - pointheight,
					0, 0);

			ImageView footfall = new ImageView(context);
			footfall.setTag(guideInfo);

			// Picks the comfortable, general or crowded icon from the density label. An empty,
			// null or unmatched label leaves the ImageView without an image.
			String density = guideInfo.getDensity();
			if (density != null && !"".equals(density)) {
				if (density.equals("舒适")) {
					footfall.setImageResource(R.drawable.icon_comfortable);
				} else if (density.equals("一般")) {
					footfall.setImageResource(R.drawable.icon_general);
				} else if (density.equals("拥挤")) {
					footfall.setImageResource(R.drawable.icon_crowded);
				}
			}
			footfall.setLayoutParams(lp);
			footfall.layout(
					(int) (guideInfo.getMap_X() * scalewidth) - pointwidth / 2,
					(int) (guideInfo.getMap_Y() * scaleheight) - pointheight,
					(int) (guideInfo.getMap_X() * scalewidth) + pointwidth / 2,
					(int) (guideInfo.getMap_Y() * scaleheight));
			views_footfall.add(footfall);
			addView(footfall);
			this.invalidate();
		}

		refreshViewFootfall();
	}

	// 商家
	public void addBusinessChild(final List<BusinessInfo> businessInfos) {
		if (businessInfos == null)
			return;
		this.businessInfos = businessInfos;
		if (views_business.size() > 0) {
			for (int i = 0; i < views_business.size(); i++) {
				removeView(views_business.get(i));
			}
		}

		for (int i = 0; i < businessInfos.size(); i++) {
			final BusinessInfo businessInfo = businessInfos.get(i);
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			lp.setMargins(
					(int) (Float.parseFloat(businessInfo.getMap_X()) * scalewidth)
							- pointwidth / 2,
					(int) (Float.parseFloat(businessInfo.getMap_Y()) * scaleheight)
							- pointheight, 0, 0);

			ImageView businessImage = new ImageView(context);
			businessImage.setTag(businessInfo);
			businessImage.setImageResource(R.drawable.map_icon_business);
			businessImage.setLayoutParams(lp);
			businessImage.layout((int) (Float.parseFloat(businessInfo.getMap_X()) * scalewidth)
					- pointwidth / 2, (int) (Float.parseFloat(businessInfo.getMap_Y()) * scaleheight)
					- pointheight, (int) (Float.parseFloat(businessInfo.getMap_X()) * scalewidth)
					+ pointwidth / 2, (int) (Float.parseFloat(businessInfo.getMap_Y()) * scaleheight));
			
			businessImage.setOnClickListener(new OnClickListener() {
				
				// The title is read when the listener is built, so later changes to the
				// BusinessInfo do not reach the dialog.
				String title=businessInfo.getTitle();

				@Override
				public void onClick(View v) {
					DialogMapSpot spotbusiness=new DialogMapSpot(context);
					spotbusiness.setTitle(title);
					spotbusiness.show();
					
				}
			});
			views_business.add(businessImage);
			addView(businessImage);
			this.invalidate();
		}

		refreshViewBusiness();

	}

	// 我的位置
	public void addMyLocation(final LocationPointInfo pointInfo) {
		if (pointInfo == null)
			return;

		if (views_point.size() > 0) {
			for (int i = 0; i < views_point.size(); i++) {
				removeView(views_point.get(i));
			}
		}

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		lp.setMargins((int) (Float.parseFloat(pointInfo.getMap_X()) * scalewidth)
				- pointwidth / 2,
				(int) (Float.parseFloat(pointInfo.getMap_Y()) * scaleheight)
						- pointheight, 0, 0);

		ImageView meImage = new ImageView(context);
		meImage.setTag(pointInfo);
		meImage.setImageResource(R.drawable.map_icon_me);
		meImage.setLayoutParams(lp);
		// This initial box extends 200 pixels further right and down than the other markers'
		// boxes. refreshViewMyPosition right after resets it to the standard marker size.
		meImage.layout(
				(int) (Float.parseFloat(pointInfo.getMap_X()) * scalewidth)
						- pointwidth / 2,
				(int) (Float.parseFloat(pointInfo.getMap_Y()) * scaleheight)
						- pointheight,
				(int) (Float.parseFloat(pointInfo.getMap_X()) * scalewidth)
						+ pointwidth / 2 + 200,
				(int) (Float.parseFloat(pointInfo.getMap_Y()) * scaleheight) + 200);
		views_point.add(meImage);
		addView(meImage);
		this.invalidate();

		refreshViewMyPosition();
	}

	/**
	 * 刷新洗手间位置
	 */
	public void refreshViewWC() {

		// The four values are read as the image's left, top, right and bottom.
		int[] position = zoomImageView.getPosition();
		int l = position[0];
		int t = position[1];
		int r = position[2];
		int b = position[3];

		int childcount2 = views_room.size();
		for (int i = 0; i < childcount2; i++) {
			final WCInfo wcInfo = (WCInfo) views_room.get(i).getTag();
			// The coordinate times scalewidth over showWidth equals the coordinate over the bitmap
			// width. For example, map X 400 on a 2000-pixel bitmap gives 0.2. GeoUtil.getX
			// receives the image's left and right edges with that fraction, and its result is
			// added to the left edge.
			int marginx = (GeoUtil.getX(position[0], position[2],
					Float.parseFloat(wcInfo.getMap_X()) * scalewidth / showWidth));
			int marginy = (GeoUtil.getX(position[1], position[3],
					Float.parseFloat(wcInfo.getMap_Y()) * scaleheight
							/ showHeight));
			// Centres the marker horizontally on the point and rests its bottom on it.
			views_room.get(i).layout(marginx + l - pointwidth / 2,
					marginy + t - pointheight, marginx + l + pointwidth / 2,
					marginy + t);
		}
	}

	/**
	 * 商家刷新位置
	 */
	public void refreshViewBusiness() {

		int[] position = zoomImageView.getPosition();
		int l = position[0];
		int t = position[1];
		int r = position[2];
		int b = position[3];

		int childcount2 = views_business.size();
		for (int i = 0; i < childcount2; i++) {
			final BusinessInfo businessInfo = (BusinessInfo) views_business
					.get(i).getTag();
			int marginx = (GeoUtil.getX(position[0], position[2],
					Float.parseFloat(businessInfo.getMap_X()) * scalewidth
							/ showWidth));
			int marginy = (GeoUtil.getX(position[1], position[3],
					Float.parseFloat(businessInfo.getMap_Y()) * scaleheight
							/ showHeight));
			// Same box as the washroom markers: the point is at the bottom centre.
			views_business
					.get(i)
					.layout(marginx + l - pointwidth / 2,
							marginy + t - pointheight,
							marginx + l + pointwidth / 2, marginy + t);
		}
	}

	/**
	 * Repositions every spot marker in views_guide, including hidden ones.
	 */
	public void refreshViewGuide() {

		int[] position = zoomImageView.getPosition();
		int l = position[0];
		int t = position[1];
		int r = position[2];
		int b = position[3];

		int childcount2 = views_guide.size();
		for (int i = 0; i < childcount2; i++) {
			final GuideInfo guideInfo = (GuideInfo) views_guide.get(i)
					.getTag();
			int marginx = (GeoUtil.getX(position[0], position[2], guideInfo
					.getMap_X() * scalewidth / showWidth));
			int marginy = (GeoUtil.getX(position[1], position[3], guideInfo
					.getMap_Y() * scaleheight / showHeight));
			views_guide.get(i).layout(marginx + l - pointwidth / 2,
					marginy + t - pointheight, marginx + l + pointwidth / 2,
					marginy + t);
		}
	}

	/**
	 * 人流刷新位置
	 */
	public void refreshViewFootfall() {

		int[] position = zoomImageView.getPosition();
		int l = position[0];
		int t = position[1];
		int r = position[2];
		int b = position[3];

		int childcount2 = views_footfall.size();
		for (int i = 0; i < childcount2; i++) {
			final GuideInfo guideInfo = (GuideInfo) views_footfall.get(i)
					.getTag();
			int marginx = (GeoUtil.getX(position[0], position[2], guideInfo
					.getMap_X() * scalewidth / showWidth));
			int marginy = (GeoUtil.getX(position[1], position[3], guideInfo
					.getMap_Y() * scaleheight / showHeight));
			// Crowd markers get a box three marker heights tall, from two heights above the point
			// to one below, unlike the other marker kinds.
			views_footfall.get(i).layout(marginx + l - pointwidth / 2,
					marginy + t - 2 * pointheight, marginx + l + pointwidth / 2,
					marginy + t + pointheight);
		}
	}

	/**
	 * Repositions the user's marker the same way as the washroom markers.
	 */
	public void refreshViewMyPosition() {

		int[] position = zoomImageView.getPosition();
		int l = position[0];
		int t = position[1];
		int r = position[2];
		int b = position[3];

		int childcount2 = views_point.size();
		for (int i = 0; i < childcount2; i++) {
			final LocationPointInfo pointInfo = (LocationPointInfo) views_point
					.get(i).getTag();
			int marginx = (GeoUtil.getX(position[0], position[2],
					Float.parseFloat(pointInfo.getMap_X()) * scalewidth
							/ showWidth));
			int marginy = (GeoUtil.getX(position[1], position[3],
					Float.parseFloat(pointInfo.getMap_Y()) * scaleheight
							/ showHeight));
			views_point.get(i).layout(marginx + l - pointwidth / 2,
					marginy + t - pointheight, marginx + l + pointwidth / 2,
					marginy + t);
		}
	}

	/**
	 * Spots and the user's position are always repositioned. Crowd, washroom and business markers
	 * are repositioned only for status 1, 2 and 6 respectively, and any other status skips all
	 * three.
	 */
	public void refreshAllView() {
		refreshViewGuide();
		refreshViewMyPosition();
		if (status == 1) {
			refreshViewFootfall();
		} else if (status == 2) {
			refreshViewWC();
		} else if (status == 6) {
			refreshViewBusiness();
		}
	}

	/**
	 * 状态改变
	 */
	public void disappearChange() {

		// Hides washrooms for status 1, 5, 6, 7 or 9. This method only sets GONE; nothing here
		// makes a marker visible again.
		if (status == 1 || status == 6 || status == 5 || status == 7
				|| status == 9) {
			for (int i = 0, size = views_room.size(); i < size; i++) {
				views_room.get(i).setVisibility(View.GONE);
			}
		}

		// Hides crowd markers for status 2, 4, 6, 7 or 9.
		if (status == 2 || status == 6 || status == 4 || status == 7
				|| status == 9) {

			for (int i = 0, size = views_footfall.size(); i < size; i++) {
				views_footfall.get(i).setVisibility(View.GONE);
			}
		}

		// Hides spot markers for status 1, 2 or 6.
		if (status == 1 || status == 2 || status == 6) {
			for (int i = 0, size = views_guide.size(); i < size; i++) {
				views_guide.get(i).setVisibility(View.GONE);
			}
		}

		// Hides business markers for status 1, 2, 3, 7 or 9.
		if (status == 1 || status == 2 || status == 3 || status == 7
				|| status == 9) {
			for (int i = 0, size = views_business.size(); i < size; i++) {
				views_business.get(i).setVisibility(View.GONE);
			}
		}

		// Hides the user's marker only for status 8.
		if (status == 8) {
			for (int i = 0, size = views_point.size(); i < size; i++) {
				views_point.get(i).setVisibility(View.GONE);
			}
		}

		// Status 2, 6 or 9 shows a grey copy of the map. Any other status restores the colour
		// bitmap. The grey copy is rebuilt on every call.
		if (status == 2 || status == 6 || status == 9) {
			if (bitmap != null) {
				Bitmap bitmap2 = setBitmapGrey(bitmap);
				zoomImageView.setBackgroundDrawable(new BitmapDrawable(bitmap2));
			}

		} else {
			if (bitmap != null) {
				zoomImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			}

		}
	}

	/**
	 * 关闭子对象动画
	 */
	public void closeChildPeopleAnimation() {
		if (drawable != null)
			drawable.stop();
	}

	/**
	 * Loads the map for jqid. If the cached file exists, it is decoded and sized now. Otherwise it
	 * is downloaded to that path and the activity is restarted so the new instance finds the file.
	 */
	public void loadNetImg(final String jqid, final String url) {

		File file = new File(DirectoryUtil.getDirSiteMapPic(jqid));

		if (file.exists()) {

			// RGB_565 uses two bytes per pixel instead of four. The purgeable options let the
			// system reclaim the decoded pixels under memory pressure.
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			InputStream is = null;
			try {
				is = new FileInputStream(file);

			} catch (FileNotFoundException e) {
				e.printStackTrace();

			}
			bitmap = BitmapFactory.decodeStream(is, null, opt);

			// 如果下载的文件不能正常显示删除文件
			if (bitmap != null) {

				// Shares the map with the rest of the app through the application object.
				MyApplication.getInstance().bitmap = bitmap;

				// 当前图片宽高
				bitmapWidth = bitmap.getWidth();
				bitmapHeight = bitmap.getHeight();
				scalewidth = ((float) showWidth) / bitmapWidth;
				scaleheight = ((float) showHeight) / bitmapHeight;
				LayoutParams params;
				float screenRatio = ScreenUtil.displayWidth
						/ ScreenUtil.displayHeight;
				float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
				// A wide map is fitted by height if filling the display width would make it taller
				// than showHeight; otherwise it is fitted to the display width. For example, a
				// 2000x1000 map (ratio 2) on a 1080-wide display is 540 tall at full width, which
				// is within a showHeight of 1500, so the layout is 1080x540.
				if (bitmapWidth > bitmapHeight) {
					if ((float) (ScreenUtil.displayWidth / bitmapRatio) > showHeight) {
						params = new LayoutParams((int) (showHeight * bitmapRatio),showHeight);
					}else {
						params = new LayoutParams((int) ScreenUtil.displayWidth,(int)(ScreenUtil.displayWidth/bitmapRatio));
					}
					
				} else {
					// A tall map is fitted to the display width if its height-fitted width would
					// exceed showWidth; otherwise it is fitted to showHeight.
					if ((float) (showHeight * bitmapRatio) > showWidth) {
						params = new LayoutParams(
								(int) ScreenUtil.displayWidth,
								(int) (ScreenUtil.displayWidth / bitmapRatio));
					} else {
						params = new LayoutParams(
								(int) (showHeight * bitmapRatio), showHeight);
					}
				}
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				zoomImageView.setLayoutParams(params);
				zoomImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				zoomImageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				// The initial zoom enlarges the fitted image until it fills the other axis. In the
				// 1080x540 example with showHeight 1500, the scale is 1500/540, about 2.78.
				// setBigWidth receives the bitmap size times the same factor, about 5555x2777.
				if (bitmapWidth > bitmapHeight) {
					
					if ((float) (ScreenUtil.displayWidth / bitmapRatio)  > showHeight) {
						zoomImageView
								.scale((float) (showWidth / (showHeight * bitmapRatio)));
						zoomImageView.setBigWidth(
								(int) (showWidth * bitmapWidth / (showHeight * bitmapRatio)),
								(int) (showWidth * bitmapHeight / (showHeight * bitmapRatio)));
					}else {
						zoomImageView
								.scale((float) (showHeight / (ScreenUtil.displayWidth / bitmapRatio)));
						zoomImageView.setBigWidth(
								(int) (showHeight * bitmapWidth / (ScreenUtil.displayWidth / bitmapRatio)),
								(int) (showHeight * bitmapHeight / (ScreenUtil.displayWidth / bitmapRatio)));
					}
				} else {
					if ((float) (showHeight * bitmapRatio) > showWidth) {
						zoomImageView
								.scale((float) (showHeight / (ScreenUtil.displayWidth / bitmapRatio)));
						zoomImageView.setBigWidth(
								(int) (showHeight * bitmapWidth / (ScreenUtil.displayWidth / bitmapRatio)),
								(int) (showHeight * bitmapHeight / (ScreenUtil.displayWidth / bitmapRatio)));
					} else {
						zoomImageView
								.scale((float) (showWidth / (showHeight * bitmapRatio)));
						zoomImageView.setBigWidth(
								(int) (showWidth * bitmapWidth / (showHeight * bitmapRatio)),
								(int) (showWidth * bitmapHeight / (showHeight * bitmapRatio)));
					}
				}
			} else {
				// Deletes a file that cannot be decoded, so the next call downloads it again.
				file.delete();
			}
			// Runs whether or not decoding succeeded.
			context.setDelayed();
			
		} else {

			// Cancelable by the back key but not by touches outside the dialog.
			pd = ProgressDialog.show(context, "", "正在加载,请稍候...", true, true);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
				}
			});
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.download(url, DirectoryUtil.getDirSiteMapPic(jqid),
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
							pd.dismiss();
							// Restarts PrimaryActivity with the same jqid. The new instance finds
							// the downloaded file and takes the decode branch.
							context.finish();
							Intent intent = new Intent(context,
									PrimaryActivity.class);
							intent.putExtra("jqid", jqid);
							context.startActivity(intent);
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							Toast.makeText(context,
									"地图加载失败，请您检查一下网络设置", Toast.LENGTH_SHORT)
									.show();
							pd.dismiss();
						}
					});
		}
	}

	/**
	 * Draws the bitmap into a new ARGB_8888 bitmap of the same size through a zero-saturation
	 * colour matrix. The result is grey, and a new bitmap is allocated on every call.
	 */
	private Bitmap setBitmapGrey(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap faceIconGreyBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(faceIconGreyBitmap);
		Paint paint = new Paint();
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(
				colorMatrix);
		paint.setColorFilter(colorMatrixFilter);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return faceIconGreyBitmap;
	}

	/**
	 * 景点监听
	 */
	class ScenicListener implements OnClickListener {

		private GuideInfo guideInfo;

		/**
		 * Only the GuideInfo is kept; the ImageView argument is not stored.
		 */
		private ScenicListener(ImageView scenic, GuideInfo guideInfo) {
			this.guideInfo = guideInfo;
		}

		@Override
		public void onClick(View v) {
			// Shows the spot's name in the activity's label when both the name and the label
			// exist.
			TextView location_messag = context.getLocation_messag();
			String scenicName = guideInfo.getName();
			if (scenicName != null && !"".equals(scenicName)
					&& location_messag != null) {
				location_messag.setText(scenicName);
			}

			// 点击音频播放
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			// Looks the entry up by the view's id, which addGuideChild set to its list index.
			guideInfoJ = guideInfos.get(v.getId());
			String audioURL = guideInfoJ.getAudioURL();
			showPopupWindow(location, guideInfoJ.getGuide_id(), audioURL);

			// Clears the playback notification, id 1, that showCustomView posts.
			if (application.notificationManager != null) {
				application.notificationManager.cancel(1);
			}

		}
	}

	public void setGuideInfo(GuideInfo guideInfo) {
		this.guideInfoJ = guideInfo;
	}

	/**
	 * Builds the play, details and close popup for one spot. The guide id and audio URL are stored
	 * as view tags, and all three buttons send clicks to this layout's onClick.
	 */
	public void showPopupWindow(int[] location, String guide_id, String audioURL) {
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.musicpopub_item, null);
		palyImageView = (RoundProgressBar) contentView
				.findViewById(R.id.map_icon_play);
		detailImageView = (ImageView) contentView
				.findViewById(R.id.map_icon_details);
		closeImageView = (ImageView) contentView
				.findViewById(R.id.map_icon_close);
		detailImageView.setTag(R.id.tag_first, guide_id);
		palyImageView.setTag(R.id.tag_first, guide_id);
		palyImageView.setTag(R.id.tag_second, audioURL);
		palyImageView.setOnClickListener(this);
		detailImageView.setOnClickListener(this);
		closeImageView.setOnClickListener(this);

		// 设置到application中，下载进度显示在此控件上
		MyApplication.getInstance().myPlayView = palyImageView;
		// Not focusable, so the map underneath keeps receiving key input.
		popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchable(true);
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		// Dismissal clears isPlayNew, so the play button can no longer start new playback.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				isPlayNew = false;
			}

		});
		// 实例化一个透明的ColorDrawable
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		popupWindow.setBackgroundDrawable(dw);
		// The popup sits left of and above the tapped spot. For a location of (300, 800) and a
		// 50x50 marker, it appears at (265, 700).
		popupWindow.showAtLocation(scenicImageView, Gravity.NO_GRAVITY,
				(location[0] - scenicImageView.getWidth()) + 15, location[1]
						- scenicImageView.getHeight() * 2);
		application.myPopupWindow = popupWindow;
		// Marks the popup as freshly opened, then stops any current audio and guide so the new
		// spot starts from silence.
		isPlayNew = true;
		// 停止播放
		playerservice.stopMusic();
		// 停止导播
		context.closeGuide();
	}

	/**
	 * 下载录音到本地
	 * 
	 * @param guide_id
	 * @param url
	 * @param path
	 */
	private void downloadAudioToLocal(final String guide_id, final String url,
			String path) {
		// Does nothing when the file already exists. A finished download only shows a toast, so
		// the user taps play again to hear it.
		File file = new File(path);
		if (!file.exists()) {

			if (url != null) { // 从网络下载
				httputils.download(url, path, new RequestCallBack<File>() {
					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);

						// Sends percent progress to the popup's play button. For example, 512 of
						// 2048 bytes gives 25. A total of zero is skipped to avoid dividing by
						// zero.
						if (total > 0 && MyApplication.getInstance().myPlayView != null) {
							MyApplication.getInstance().myPlayView
									.setProgress((int) ((100 * current) / total));
						}
					}

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						File file = arg0.result;
						if (file != null) {
							Toast.makeText(context, "下载成功，点击播放",
									Toast.LENGTH_SHORT).show();

						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Toast.makeText(context, "网络连接错误", Toast.LENGTH_SHORT)
								.show();
					}
				});
			} else {
				Toast.makeText(context, "下载音频失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_icon_play:
			final String guide_id = (String) v
					.getTag(R.id.tag_first);
			String mp3_url =  (String) v
					.getTag(R.id.tag_second);
			// Each tap posts a fresh notification with id 1, replacing the previous one.
			// showCustomView reads guideInfoJ, so the popup must have been opened first.
			if (!isPlay) {

				NotificationManager manager = showCustomView();
				MyApplication.getInstance().notificationManager = manager;
				String mp3Path = DirectoryUtil.getInstance(context).getDirGuide(guide_id);
				File mp3File = new File(mp3Path);
				if (mp3File.exists()) {

					// While the service is paused, pauseOrPlay toggles playback. Its return value
					// picks the button background, the notification icon and whether the broadcast
					// carries playing or pause.
					if (playerservice.isPause()) {
						boolean isPause = playerservice.pauseOrPlay();
						if (isPause) {
							palyImageView
									.setBackgroundResource(R.drawable.map_icon_play);
							MyApplication
									.getInstance()
									.notification
									.contentView
									.setImageViewResource(
											R.id.paly_pause_music,
											R.drawable.columnnotice_btn_suspend);
							Intent pauaseOrStartIntent = new Intent(context,
									PlayerReceiver.class);
							pauaseOrStartIntent
									.setAction("com.lttclaw.playerReceiver");
							pauaseOrStartIntent.putExtra("action", "playing");
							context.sendBroadcast(pauaseOrStartIntent);
						} else {
							palyImageView
									.setBackgroundResource(R.drawable.map_icon_stop);
							MyApplication
									.getInstance()
									.notification
									.contentView
									.setImageViewResource(
											R.id.paly_pause_music,
											R.drawable.columnnotice_btn_play);
							Intent pauaseOrStartIntent = new Intent(context,
									PlayerReceiver.class);
							pauaseOrStartIntent
									.setAction("com.lttclaw.playerReceiver");
							pauaseOrStartIntent.putExtra("action", "pause");
							context.sendBroadcast(pauaseOrStartIntent);
						}
					} else {

						// Starts the cached file only when nothing is paused and the popup is
						// freshly open. Otherwise the tap changes nothing but the notification.
						if (!playerservice.isPause() && isPlayNew == true) {
							palyImageView
									.setBackgroundResource(R.drawable.map_icon_stop);
							playerservice.playMusic(mp3Path);
							MyApplication
									.getInstance()
									.notification
									.contentView
									.setImageViewResource(
											R.id.paly_pause_music,
											R.drawable.columnnotice_btn_play);
							Intent pauaseOrStartIntent = new Intent(context,
									PlayerReceiver.class);
							pauaseOrStartIntent
									.setAction("com.lttclaw.playerReceiver");
							pauaseOrStartIntent.putExtra("action", "pause");
							context.sendBroadcast(pauaseOrStartIntent);

						}
					}
				} else {
					// With no local file, downloads the audio to the same path the play branch
					// checks, if both the id and the URL are present.
					if (guide_id != null && mp3_url != null) {
						downloadAudioToLocal(guide_id, mp3_url,
								DirectoryUtil.getInstance(context)
										.getDirGuide(guide_id));
					}
				}

			}
			
			break;
		case R.id.map_icon_close:
			// Dismissing the popup also clears isPlayNew through its dismiss listener.
			popupWindow.dismiss();
			playerservice.stopMusic();
			if (application.notificationManager != null) {
				application.notificationManager.cancel(1);
			}
			
			break;
		case R.id.map_icon_details:
			final String guide_id2 =  (String) v
					.getTag(R.id.tag_first);
			// Opens the spot's detail page, titled with the spot name from the database or a fixed
			// fallback. It then closes the popup, stops audio and removes the notification.
			if (guide_id2 != null && guide_id2.length() > 0) {

				Intent webViewIntent = new Intent(context, WebActivity.class);

				webViewIntent
						.putExtra("urlvalue", DETAILURL + guide_id2);
				webViewIntent.putExtra("webtype", "景点详情");
				webViewIntent.putExtra("type", "spotdetail");
				GuideInfo myInfo = DbHelper.getGuideByGuideId(guide_id2);
				if (myInfo != null) {
					webViewIntent.putExtra("usertitle", myInfo.getName());
				} else {
					webViewIntent.putExtra("usertitle", "景点详情");
				}
				context.startActivity(webViewIntent);

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				if (playerservice != null) {
					playerservice.stopMusic();
				}
				if (MyApplication.getInstance().notificationManager != null) {
					MyApplication.getInstance().notificationManager.cancel(1);
				}

			} else {
				Toast.makeText(context, "进入景点详情失败", Toast.LENGTH_SHORT).show();
			}

		}
		
	}

	/**
	 * Builds the ongoing playback notification from a custom layout. Play and pause go to
	 * PlayerService, close goes to PlayerReceiver, and the title reopens PrimaryActivity for the
	 * current jqid.
	 */
	@SuppressWarnings("deprecation")
	private NotificationManager showCustomView() {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.music_notification);
		remoteViews.setTextViewText(R.id.title_title, guideInfoJ.getName());
		Intent reActivity = new Intent(context, MapRelativeLayout2.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				reActivity, 0);
		remoteViews.setOnClickPendingIntent(R.id.ll_parent, pIntent);
		Intent pauaseOrStartIntent = new Intent(context, PlayerService.class);
		pauaseOrStartIntent.putExtra("action", "pause");
		// Request codes 1 and 2 for the service and title intents keep them from being merged by
		// the system. FLAG_UPDATE_CURRENT refreshes their extras on every call.
		PendingIntent pausepi = PendingIntent.getService(context, 1,
				pauaseOrStartIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.paly_pause_music, pausepi);
		Intent closeIntent = new Intent(context, PlayerReceiver.class);
		closeIntent.putExtra("action", "close");
		closeIntent.setAction("com.lttclaw.playerReceiver");
		PendingIntent closepi = PendingIntent.getBroadcast(context, 0,
				closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.close, closepi);
		Intent intent3 = new Intent(context, PrimaryActivity.class);
		intent3.putExtra("jqid", context.jqid);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 2,
				intent3, PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.title_title, contentIntent);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// Ongoing, so the user cannot swipe it away. It is cleared only through cancel(1).
		builder.setContent(remoteViews).setSmallIcon(R.drawable.icon)
				.setOngoing(true).setTicker("playing");
		Notification notification = builder.build();
		// Stored in the application so onClick can change the play and pause icon in its content
		// view.
		MyApplication.getInstance().notification = notification;
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(1, notification);
		return manager;
	}
}
