/*
 * Photo editing screen: the image from the "imgUri" extra is shown in a GPU filter view and a
 * TouchImageView, and the user adds filters, frames or text frames picked from a three-tab strip.
 * currentTab (0 filter, 1 frame, 2 text) selects which cached FilterItem list the item strip and
 * the random button use. Filter results are copied from gpuImageView into mirrorImageView; frames
 * go on boundImage in 4:3 mode or boundImageOverlay in 1:1 mode. Text is edited in
 * LableEditActivity, with state passed through the LableUtils instance. Captures of picShotLayout
 * are cropped to a centred square in 1:1 mode, then saved or shared.
 */
package com.melritix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.FilterAdapter;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.constant.ItemType;
import com.melritix.constant.ScreenConfig;
import com.melritix.dialog.ConfirmDialog;
import com.melritix.dialog.OnDialogClickListener;
import com.melritix.filter.FilterFactory;
import com.melritix.filter.FilterType;
import com.melritix.model.FilterItem;
import com.melritix.service.GeneralPlayerService;
import com.melritix.util.DisplayUtil;
import com.melritix.util.LableUtils;
import com.melritix.util.NetworkUtil;
import com.melritix.util.StorageUtil;
import com.melritix.util.ToastUtil;
import com.melritix.view.MyLinearLayout;
import com.melritix.view.SharePopupWindow;
import com.melritix.view.TouchImageView;
import com.melritix.view.VerticalTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * All taps arrive in onClick because initListeners registers this activity on every button. Slides
 * on the tab strip and list picks go to the static nested listener classes, each holding an
 * explicit reference to this activity.
 */
public class BeautifyPhotosActivity extends BaseActivity {
	private ImageView takePicButton;
	private ImageView shareButton;
	private ImageView magicButton;
	private ImageView randomButton;
	private TextView cancelText;
	/**
	 * Tab strip holding the three tool tabs; scrollViewGroup shifts it sideways by tabSpacing
	 * pixels for each tab moved.
	 */
	private MyLinearLayout magicViewGroup;
	private TextView magicTabOne;
	private TextView magicTabTwo;
	private TextView magicTabThree;
	/**
	 * Container of the horizontal item list. The magic button makes it visible and
	 * FilterToggleAnimationListener hides it when its closing animation ends.
	 */
	LinearLayout magicFilterLayout;
	private FrameLayout filterToggleLayout;
	/**
	 * Index 0 is the unselected tab text colour and index 1 the selected one; filled in initData
	 * before updateMagicTabs first reads it.
	 */
	private int[] tabColors;
	private LinearLayout rootLayout;
	private LinearLayout scale1Layout;// 1:1 scale1-->1*1; scale2 -->4:3
	private LinearLayout scale2Layout;
	/**
	 * Frame layer sized to the 4:3 area; in 4:3 mode it shows the picked frame, and in 1:1 mode it
	 * shows the one2one drawable.
	 */
	ImageView boundImage;
	/**
	 * Square layer centred in the 4:3 area; in 1:1 mode it carries the square frame taken from
	 * frameResIds.
	 */
	ImageView boundImageOverlay;
	/**
	 * Shows the decoded original or the latest GPU capture; hidden while a filter is being picked
	 * so the live GPU rendering is visible instead.
	 */
	TouchImageView mirrorImageView;
	/**
	 * Container whose drawing cache becomes the saved or shared picture; the text frame is added
	 * here as a child above the other layers.
	 */
	FrameLayout picShotLayout;
	/**
	 * Square frame drawables for 1:1 mode, indexed by frame list position minus 1, so position 1
	 * picks frame1_square and position 17 picks frame17_square.
	 */
	int[] frameResIds;
	/**
	 * Text frame currently attached to picShotLayout, or null; it is removed before another one is
	 * added, since a view can have only one parent.
	 */
	View currentFrameView;
	/**
	 * The sixteen inflated text-frame layouts, indexed by text list position minus 1, so list
	 * position 5 attaches frameViews.get(4).
	 */
	List<View> frameViews;
	/**
	 * For each text frame N, rlTextN is the clickable text box, rlTextNParams and frameTvNParams
	 * are the layout params handed to the editor, and frameTvN shows the text (a VerticalTextView
	 * for frames 2, 3, 9 and 11).
	 */
	RelativeLayout.LayoutParams rlText3Params;
	RelativeLayout.LayoutParams frameTv3Params;
	RelativeLayout rlText4;
	RelativeLayout.LayoutParams rlText4Params;
	RelativeLayout.LayoutParams frameTv4Params;
	RelativeLayout rlText5;
	RelativeLayout.LayoutParams rlText5Params;
	TextView frameTv5;
	RelativeLayout.LayoutParams frameTv5Params;
	RelativeLayout rlText6;
	RelativeLayout.LayoutParams rlText6Params;
	TextView frameTv6;
	RelativeLayout.LayoutParams frameTv6Params;
	RelativeLayout rlText7;
	RelativeLayout.LayoutParams rlText7Params;
	TextView frameTv7;
	RelativeLayout.LayoutParams frameTv7Params;
	RelativeLayout rlText8;
	RelativeLayout.LayoutParams rlText8Params;
	TextView frameTv8;
	RelativeLayout.LayoutParams frameTv8Params;
	RelativeLayout rlText9;
	RelativeLayout.LayoutParams rlText9Params;
	private VerticalTextView frameTv9;
	RelativeLayout.LayoutParams frameTv9Params;
	RelativeLayout rlText10;
	private VerticalTextView frameTv3;
	TextView frameTv4;
	/**
	 * Drawable id from the "bound" extra; 0 means none was passed and boundImage keeps its layout
	 * content.
	 */
	private int boundResId;
	private int pictxtType;// 图文类型
	/**
	 * Also overwritten by onActivityResult with the last edited text, so it holds the most recent
	 * text whichever way it arrived.
	 */
	String carryString; //携带的字符串
	/**
	 * Selects saveFile's hand-off: true returns the saved file to the caller as a result, false
	 * opens ReleaseTimeTour.
	 */
	private boolean isRelease;
	/**
	 * Kept so saveFile can put the result extras on this same intent and hand it back through
	 * setResult.
	 */
	private Intent launchIntent;
	/**
	 * These lists are built lazily by getFilterList and then reused, which lets
	 * FilterItemClickListener tell the tools apart by reference.
	 */
	private List<FilterItem> filterItems;
	private List<FilterItem> frameItems;
	private List<FilterItem> unusedItems;
	private List<FilterItem> pictextItems;
	private TextView titleText;
	/**
	 * Decoded from the "imgUri" content; stays null when opening or decoding fails.
	 */
	private Bitmap originalBitmap;
	TextView frameTv1;
	/**
	 * LableUtils instance from getInstance; its position is the attached text frame number (1 to
	 * 16, 0 for none) and it carries edit state to and from LableEditActivity.
	 */
	LableUtils textEditHelper;
	RelativeLayout.LayoutParams rlText1Params;
	RelativeLayout.LayoutParams frameTv1Params;
	RelativeLayout rlText1;
	RelativeLayout rlText2;
	RelativeLayout.LayoutParams rlText2Params;
	private VerticalTextView frameTv2;
	RelativeLayout.LayoutParams frameTv2Params;
	RelativeLayout rlText3;
	RelativeLayout.LayoutParams rlText10Params;
	TextView frameTv10;
	RelativeLayout.LayoutParams frameTv10Params;
	RelativeLayout rlText11;
	RelativeLayout.LayoutParams rlText11Params;
	private VerticalTextView frameTv11;
	RelativeLayout.LayoutParams frameTv11Params;
	RelativeLayout rlText12;
	RelativeLayout.LayoutParams rlText12Params;
	TextView frameTv12;
	RelativeLayout.LayoutParams frameTv12Params;
	RelativeLayout rlText13;
	RelativeLayout.LayoutParams rlText13Params;
	TextView frameTv13;
	RelativeLayout.LayoutParams frameTv13Params;
	RelativeLayout rlText14;
	RelativeLayout.LayoutParams rlText14Params;
	TextView frameTv14;
	RelativeLayout.LayoutParams frameTv14Params;
	RelativeLayout rlText15;
	RelativeLayout.LayoutParams rlText15Params;
	TextView frameTv15;
	RelativeLayout.LayoutParams frameTv15Params;
	RelativeLayout rlText16;
	RelativeLayout.LayoutParams rlText16Params;
	TextView frameTv16;
	RelativeLayout.LayoutParams frameTv16Params;
	List<View> viewList;
	private FrameLayout frameContainer;
	/**
	 * frameImageN and frameRectViewN are the iv_rect and view_rect views of text frame N, hidden
	 * by setIsShowEditTextPhoto before a capture and shown again after.
	 */
	private ImageView frameImage1;
	private View frameRectView1;
	private ImageView frameImage2;
	private View frameRectView2;
	private ImageView frameImage3;
	private View frameRectView3;
	private ImageView frameImage4;
	private View frameRectView4;
	private ImageView frameImage5;
	private View frameRectView5;
	private ImageView frameImage6;
	private View frameRectView6;
	private ImageView frameImage7;
	private View frameRectView7;
	private ImageView frameImage8;
	private View frameRectView8;
	private ImageView frameImage9;
	private View frameRectView9;
	private ImageView frameImage10;
	private View frameRectView10;
	private ImageView frameImage11;
	private View frameRectView11;
	private ImageView frameImage12;
	private View frameRectView12;
	private ImageView frameImage13;
	private View frameRectView13;
	private ImageView frameImage14;
	private View frameRectView14;
	private ImageView frameImage15;
	private View frameRectView15;
	private ImageView frameImage16;
	private View frameRectView16;
	private int unusedIndex1;
	private int unusedIndex2;
	private int unusedIndex3;
	private int unusedIndex4;
	private RecyclerView filterRecyclerView;
	private LinearLayoutManager filterLayoutManager;
	private Random random;
	GPUImageView gpuImageView;
	/**
	 * Keyed cache of FilterItem objects; nothing in this class reads or writes it.
	 */
	private HashMap<Integer, FilterItem> itemCache = new HashMap<Integer, FilterItem>();

	@Override
	protected int showLayoutView() {
		return R.layout.beautifyphotos_activity;
	}

	/**
	 * Finds the views, goes full screen and sets up the horizontal item list; all sizing and data
	 * loading happen later in initData.
	 */
	@Override
	protected void initView() {
		// 全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		gpuImageView = (GPUImageView) findView(R.id.beautifyphotos_pic);
		magicViewGroup = (MyLinearLayout) findView(R.id.beautifyphotos_magic_viewgroup);
		magicTabOne = (TextView) findView(R.id.beautifyphotos_magic_tv1);
		magicTabTwo = (TextView) findView(R.id.beautifyphotos_magic_tv2);
		magicTabThree = (TextView) findView(R.id.beautifyphotos_magic_tv3);
		cancelText = (TextView) findView(R.id.beautifyphotos_cancel);
		boundImage = (ImageView) findView(R.id.beautifyphotos_bound);
		boundImageOverlay = (ImageView) findView(R.id.beautifyphotos_bound1);
		magicFilterLayout = (LinearLayout) findView(R.id.beautifyphotos_magic_filter);
		filterToggleLayout = (FrameLayout) findView(R.id.beautifyphotos_filter_toggle);
		picShotLayout = (FrameLayout) findView(R.id.beautifyphotos_pic_shot);
		mirrorImageView = (TouchImageView) findView(R.id.beautifyphotos_pic_mirror);
		titleText = (TextView) findView(R.id.tv_camera_title);
		takePicButton = (ImageView) findView(R.id.beautifyphotos_takepic);
		shareButton = (ImageView) findView(R.id.beautifyphotos_share);
		magicButton = (ImageView) findView(R.id.beautifyphotos_magic);
		randomButton = (ImageView) findView(R.id.beautifyphotos_random);;
		// RecyclerView的布局属性要用支持库自己的R（这里没有），所以在代码里创建，放进布局中的容器
		filterRecyclerView = new RecyclerView(this);
		((FrameLayout) findView(R.id.beautifyphotos_filter_listView)).addView(filterRecyclerView);
		rootLayout = (LinearLayout) findView(R.id.beautifyphotos);
		filterLayoutManager = new LinearLayoutManager(this);
		filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		filterRecyclerView.setLayoutManager(filterLayoutManager);
		scale1Layout = (LinearLayout) findView(R.id.beautifyphotos_scale1);
		scale2Layout = (LinearLayout) findView(R.id.beautifyphotos_scale2);
		// The strip starts centred; scrollViewGroup later replaces this gravity with explicit
		// margins. The params object is changed in place, so the change takes effect on the next
		// layout pass.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) magicViewGroup.getLayoutParams();
		lp.gravity = Gravity.CENTER_HORIZONTAL;

	}

	int currentTab = 0;
	private int tabSpacing = 0;
	boolean isFourThreeRatio = true;
	int filterIndex = 0;
	int frameIndex = 0;
	int pictextIndex = 0;

	/**
	 * Reads the launch extras, sizes the layers, loads the picture and restores carried text. The
	 * order matters: tabColors must exist before updateMagicTabs, and initFrameViews must run
	 * before showCarriedText reads the helper and frameViews.
	 */
	@Override
	protected void initData() {
		launchIntent = getIntent();
		String pic_uri = launchIntent.getStringExtra("imgUri");
		boundResId = launchIntent.getIntExtra("bound", 0);
		pictxtType = launchIntent.getIntExtra("pictxt", 0);
		carryString = launchIntent.getStringExtra("carryString");
		isRelease = launchIntent.getBooleanExtra("isRelease", false);
		// Pixel distance the strip moves per tab; at a density of 3, 40 dp gives 120 px.
		tabSpacing = DisplayUtil.dip2px(this, 40);
		Resources resources = getResources();
		random = new Random();
		tabColors = new int[] { resources.getColor(R.color.light_grey), resources.getColor(R.color.theme_select_color) };
		frameResIds = new int[] { R.drawable.frame1_square, R.drawable.frame2_square, R.drawable.frame3_square,
				R.drawable.frame4_square, R.drawable.frame5_square, R.drawable.frame6_square, R.drawable.frame7_square,
				R.drawable.frame8_square, R.drawable.frame9_square, R.drawable.frame10_square,
				R.drawable.frame11_square, R.drawable.frame12_square, R.drawable.frame13_square,
				R.drawable.frame14_square, R.drawable.frame15_square, R.drawable.frame16_square,
				R.drawable.frame17_square };
		// The GPU view, the frame layer and the touch view all get screenWidth by screenWidth*4/3,
		// for example 1080 by 1440. Integer division rounds down, so a width of 1081 gives 1441.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) gpuImageView.getLayoutParams();
		params.width = ScreenConfig.screenWidth;
		params.height = ScreenConfig.screenWidth * 4 / 3;
		gpuImageView.setLayoutParams(params);
		FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) boundImage.getLayoutParams();
		params1.width = ScreenConfig.screenWidth;
		params1.height = ScreenConfig.screenWidth * 4 / 3;
		boundImage.setLayoutParams(params1);
		FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams) mirrorImageView.getLayoutParams();
		params2.width = ScreenConfig.screenWidth;
		params2.height = ScreenConfig.screenWidth * 4 / 3;
		mirrorImageView.setLayoutParams(params2);
		mirrorImageView.setDesignWidth(ScreenConfig.screenWidth);
		mirrorImageView.setDesignHeight(ScreenConfig.screenWidth * 4 / 3);
		// A screen-wide square centred in the 4:3 area: at 1080 px wide it starts 180 px below the
		// top of a 1440 px area, the same band the 1:1 crop keeps.
		FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams) boundImageOverlay.getLayoutParams();
		params3.width = ScreenConfig.screenWidth;
		params3.height = ScreenConfig.screenWidth;
		params3.gravity = Gravity.CENTER;
		boundImageOverlay.setLayoutParams(params3);
		if (pic_uri != null) {
			// The GPU view gets the URI to render filters, while the same content is decoded again
			// below into a plain bitmap for the touch view.
			gpuImageView.setImage(Uri.parse(pic_uri));

			InputStream bitmapIs = null;
			try {
				bitmapIs = this.getContentResolver().openInputStream(Uri.parse(pic_uri));
				originalBitmap = BitmapFactory.decodeStream(bitmapIs);
				// decodeStream returns null for data it cannot decode; then the touch view stays
				// empty and the GPU view stays visible as the only display.
				if (originalBitmap != null) {
					mirrorImageView.setBitmap(originalBitmap);
					// INVISIBLE rather than GONE keeps the GPU view in the layout, so it can be
					// shown again for filtering without a size change.
					gpuImageView.setVisibility(View.INVISIBLE);
				}
				bitmapIs.close();
			} catch (Exception e) {
				// On any failure the stream, if it was opened, is closed here, and the screen
				// continues with originalBitmap left null.
				if (bitmapIs != null) {
					try {
						bitmapIs.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}

		}
		// currentTab is still 0 here, so the first tab is drawn highlighted and scaled.
		updateMagicTabs();
		initFrameViews();
		if (boundResId != 0) {
			boundImage.setImageResource(boundResId);
		}
		// Needs textEditHelper and frameViews, which initFrameViews has just created.
		showCarriedText();

	}

	/**
	 * If carryString is non-empty and the helper already holds a frame position N from 1 to 16,
	 * attaches frameViews[N-1] at the 4:3 size and shows the text in frameTvN. Vertical views take
	 * it through setStringDatas, the others through setText. With position 0 no text frame is
	 * attached, and the carried text is kept only in the field.
	 */
	private void showCarriedText() {
		if(isNotEmpty(carryString)){
			int textEditPosition = textEditHelper.getPosition();
			if(textEditPosition != 0){
				if(currentFrameView != null){
					picShotLayout.removeView(currentFrameView);
				}
				currentFrameView = frameViews.get(textEditPosition-1);
				// The 4:3 size fits here because isFourThreeRatio starts as true and nothing has
				// switched it yet.
				picShotLayout.addView(currentFrameView, ScreenConfig.screenWidth, (ScreenConfig.screenWidth * 4) / 3);
				switch (textEditPosition) {
				case 1:
					frameTv1.setText(carryString);
					break;
				case 2:
					frameTv2.setStringDatas(carryString);
					break;
				case 3:
					frameTv3.setStringDatas(carryString);
					break;
				case 4:
					frameTv4.setText(carryString);
					break;
				case 5:
					frameTv5.setText(carryString);
					break;
				case 6:
					frameTv6.setText(carryString);
					break;
				case 7:
					frameTv7.setText(carryString);
					break;
				case 8:
					frameTv8.setText(carryString);
					break;
				case 9:
					frameTv9.setStringDatas(carryString);
					break;
				case 10:
					frameTv10.setText(carryString);
					break;
				case 11:
					frameTv11.setStringDatas(carryString);
					break;
				case 12:
					frameTv12.setText(carryString);
					break;
				case 13:
					frameTv13.setText(carryString);
					break;
				case 14:
					frameTv14.setText(carryString);
					break;
				case 15:
					frameTv15.setText(carryString);
					break;
				case 16:
					frameTv16.setText(carryString);
					break;
				}
			}
		}
	}

	/**
	 * Takes a 0-based index (0 is text frame 1) and shows or hides that frame's iv_rect and
	 * view_rect. In both cases it sets the text background to transparent. Called around captures
	 * so those views are absent from the bitmap. An index outside 0 to 15, such as -1, matches no
	 * case and changes nothing.
	 */
	public void setIsShowEditTextPhoto(int position,boolean isShowVisibility) {
		switch (position) {
		case 0:
			isShowEditVisible(isShowVisibility,frameImage1,frameRectView1);
			if(frameTv1 != null){
				frameTv1.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 1:
			isShowEditVisible(isShowVisibility, frameImage2, frameRectView2);
			if(frameTv2 != null){
				frameTv2.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 2:
			isShowEditVisible(isShowVisibility, frameImage3, frameRectView3);
			if(frameTv3 != null){
				frameTv3.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 3:
			isShowEditVisible(isShowVisibility, frameImage4, frameRectView4);
			if(frameTv4 != null){
				frameTv4.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 4:
			isShowEditVisible(isShowVisibility, frameImage5, frameRectView5);
			if(frameTv5 != null){
				frameTv5.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 5:
			isShowEditVisible(isShowVisibility, frameImage6, frameRectView6);
			if(frameTv6 != null){
				frameTv6.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 6:
			isShowEditVisible(isShowVisibility, frameImage7, frameRectView7);
			if(frameTv7 != null){
				frameTv7.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 7:
			isShowEditVisible(isShowVisibility, frameImage8, frameRectView8);
			if(frameTv8 != null){
				frameTv8.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 8:
			isShowEditVisible(isShowVisibility, frameImage9, frameRectView9);
			if(frameTv9 != null){
				frameTv9.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 9:
			isShowEditVisible(isShowVisibility, frameImage10, frameRectView10);
			if(frameTv10 != null){
				frameTv10.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 10:
			isShowEditVisible(isShowVisibility, frameImage11, frameRectView11);
			if(frameTv11 != null){
				frameTv11.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 11:
			isShowEditVisible(isShowVisibility, frameImage12, frameRectView12);
			if(frameTv12 != null){
				frameTv12.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 12:
			isShowEditVisible(isShowVisibility, frameImage13, frameRectView13);
			if(frameTv13 != null){
				frameTv13.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 13:
			isShowEditVisible(isShowVisibility, frameImage14, frameRectView14);
			if(frameTv14 != null){
				frameTv14.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 14:
			isShowEditVisible(isShowVisibility, frameImage15, frameRectView15);
			if(frameTv15 != null){
				frameTv15.setBackgroundResource(R.drawable.transparent);
			}
			break;
		case 15:
			isShowEditVisible(isShowVisibility, frameImage16, frameRectView16);
			if(frameTv16 != null){
				frameTv16.setBackgroundResource(R.drawable.transparent);
			}
			break;
		}
	}

	/**
	 * Every button reports to onClick; horizontal slides on the tab strip are handled by
	 * MagicSlideListener instead.
	 */
	@Override
	protected void initListeners() {
		magicTabOne.setOnClickListener(this);
		magicTabTwo.setOnClickListener(this);
		magicTabThree.setOnClickListener(this);
		filterToggleLayout.setOnClickListener(this);
		takePicButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		magicButton.setOnClickListener(this);
		randomButton.setOnClickListener(this);
		cancelText.setOnClickListener(this);
		scale1Layout.setOnClickListener(this);
		scale2Layout.setOnClickListener(this);
		magicViewGroup.setmSetOnSlideListener(new MagicSlideListener(this));
	}

	/**
	 * isFastDoubleClick is checked per view id before any case runs, so a quick repeated tap on
	 * the same control is dropped.
	 */
	@Override
	public void onClick(View v) {
		if (NetworkUtil.isFastDoubleClick(v.getId())) {
			return;
		}
		switch (v.getId()) {
		// Moves the strip right by currentTab tab widths, so from tab 2 it shifts by +2 ×
		// tabSpacing; from tab 0 there is no shift.
		case R.id.beautifyphotos_magic_tv1:
			titleText.setText(magicTabOne.getText().toString());
			if (currentTab > 0) {
				scrollViewGroup(currentTab);
			}
			currentTab = 0;
			updateMagicTabs();
			break;
		// From tab 2 the strip shifts one tab to the right and from tab 0 one tab to the left;
		// from tab 1 it stays put.
		case R.id.beautifyphotos_magic_tv2:
			titleText.setText(magicTabTwo.getText().toString());
			if (currentTab > 1) {
				scrollViewGroup(1);
			}
			if (currentTab < 1) {
				scrollViewGroup(-1);
			}
			currentTab = 1;
			updateMagicTabs();
			break;
		case R.id.beautifyphotos_magic_tv3:
			titleText.setText(magicTabThree.getText().toString());
			// The offset currentTab - 2 gives -2 from tab 0 and -1 from tab 1, shifting the strip
			// left.
			if (currentTab < 2) {
				scrollViewGroup(currentTab - 2);
			}
			currentTab = 2;
			updateMagicTabs();
			break;

		case R.id.beautifyphotos_cancel:
			showExitDialog();
			break;
		case R.id.beautifyphotos_takepic:
			// The button stays disabled while the layers are captured and written, and is enabled
			// again at the end of this case.
			takePicButton.setEnabled(false);
			// The helper's position is 1-based, so frame N is hidden through index N - 1.
			int textEditPosition = textEditHelper.getPosition();
			if (textEditPosition != 0) {
				setIsShowEditTextPhoto(textEditPosition - 1, false);
			}
			com.lidroid.xutils.util.LogUtils.e("position:"+textEditPosition);
			// Captures everything stacked in picShotLayout: the GPU or touch view, both frame
			// layers and any attached text frame.
			Bitmap viewBitmap = getViewBitmap(picShotLayout);
			// The helper's position is 1-based (0 = no text frame), setIsShowEditTextPhoto is
			// 0-based: the chosen frame's markers are shown again after the capture.
			if (textEditPosition >= 0) {
				// With no text frame attached the position is 0, so this passes -1, which matches
				// no case in setIsShowEditTextPhoto.
				setIsShowEditTextPhoto(textEditPosition - 1, true);
			}
			if (viewBitmap != null) {
				// In 4:3 mode the full capture is written unchanged.
				if (isFourThreeRatio) {
					if (StorageUtil.getDirSysPhoto() != null) {
						// The name is a fixed prefix plus the current time in milliseconds, so two
						// saves in different milliseconds get different files.
						String filePath = StorageUtil.getDirSysPhoto() + File.separator + "Ailv"
								+ System.currentTimeMillis() + ".jpg";
						// When the write succeeds, saveFile hands the file on and finishes this
						// activity, so the toast and the media scan below run while it is
						// finishing.
						saveFile(viewBitmap, filePath);
						File file = new File(filePath);
						// saveFile catches its own IO errors, so the existence check is the only
						// sign here that the write worked.
						if (file.exists()) {
							ToastUtil.customToast(this, "照片已保存至本地相册");
							Uri uri = Uri.fromFile(file);
							// ACTION_MEDIA_SCANNER_SCAN_FILE asks the media scanner to index the
							// new file, so it appears in gallery apps.
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(uri);
							this.sendBroadcast(intent);
						}
					}
				} else {

					// Crops the centred square: a 1080×1440 capture gives y = (1440 - 1080) / 2 =
					// 180 and a 1080×1080 result. This needs the height to be at least the width,
					// since createBitmap rejects a negative y.
					Bitmap s = Bitmap.createBitmap(viewBitmap, 0, (viewBitmap.getHeight() - viewBitmap.getWidth()) / 2,
							viewBitmap.getWidth(), viewBitmap.getWidth(), new Matrix(), false);
					if (StorageUtil.getDirSysPhoto() != null) {
						String filePath = StorageUtil.getDirSysPhoto() + File.separator + "Ailv"
								+ System.currentTimeMillis() + ".jpg";
						saveFile(s, filePath);
						File file = new File(filePath);
						if (file.exists()) {
							ToastUtil.customToast(this, "照片已保存至本地相册");
							Uri uri = Uri.fromFile(file);
							Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							intent.setData(uri);
							this.sendBroadcast(intent);
						}
					}
				}

			}
			takePicButton.setEnabled(true);
			break;
		case R.id.beautifyphotos_share:
			// takePicButton is disabled here too and is re-enabled in each finally block once the
			// write is done.
			takePicButton.setEnabled(false);
			Bitmap sharepic = getViewBitmap(picShotLayout);
			if (sharepic != null) {
				if (isFourThreeRatio) {
					if (StorageUtil.getDirSysPhoto() != null) {
						// The AilvShare prefix plus milliseconds keeps share files apart from the
						// files written by the save button.
						String filePath = StorageUtil.getDirSysPhoto() + File.separator + "AilvShare"
								+ System.currentTimeMillis() + ".jpg";
						try {
							OutputStream os = new FileOutputStream(filePath);
							if (os != null) {
								sharepic.compress(Bitmap.CompressFormat.PNG, 90, os);
								os.flush();
								os.close();
								String absolutePath = new File(filePath).getAbsolutePath();
								com.lidroid.xutils.util.LogUtils.e("isFour2Three:" + absolutePath);
								// The popup is shown only when a network is available; otherwise
								// only the toast appears, and the file stays on disk.
								if (NetworkUtil.isOpenNetwork(this)) {
									// SharePopupWindow receives only the absolute path of the
									// written file and is anchored at the bottom centre of
									// rootLayout.
									SharePopupWindow s = new SharePopupWindow(this, null, null, absolutePath, null);
									s.showAtLocation(this.rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								} else {
									ToastUtil.customToast(this, "网络异常，请稍后重试");
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							takePicButton.setEnabled(true);
						}
					}
				} else {
					// Same centred-square crop as the save button, for example offset 180 for a
					// 1080×1440 capture.
					Bitmap s = Bitmap.createBitmap(sharepic, 0, (sharepic.getHeight() - sharepic.getWidth()) / 2,
							sharepic.getWidth(), sharepic.getWidth(), new Matrix(), false);
					if (StorageUtil.getDirSysPhoto() != null) {
						String filePath = StorageUtil.getDirSysPhoto() + File.separator + "AilvShare"
								+ System.currentTimeMillis() + ".jpg";
						try {
							OutputStream os = new FileOutputStream(filePath);
							if (os != null) {
								s.compress(Bitmap.CompressFormat.PNG, 90, os);
								os.flush();
								os.close();
								String absolutePath = new File(filePath).getAbsolutePath();
								com.lidroid.xutils.util.LogUtils.e("isFour2Three，false:" + absolutePath);
								if (NetworkUtil.isOpenNetwork(this)) {
									SharePopupWindow sh = new SharePopupWindow(this, null, null, absolutePath, null);
									sh.showAtLocation(this.rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
								} else {
									ToastUtil.customToast(this, "网络异常，请稍后重试");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							takePicButton.setEnabled(true);
						}
					}
				}
			}

			break;
		// Switches to 1:1 mode. boundImage takes the one2one drawable, the square overlay is
		// cleared and the attached text frame is detached. The tool highlight then resets to the
		// filter tab.
		case R.id.beautifyphotos_scale1:
			scale1Layout.setVisibility(View.GONE);
			scale2Layout.setVisibility(View.VISIBLE);
			isFourThreeRatio = false;
			boundImage.setImageResource(R.drawable.one2one);
			boundImageOverlay.setImageResource(R.drawable.transparent);
			if (currentFrameView != null) {
				picShotLayout.removeView(currentFrameView);
			}

			currentTab = 0;
			updateMagicTabs();
			break;
		// Returns to 4:3 mode: both frame layers are cleared, the text frame is detached and the
		// filter tab is highlighted again.
		case R.id.beautifyphotos_scale2:
			scale1Layout.setVisibility(View.VISIBLE);
			scale2Layout.setVisibility(View.GONE);
			isFourThreeRatio = true;
			boundImage.setImageResource(R.drawable.transparent);
			boundImageOverlay.setImageResource(R.drawable.transparent);
			if (currentFrameView != null) {
				picShotLayout.removeView(currentFrameView);
			}
			currentTab = 0;
			updateMagicTabs();
			break;
		// Opens the item list for the current tool. For filters, the GPU view is shown and the
		// touch view hidden, so each pick renders live.
		case R.id.beautifyphotos_magic: {
			if ((currentTab % 3) == 0) {
				gpuImageView.setVisibility(View.VISIBLE);
				mirrorImageView.setVisibility(View.GONE);
			}
			com.lidroid.xutils.util.LogUtils.e("GONE");
			magicFilterLayout.setVisibility(View.VISIBLE);
			// currentTab stays within 0 to 2 through both clicks and slides, so % 3 leaves it
			// unchanged and getFilterList gets a valid index.
			List<FilterItem> items = getFilterList(currentTab % 3);
			int index  = 0; 
			switch (currentTab % 3) {
			case 0:
				index = filterIndex;
				break;
			case 1:
				index = frameIndex;
				break;
			case 2:
				index = pictextIndex;
				break;
			}
			// A new adapter is built on each open, with the tool's last chosen index so that item
			// is marked. The listener gets the same list instance so it can tell the tool by
			// reference.
			FilterAdapter adapter = new FilterAdapter(items ,index );
			filterRecyclerView.setAdapter(adapter);
			adapter.setItemClickListener(new FilterItemClickListener(this, items));
			break;
		}
		// Picks uniformly from the whole list, including position 0 (original, no frame or no
		// text); with 18 frame entries r falls in 0 to 17.
		case R.id.beautifyphotos_random: {
			final List<FilterItem> items = getFilterList(currentTab % 3);
			int r = random.nextInt(items.size());
			final FilterItem item = items.get(r);
			switch (currentTab % 3) {
			case 0:
				// The random button is disabled while the filter renders; capture then copies the
				// result to the touch view at once, without the item list needing to be closed.
				randomButton.setEnabled(false);
				gpuImageView.setFilter(FilterFactory.createFilterForType(this, item.getType()));
				gpuImageView.requestRender();
				captureGpuImage();
				randomButton.setEnabled(true);
				break;
			case 1:
				// In 4:3 mode the list item's own drawable is the frame. In 1:1 mode the square
				// variant comes from frameResIds at r - 1, because item 0 is the no-frame entry.
				if (isFourThreeRatio) {
					boundImage.setImageResource(r > 0 ? item.getPicRes() : R.drawable.transparent);
				} else if (r > 0) {
					boundImageOverlay.setImageResource(frameResIds[r - 1]);
				} else {
					// 第0项为“无边框”
					boundImageOverlay.setImageResource(R.drawable.transparent);
				}
				break;
			case 2:
				if (currentFrameView != null) {
					picShotLayout.removeView(currentFrameView);
				}
				// Recorded even for r = 0, so the capture and edit code see that no text frame is
				// attached.
				textEditHelper.setPosition(r);
				// 第0项为“无图文”，只移除当前图文
				if (r > 0) {
					currentFrameView = frameViews.get(r - 1);
					FrameLayout.LayoutParams params;
					// In 4:3 mode the frame fills the whole area; in 1:1 mode it is a centred
					// square matching boundImageOverlay.
					if (isFourThreeRatio) {
						params = new FrameLayout.LayoutParams(ScreenConfig.screenWidth, (ScreenConfig.screenWidth * 4) / 3);

					} else {
						params = new FrameLayout.LayoutParams(ScreenConfig.screenWidth, ScreenConfig.screenWidth, Gravity.CENTER);
					}
					picShotLayout.addView(currentFrameView, params);
				}
				break;
			}
			break;
		}
		// Closes the item list: a 500 ms translation in units of the layout's own size, with X
		// held at one width and Y moving from one height to zero.
		case R.id.beautifyphotos_filter_toggle:
			TranslateAnimation transAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 1,
					TranslateAnimation.RELATIVE_TO_SELF, 0);
			transAnim.setDuration(500);
			transAnim.setRepeatCount(0);
			magicFilterLayout.startAnimation(transAnim);
			// Setting the listener after startAnimation still takes effect, because the animation
			// only begins on the next draw.
			transAnim.setAnimationListener(new FilterToggleAnimationListener(this));
			break;
		default:
			break;
		}

	}

	/**
	 * Shared by the cancel text and the back key. The left button gets no listener, and only the
	 * right button's ExitConfirmListener finishes the activity.
	 */
	private void showExitDialog() {
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setContent(getString(R.string.is_show_camera));
		dialog.setLeftButton("取消", null);
		dialog.setRightButton("确定", new ExitConfirmListener(this));
		dialog.show();
	}

	/** 获取当前视屏截屏 */
	public Bitmap getViewBitmap(View view) {
		// Renders the view through its drawing cache: caching is forced on, and the cache
		// background colour is set to 0 so uncovered pixels come out transparent. If the old
		// colour was not 0, the existing cache is destroyed so it is rebuilt with the new one.
		view.clearFocus();
		view.setPressed(false);

		boolean willNotCache = view.willNotCacheDrawing();
		view.setWillNotCacheDrawing(false);

		// Reset the drawing cache background color to fully transparent
		// for the duration of this operation
		int color = view.getDrawingCacheBackgroundColor();
		view.setDrawingCacheBackgroundColor(0);

		if (color != 0) {
			view.destroyDrawingCache();
		}
		view.buildDrawingCache();
		Bitmap cacheBitmap = view.getDrawingCache();
		// getDrawingCache returns null when nothing can be drawn, for example before layout or
		// when the view is too large for the cache.
		if (cacheBitmap == null) {
			return null;
		}

		// The copy is taken before destroyDrawingCache releases the cache bitmap, so the caller
		// owns a bitmap that outlives the cache.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);

		// Restore the view
		view.destroyDrawingCache();
		view.setWillNotCacheDrawing(willNotCache);
		view.setDrawingCacheBackgroundColor(color);

		return bitmap;
	}

	/**
	 * Compresses bm as PNG into filePath, then passes on the file URI, path and aspect flag. When
	 * isRelease is true they go back on launchIntent with result code 1; otherwise they open
	 * ReleaseTimeTour. Both paths finish this activity. On a file error the stack trace is printed
	 * and the activity stays open.
	 */
	public void saveFile(Bitmap bm, String filePath) {
		try {
			OutputStream os = new FileOutputStream(filePath);
			if (os != null) {
				bm.compress(Bitmap.CompressFormat.PNG, 90, os);
				os.flush();
				os.close();
				Uri uri = Uri.fromFile(new File(filePath));
				if (isRelease) {
					launchIntent.putExtra("picUri", uri.toString());
					launchIntent.putExtra("filePath", filePath);
					launchIntent.putExtra("isFour2Three", isFourThreeRatio);
					setResult(1, launchIntent);
					finish();
				} else {
					Intent intent = new Intent(this, ReleaseTimeTour.class);
					intent.putExtra("picUri", uri.toString());
					intent.putExtra("filePath", filePath);
					intent.putExtra("isFour2Three", isFourThreeRatio);
					startActivity(intent);
					finish();
				}

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds each tool's list on first use and returns the cached instance afterwards; any index
	 * other than 0, 1 or 2 returns null. Position 0 of every list is the empty choice (original,
	 * no frame, no text).
	 */
	private List<FilterItem> getFilterList(int tabIndex) {
		List<FilterItem> items = null;
		switch (tabIndex) {
		case 0:
			if (filterItems == null) {
				filterItems = new ArrayList<FilterItem>();
				// 19 filter entries; position 0 is YUANTU, the unfiltered picture, whose thumbnail
				// is icon_none.
				filterItems.add(new FilterItem("原图", R.drawable.icon_none, FilterType.YUANTU, ItemType.FILTER));
				filterItems.add(new FilterItem("薄荷", R.drawable.bohe, FilterType.BOHE, ItemType.FILTER));
				filterItems.add(new FilterItem("碧波", R.drawable.bibo, FilterType.BIBO, ItemType.FILTER));
				filterItems.add(new FilterItem("雏菊", R.drawable.chuju, FilterType.CHUJU, ItemType.FILTER));
				filterItems.add(new FilterItem("淡蓝", R.drawable.danlan, FilterType.DANLAN, ItemType.FILTER));
				filterItems.add(new FilterItem("浪漫", R.drawable.langman, FilterType.LANGMAN, ItemType.FILTER));
				filterItems.add(new FilterItem("老唱片", R.drawable.laochangpian, FilterType.LAOCHANGPIAN, ItemType.FILTER));
				filterItems.add(new FilterItem("恋恋花房", R.drawable.lianlianhuafang, FilterType.LIANLIANHUAFANG,
						ItemType.FILTER));
				filterItems.add(new FilterItem("绿竹", R.drawable.lvzhu, FilterType.LVZHU, ItemType.FILTER));
				filterItems.add(new FilterItem("暖夜", R.drawable.nuanye, FilterType.NUANYE, ItemType.FILTER));
				filterItems.add(new FilterItem("破晓", R.drawable.poxiao, FilterType.POXIAO, ItemType.FILTER));
				filterItems.add(new FilterItem("清新", R.drawable.qingxin, FilterType.QINGXIN, ItemType.FILTER));
				filterItems.add(new FilterItem("时光机", R.drawable.shiguangji, FilterType.SHIGUANGJI, ItemType.FILTER));
				filterItems.add(new FilterItem("天涯海角", R.drawable.tianyahaijiao, FilterType.TIANYAHAIJIAO,
						ItemType.FILTER));
				filterItems.add(new FilterItem("小时代", R.drawable.xiaohidai, FilterType.XIAOSHIDAI, ItemType.FILTER));
				filterItems.add(new FilterItem("雪山", R.drawable.xueshan, FilterType.XUESHAN, ItemType.FILTER));
				filterItems.add(new FilterItem("樱花", R.drawable.yinghua, FilterType.YINGHUA, ItemType.FILTER));
				filterItems.add(new FilterItem("主角", R.drawable.zhujiao, FilterType.ZHUJIAO, ItemType.FILTER));
				filterItems.add(new FilterItem("Lemon", R.drawable.lemon, FilterType.LEMON, ItemType.FILTER));
			}
			items = filterItems;
			break;
		case 1:
			if (frameItems == null) {
				frameItems = new ArrayList<FilterItem>();
				// 18 frame entries without label or filter type; positions 1 to 17 pair with
				// frameResIds[0] to [16] for the 1:1 variant.
				frameItems.add(new FilterItem("", R.drawable.icon_none, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame1, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame2, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame3, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame4, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame5, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame6, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame7, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame8, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame9, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame10, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame11, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame12, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame13, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame14, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame15, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame16, ItemType.BOUND));
				frameItems.add(new FilterItem("", R.drawable.frame17, ItemType.BOUND));
			}
			items = frameItems;
			break;
		case 2:
			if (pictextItems == null) {
				pictextItems = new ArrayList<FilterItem>();
				// 17 text entries; position N from 1 to 16 attaches frameViews[N-1] and becomes
				// the helper's position N.
				pictextItems.add(new FilterItem("", R.drawable.icon_none, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text1, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text2, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text3, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text4, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text5, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text6, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text7, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text8, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text9, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text10, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text11, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text12, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text13, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text14, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text15, ItemType.PICTEXT));
				pictextItems.add(new FilterItem("", R.drawable.s_text16, ItemType.PICTEXT));
			}
			items = pictextItems;
			break;
		default:
			break;
		}
		return items;
	}

	/**
	 * Back asks for confirmation through the same dialog as the cancel text, instead of closing at
	 * once.
	 */
	@Override
	public void onBackPressed() {
		showExitDialog();
	}

	/**
	 * Returns a new bitmap with mainBitmap's size and config: the main image is drawn with an
	 * identity matrix and the overlay on top at the top-left corner, unscaled. Any part of the
	 * overlay beyond the main image's bounds is clipped.
	 */
	private Bitmap mergeBitmaps(Bitmap mainBitmap, Bitmap overlayBitmap) {
		Bitmap resultBitmap = Bitmap.createBitmap(mainBitmap.getWidth(), mainBitmap.getHeight(),
				mainBitmap.getConfig());
		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(mainBitmap, new Matrix(), null);
		canvas.drawBitmap(overlayBitmap, 0, 0, null);
		return resultBitmap;
	}

	/**
	 * GPUImageView.capture waits for the current rendering and returns it as a bitmap. That bitmap
	 * becomes the touch view's content, which is then shown instead of the GPU view. If the wait
	 * is interrupted, both views stay as they were.
	 */
	final void captureGpuImage() {
		try {
			Bitmap capturedMirror = gpuImageView.capture();
			mirrorImageView.setBitmap(capturedMirror);
			mirrorImageView.setVisibility(View.VISIBLE);
			gpuImageView.setVisibility(View.INVISIBLE);
		} catch (java.lang.InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The GPU view writes its filtered image under the given timestamp name into a "Camera"
	 * pictures folder, and SavePictureListener shows a toast when it is done.
	 */
	private void saveGpuImageToAlbum() {
		String filePath = System.currentTimeMillis() + ".jpg";
		gpuImageView.saveToPictures("Camera", filePath, new SavePictureListener(this));
	}

	/**
	 * Resets all three tabs to the unselected colour, then gives the tab at currentTab the
	 * selected colour and selectedScale (1.2) while the others go back to scale 1. selectedScale
	 * is a field initializer, so it is already set at the first call. A currentTab outside 0 to 2
	 * would leave every tab unselected.
	 */
	final void updateMagicTabs() {
		magicTabOne.setTextColor(tabColors[0]);
		magicTabTwo.setTextColor(tabColors[0]);
		magicTabThree.setTextColor(tabColors[0]);

		switch (currentTab) {
		case 0:
			magicTabOne.setScaleX(selectedScale);
			magicTabOne.setScaleY(selectedScale);
			magicTabTwo.setScaleX(1f);
			magicTabTwo.setScaleY(1f);
			magicTabThree.setScaleX(1f);
			magicTabThree.setScaleY(1f);
			magicTabOne.setTextColor(tabColors[1]);
			break;
		case 1:
			magicTabTwo.setScaleX(selectedScale);
			magicTabTwo.setScaleY(selectedScale);
			magicTabOne.setScaleX(1f);
			magicTabOne.setScaleY(1f);
			magicTabThree.setScaleX(1f);
			magicTabThree.setScaleY(1f);
			magicTabTwo.setTextColor(tabColors[1]);
			break;
		case 2:
			magicTabThree.setScaleX(selectedScale);
			magicTabThree.setScaleY(selectedScale);
			magicTabTwo.setScaleX(1f);
			magicTabTwo.setScaleY(1f);
			magicTabOne.setScaleX(1f);
			magicTabOne.setScaleY(1f);
			magicTabThree.setTextColor(tabColors[1]);
			break;
		}
	}

	/**
	 * Moves the strip by tabOffset × tabSpacing pixels, right for positive values, by calling
	 * layout directly. The new left and top are then stored as margins and gravity is dropped, so
	 * the next layout pass keeps the position. For example, with spacing 120, left 300 and offset
	 * -2 the new left is 60.
	 */
	final void scrollViewGroup(int tabOffset) {
		int l = magicViewGroup.getLeft();
		int r = magicViewGroup.getRight();
		int t = magicViewGroup.getTop();
		int b = magicViewGroup.getBottom();
		com.lidroid.xutils.util.LogUtils.e("l1:" + l + " t1:" + t + " r1:" + r + " b1:" + b);
		magicViewGroup.layout(l + tabOffset * tabSpacing, t, r + tabOffset * tabSpacing, b);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) magicViewGroup.getLayoutParams();
		lp.leftMargin = magicViewGroup.getLeft();
		lp.topMargin = magicViewGroup.getTop();
		lp.gravity = Gravity.NO_GRAVITY;
	}

	/**
	 * Inflates the sixteen text-frame layouts in order, so the order of the add calls defines each
	 * frame's index. For each frame it keeps the edit views, the text box, the text view and their
	 * params. Vertical frames also get a line setup and default text here.
	 */
	@SuppressLint("InflateParams")
	private void initFrameViews() {
		textEditHelper = LableUtils.getInstance();
		frameViews = new ArrayList<View>();
		viewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with a null parent, so the root gets its layout params later from
		// picShotLayout.addView.
		View frameView = inflater.inflate(R.layout.frame_text1, null);
		frameImage1 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView1 = frameView.findViewById(R.id.view_rect);
		rlText1 = (RelativeLayout) frameView.findViewById(R.id.rl_text1);
		rlText1Params = (RelativeLayout.LayoutParams) rlText1.getLayoutParams();
		frameTv1 = (TextView) frameView.findViewById(R.id.frame1_tv);
		viewList.add(frameTv1);
		frameTv1Params = (RelativeLayout.LayoutParams) frameTv1.getLayoutParams();
		// Each FrameTextNClickListener constructor reads the activity's rlTextN, params and
		// frameTvN fields, so it must be created after those fields are assigned.
		rlText1.setOnClickListener(new FrameText1ClickListener(this));
		frameViews.add(frameView);

		viewList.add(frameTv1);
		frameView = inflater.inflate(R.layout.frame_text2, null);
		frameImage2 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView2 = frameView.findViewById(R.id.view_rect);
		rlText2 = (RelativeLayout) frameView.findViewById(R.id.rl_text2);
		rlText2Params = (RelativeLayout.LayoutParams) rlText2.getLayoutParams();
		frameTv2 = (VerticalTextView) frameView.findViewById(R.id.frame2_tv);
		frameTv2Params = (RelativeLayout.LayoutParams) frameTv2.getLayoutParams();

		// These values (1.2, 1) are the same textSize and textRow that FrameText2ClickListener
		// passes to the editor, so the editor and the frame use one line setup.
		frameTv2.setMaxLine(1.2f, 1);
		frameTv2.setStringDatas("看远处的风景");
		rlText2.setOnClickListener(new FrameText2ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv2);

		frameView = inflater.inflate(R.layout.frame_text3, null);
		rlText3 = (RelativeLayout) frameView.findViewById(R.id.rl_text3);
		frameImage3 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView3 = frameView.findViewById(R.id.view_rect);
		rlText3Params = (RelativeLayout.LayoutParams) rlText3.getLayoutParams();
		frameTv3 = (VerticalTextView) frameView.findViewById(R.id.frame3_tv);
		frameTv3Params = (RelativeLayout.LayoutParams) frameTv3.getLayoutParams();

		// Matches FrameText3ClickListener's textSize 2 and textRow 3.
		frameTv3.setMaxLine(2f, 3);
		frameTv3.setStringDatas("我要沉醉在辽阔的天际趁阳光正好朝阳不燥");
		rlText3.setOnClickListener(new FrameText3ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv3);

		frameView = inflater.inflate(R.layout.frame_text4, null);
		rlText4 = (RelativeLayout) frameView.findViewById(R.id.rl_text4);
		frameImage4 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView4 = frameView.findViewById(R.id.view_rect);
		rlText4Params = (RelativeLayout.LayoutParams) rlText4.getLayoutParams();
		frameTv4 = (TextView) frameView.findViewById(R.id.frame4_tv);
		frameTv4Params = (RelativeLayout.LayoutParams) frameTv4.getLayoutParams();
		rlText4.setOnClickListener(new FrameText4ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv4);

		frameView = inflater.inflate(R.layout.frame_text5, null);
		rlText5 = (RelativeLayout) frameView.findViewById(R.id.rl_text5);
		frameImage5 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView5 = frameView.findViewById(R.id.view_rect);
		rlText5Params = (RelativeLayout.LayoutParams) rlText5.getLayoutParams();
		frameTv5 = (TextView) frameView.findViewById(R.id.frame5_tv);
		frameTv5Params = (RelativeLayout.LayoutParams) frameTv5.getLayoutParams();
		rlText5.setOnClickListener(new FrameText5ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv5);

		frameView = inflater.inflate(R.layout.frame_text6, null);
		rlText6 = (RelativeLayout) frameView.findViewById(R.id.rl_text6);
		frameImage6 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView6 = frameView.findViewById(R.id.view_rect);
		rlText6Params = (RelativeLayout.LayoutParams) rlText6.getLayoutParams();
		frameTv6 = (TextView) frameView.findViewById(R.id.frame6_tv);
		frameTv6Params = (RelativeLayout.LayoutParams) frameTv6.getLayoutParams();
		rlText6.setOnClickListener(new FrameText6ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv6);

		frameView = inflater.inflate(R.layout.frame_text7, null);
		rlText7 = (RelativeLayout) frameView.findViewById(R.id.rl_text7);
		frameImage7 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView7 = frameView.findViewById(R.id.view_rect);
		rlText7Params = (RelativeLayout.LayoutParams) rlText7.getLayoutParams();
		frameTv7 = (TextView) frameView.findViewById(R.id.frame7_tv);
		frameTv7Params = (RelativeLayout.LayoutParams) frameTv7.getLayoutParams();
		rlText7.setOnClickListener(new FrameText7ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv7);

		frameView = inflater.inflate(R.layout.frame_text8, null);
		rlText8 = (RelativeLayout) frameView.findViewById(R.id.rl_text8);
		frameImage8 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView8 = frameView.findViewById(R.id.view_rect);
		rlText8Params = (RelativeLayout.LayoutParams) rlText8.getLayoutParams();
		frameTv8 = (TextView) frameView.findViewById(R.id.frame8_tv);
		frameTv8Params = (RelativeLayout.LayoutParams) frameTv8.getLayoutParams();
		rlText8.setOnClickListener(new FrameText8ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv8);

		frameView = inflater.inflate(R.layout.frame_text9, null);
		rlText9 = (RelativeLayout) frameView.findViewById(R.id.rl_text9);
		frameImage9 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView9 = frameView.findViewById(R.id.view_rect);
		rlText9Params = (RelativeLayout.LayoutParams) rlText9.getLayoutParams();
		frameTv9 = (VerticalTextView) frameView.findViewById(R.id.frame9_tv);
		frameTv9Params = (RelativeLayout.LayoutParams) frameTv9.getLayoutParams();
		// Matches FrameText9ClickListener's values (1.2, 1).
		frameTv9.setMaxLine(1.2f, 1);
		frameTv9.setStringDatas("又胖了");
		rlText9.setOnClickListener(new FrameText9ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv9);
		

		frameView = inflater.inflate(R.layout.frame_text10, null);
		rlText10 = (RelativeLayout) frameView.findViewById(R.id.rl_text10);
		frameImage10 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView10 = frameView.findViewById(R.id.view_rect);
		rlText10Params = (RelativeLayout.LayoutParams) rlText10.getLayoutParams();
		frameTv10 = (TextView) frameView.findViewById(R.id.frame10_tv);
		frameTv10Params = (RelativeLayout.LayoutParams) frameTv10.getLayoutParams();
		rlText10.setOnClickListener(new FrameText10ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv10);

		frameView = inflater.inflate(R.layout.frame_text11, null);
		rlText11 = (RelativeLayout) frameView.findViewById(R.id.rl_text11);
		frameImage11 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView11 = frameView.findViewById(R.id.view_rect);
		rlText11Params = (RelativeLayout.LayoutParams) rlText11.getLayoutParams();
		frameTv11 = (VerticalTextView) frameView.findViewById(R.id.frame11_tv);
		frameTv11Params = (RelativeLayout.LayoutParams) frameTv11.getLayoutParams();
		// Matches FrameText11ClickListener's values (1.2, 1).
		frameTv11.setMaxLine(1.2f, 1);
		frameTv11.setStringDatas("世界很美");
		rlText11.setOnClickListener(new FrameText11ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv11);

		frameView = inflater.inflate(R.layout.frame_text12, null);
		rlText12 = (RelativeLayout) frameView.findViewById(R.id.rl_text12);
		frameImage12 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView12 = frameView.findViewById(R.id.view_rect);
		rlText12Params = (RelativeLayout.LayoutParams) rlText12.getLayoutParams();
		frameTv12 = (TextView) frameView.findViewById(R.id.frame12_tv);
		frameTv12Params = (RelativeLayout.LayoutParams) frameTv12.getLayoutParams();
		rlText12.setOnClickListener(new FrameText12ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv12);

		frameView = inflater.inflate(R.layout.frame_text13, null);
		rlText13 = (RelativeLayout) frameView.findViewById(R.id.rl_text13);
		frameImage13 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView13 = frameView.findViewById(R.id.view_rect);
		rlText13Params = (RelativeLayout.LayoutParams) rlText13.getLayoutParams();
		frameTv13 = (TextView) frameView.findViewById(R.id.frame13_tv);
		frameTv13Params = (RelativeLayout.LayoutParams) frameTv13.getLayoutParams();
		rlText13.setOnClickListener(new FrameText13ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv13);

		frameView = inflater.inflate(R.layout.frame_text14, null);
		rlText14 = (RelativeLayout) frameView.findViewById(R.id.rl_text14);
		frameImage14 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView14 = frameView.findViewById(R.id.view_rect);
		rlText14Params = (RelativeLayout.LayoutParams) rlText14.getLayoutParams();
		frameTv14 = (TextView) frameView.findViewById(R.id.frame14_tv);
		frameTv14Params = (RelativeLayout.LayoutParams) frameTv14.getLayoutParams();
		rlText14.setOnClickListener(new FrameText14ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv14);

		frameView = inflater.inflate(R.layout.frame_text15, null);
		rlText15 = (RelativeLayout) frameView.findViewById(R.id.rl_text15);
		frameImage15 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView15 = frameView.findViewById(R.id.view_rect);
		rlText15Params = (RelativeLayout.LayoutParams) rlText15.getLayoutParams();
		frameTv15 = (TextView) frameView.findViewById(R.id.frame15_tv);
		frameTv15Params = (RelativeLayout.LayoutParams) frameTv15.getLayoutParams();
		rlText15.setOnClickListener(new FrameText15ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv15);

		frameView = inflater.inflate(R.layout.frame_text16, null);
		rlText16 = (RelativeLayout) frameView.findViewById(R.id.rl_text16);
		frameImage16 = (ImageView) frameView.findViewById(R.id.iv_rect);
		frameRectView16 = frameView.findViewById(R.id.view_rect);
		rlText16Params = (RelativeLayout.LayoutParams) rlText16.getLayoutParams();
		frameTv16 = (TextView) frameView.findViewById(R.id.frame16_tv);
		frameTv16Params = (RelativeLayout.LayoutParams) frameTv16.getLayoutParams();
		rlText16.setOnClickListener(new FrameText16ClickListener(this));
		frameViews.add(frameView);
		viewList.add(frameTv16);
	}

	/**
	 * Scale applied by updateMagicTabs to the selected tab; the others are drawn at 1.
	 */
	private float selectedScale = 1.2f;

	/**
	 * The request code is the frame number passed by editFrameText, so code 5 updates frameTv5.
	 * The edited text is read from textEditHelper rather than from the result intent. It is copied
	 * into carryString, and empty content clears the frame. Codes outside 1 to 16 go to the
	 * superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 判断请求码
		switch (requestCode) {
		case 1:
			// Frame 1 takes the helper's content as it is, without the emptiness check the other
			// cases use.
			String frame1Text = textEditHelper.getContent();
			frameTv1.setText(frame1Text);
			carryString = frame1Text;
			break;
		case 2:
			String frame2Text = textEditHelper.getContent();
			if(isNotEmpty(frame2Text)){
				frameTv2.setStringDatas(frame2Text);
			}else {
				frame2Text = "";
				frameTv2.setStringDatas("");
			}
			carryString = frame2Text;
			break;
		case 3:
			String frame3Text = textEditHelper.getContent();
			if(isNotEmpty(frame3Text)){
				frameTv3.setStringDatas(frame3Text);
			}else {
				frame3Text = "";
				frameTv3.setStringDatas("");
			}
			carryString = frame3Text;
			break;
		case 4:
			String frame4Text = textEditHelper.getContent();
			if(isNotEmpty(frame4Text)){
				frameTv4.setText(frame4Text);
			}else {
				frame4Text = "";
				frameTv4.setText("");
			}
			carryString = frame4Text;
			break;
		case 5:
			String frame5Text = textEditHelper.getContent();
			if(isNotEmpty(frame5Text)){
				frameTv5.setText(frame5Text);
			}else {
				frame5Text = "";
				frameTv5.setText("");
			}
			carryString = frame5Text;
			break;
		case 6:
			String frame6Text = textEditHelper.getContent();
			if(isNotEmpty(frame6Text)){
				frameTv6.setText(frame6Text);
			}else {
				frame6Text = "";
				frameTv6.setText("");
			}
			carryString = frame6Text;
			break;
		case 7:
			String frame7Text = textEditHelper.getContent();
			if(isNotEmpty(frame7Text)){
				frameTv7.setText(frame7Text);
			}else {
				frame7Text = "";
				frameTv7.setText("");
			}
			carryString = frame7Text;
			break;
		case 8:
			String frame8Text = textEditHelper.getContent();
			if(isNotEmpty(frame8Text)){
				frameTv8.setText(frame8Text);
			}else {
				frame8Text = "";
				frameTv8.setText("");
			}
			carryString = frame8Text;
			break;
		case 9:
			String frame9Text = textEditHelper.getContent();
			if(isNotEmpty(frame9Text)){
				frameTv9.setStringDatas(frame9Text);
			}else {
				frame9Text = "";
				frameTv9.setStringDatas("");
			}
			carryString = frame9Text;
			break;
		case 10:
			String frame10Text = textEditHelper.getContent();
			if(isNotEmpty(frame10Text)){
				frameTv10.setText(frame10Text);
			}else {
				frame10Text = "";
				frameTv10.setText("");
			}
			carryString = frame10Text;
			break;
		case 11:
			String frame11Text = textEditHelper.getContent();
			if(isNotEmpty(frame11Text)){
				frameTv11.setStringDatas(frame11Text);
			}else {
				frame11Text = "";
				frameTv11.setStringDatas("");
			}
			carryString = frame11Text;
			break;
		case 12:
			String frame12Text = textEditHelper.getContent();
			if(isNotEmpty(frame12Text)){
				frameTv12.setText(frame12Text);
			}else {
				frame12Text = "";
				frameTv12.setText("");
			}
			carryString = frame12Text;
			break;
		case 13:
			String frame13Text = textEditHelper.getContent();
			if(isNotEmpty(frame13Text)){
				frameTv13.setText(frame13Text);
			}else {
				frame13Text = "";
				frameTv13.setText("");
			}
			carryString = frame13Text;
			break;
		case 14:
			String frame14Text = textEditHelper.getContent();
			if(isNotEmpty(frame14Text)){
				frameTv14.setText(frame14Text);
			}else {
				frame14Text = "";
				frameTv14.setText("");
			}
			carryString = frame14Text;
			break;
		case 15:
			String frame15Text = textEditHelper.getContent();
			if(isNotEmpty(frame15Text)){
				frameTv15.setText(frame15Text);
			}else {
				frame15Text = "";
				frameTv15.setText("");
			}
			carryString = frame15Text;
			break;
		case 16:
			String frame16Text = textEditHelper.getContent();
			if(isNotEmpty(frame16Text)){
				frameTv16.setText(frame16Text);
			}else {
				frame16Text = "";
				frameTv16.setText("");
			}
			carryString = frame16Text;
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}

	}

	/**
	 * GONE takes both views out of the layout as well as hiding them, so they occupy no space
	 * while a capture is drawn.
	 */
	public void isShowEditVisible(boolean isShowVisibility, ImageView iv_rect, View view_rect) {
		if (isShowVisibility) {
			iv_rect.setVisibility(View.VISIBLE);
			view_rect.setVisibility(View.VISIBLE);
		} else {
			iv_rect.setVisibility(View.GONE);
			view_rect.setVisibility(View.GONE);
		}
	}

	
	/**
	 * When the player flag in MyApplication is set, a "hide" action is sent to
	 * GeneralPlayerService before the superclass resumes.
	 */
	@Override
	protected void onResume() {
		isShowMessageView(false);
		if(MyApplication.isPlayerActive){	
			Intent intent = new Intent(this,GeneralPlayerService.class);
			intent.putExtra("action", "hide");
			this.startService(intent);
		}
		super.onResume();
	}
	
	/**
	 * Sets the static refresh flag on MyApplication before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		MyApplication.isRefreshing = true;
		super.onDestroy();
	}

	/**
	 * 编辑第position个图文（从1开始）的文字：把文字框的位置、背景、横排或竖排交给LableUtils，
	 * 打开编辑页；请求码就是position，onActivityResult从LableUtils读回编辑后的文字。
	 */
	void editFrameText(int position, RelativeLayout textLayout, RelativeLayout.LayoutParams layoutParams,
			RelativeLayout.LayoutParams textParams, boolean horizontal, float textSize, float textRow, String text) {
		textEditHelper.setPosition(position);
		textEditHelper.setHorizontal(horizontal);
		// Text size and row count are passed only for vertical frames; horizontal ones leave the
		// helper's previous values untouched.
		if (!horizontal) {
			textEditHelper.setTextSize(textSize);
			textEditHelper.setTextRow(textRow);
		}
		Drawable background = textLayout.getBackground();
		// newDrawable from the constant state gives the editor its own Drawable instance instead
		// of the one attached to textLayout; a box without a background passes null.
		textEditHelper.setImageDrawable(background == null ? null : background.getConstantState().newDrawable());
		textEditHelper.setParentParams(layoutParams);
		textEditHelper.setTextParams(textParams);
		textEditHelper.setContent(text);
		// The frame number doubles as the request code, which is how onActivityResult knows which
		// text view to update.
		startActivityForResult(new Intent(this, LableEditActivity.class), position);
	}

	/**
	 * 在工具条上左右滑动：切换到相邻的工具（滤镜、边框、图文），和点击该工具一样
	 */
	static class MagicSlideListener implements MyLinearLayout.OnSlideListener {

		private final BeautifyPhotosActivity activity;

		MagicSlideListener(BeautifyPhotosActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLeftToRightSlide() {
			// Guards the lower bound so currentTab never drops below 0. The strip then shifts
			// right by one tab, the same as tapping the tab to the left.
			if (activity.currentTab > 0) {
				activity.scrollViewGroup(1);
				activity.currentTab--;
				activity.showCurrentTab();
			}
		}

		@Override
		public void onRightToLeftSlide() {
			// Guards the upper bound so currentTab never passes 2. The strip then shifts left by
			// one tab, the same as tapping the tab to the right.
			if (activity.currentTab < 2) {
				activity.scrollViewGroup(-1);
				activity.currentTab++;
				activity.showCurrentTab();
			}
		}
	}

	/**
	 * 标题显示当前工具的名字，工具条突出当前工具
	 */
	void showCurrentTab() {
		// currentTab indexes this array directly, so it must be 0 to 2.
		TextView[] tabs = { magicTabOne, magicTabTwo, magicTabThree };
		titleText.setText(tabs[currentTab].getText().toString());
		updateMagicTabs();
	}

	/**
	 * 点击滤镜条的一项：滤镜换GPU的滤镜，边框换照片上的边框，图文换照片上的文字框；
	 * 第0项是原图、无边框、无图文
	 */
	static class FilterItemClickListener implements FilterAdapter.OnItemClickListener {

		private final BeautifyPhotosActivity activity;
		private final List<FilterItem> items;

		FilterItemClickListener(BeautifyPhotosActivity activity, List<FilterItem> items) {
			this.activity = activity;
			this.items = items;
		}

		@Override
		public void onItemClick(View view, int position) {
			FilterItem item = items.get(position);
			// A reference comparison, which works because getFilterList hands out its cached list
			// instances and the magic button passes the same instance here.
			if (items == activity.filterItems) {
				// Stored so the next time the list opens, the adapter marks this entry.
				activity.filterIndex = position;
				activity.gpuImageView.setVisibility(View.VISIBLE);
				activity.mirrorImageView.setVisibility(View.GONE);
				// FilterFactory builds the filter for the item's type. Position 0 is YUANTU, so
				// the picture renders without a colour filter.
				activity.gpuImageView.setFilter(FilterFactory.createFilterForType(activity, item.getType()));
				activity.gpuImageView.requestRender();
			} else if (items == activity.frameItems) {
				activity.frameIndex = position;
				if (activity.isFourThreeRatio) {
					activity.boundImage.setImageResource(position > 0 ? item.getPicRes() : R.drawable.transparent);
				} else {
					// Square variant for 1:1 mode: position 3 uses frameResIds[2], frame3_square;
					// position 0 clears the overlay.
					activity.boundImageOverlay.setImageResource(position > 0 ? activity.frameResIds[position - 1]
							: R.drawable.transparent);
				}
			} else {
				activity.pictextIndex = position;
				if (activity.currentFrameView != null) {
					activity.picShotLayout.removeView(activity.currentFrameView);
					// Cleared so that picking position 0 leaves no text frame recorded as
					// attached.
					activity.currentFrameView = null;
				}
				// Lets the capture code find this frame's edit views and lets onActivityResult
				// know which text is being edited.
				activity.textEditHelper.setPosition(position);
				if (position > 0) {
					activity.currentFrameView = activity.frameViews.get(position - 1);
					FrameLayout.LayoutParams params;
					if (activity.isFourThreeRatio) {
						params = new FrameLayout.LayoutParams(ScreenConfig.screenWidth, (ScreenConfig.screenWidth * 4) / 3);
					} else {
						params = new FrameLayout.LayoutParams(ScreenConfig.screenWidth, ScreenConfig.screenWidth,
								Gravity.CENTER);
					}
					activity.picShotLayout.addView(activity.currentFrameView, params);
				}
			}
		}
	}

	/**
	 * 滤镜条收起的动画结束：隐藏滤镜条；用的是滤镜时把GPU的结果画到可拖动的图片上
	 */
	static class FilterToggleAnimationListener implements Animation.AnimationListener {

		private final BeautifyPhotosActivity activity;

		FilterToggleAnimationListener(BeautifyPhotosActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			activity.magicFilterLayout.setVisibility(View.GONE);
			// The GPU view is visible only when filters were being picked, so closing any other
			// tool's list triggers no capture.
			if (activity.gpuImageView.getVisibility() == View.VISIBLE) {
				activity.captureGpuImage();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 确认放弃编辑：关闭页面
	 */
	static class ExitConfirmListener implements OnDialogClickListener {

		private final BeautifyPhotosActivity activity;

		ExitConfirmListener(BeautifyPhotosActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/**
	 * GPU的照片存进相册后提示
	 */
	static class SavePictureListener implements GPUImageView.OnPictureSavedListener {

		private final BeautifyPhotosActivity activity;

		SavePictureListener(BeautifyPhotosActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPictureSaved(Uri uri) {
			ToastUtil.customToast(activity, "照片已保存至本地相册");
		}
	}

	/**
	 * 点击图文N：编辑它的文字。FrameText1..16ClickListener各自传入第几个图文和它的控件
	 */
	static class FrameTextClickListener implements View.OnClickListener {

		private final BeautifyPhotosActivity activity;
		private final int position;
		private final RelativeLayout textLayout;
		private final RelativeLayout.LayoutParams layoutParams;
		private final RelativeLayout.LayoutParams textParams;
		private final View frameTv;
		/**
		 * Must match the view type: true for TextView frames and false for VerticalTextView ones,
		 * because onClick casts frameTv by this flag.
		 */
		private final boolean horizontal;
		private final float textSize;
		private final float textRow;

		FrameTextClickListener(BeautifyPhotosActivity activity, int position, RelativeLayout textLayout,
				RelativeLayout.LayoutParams layoutParams, RelativeLayout.LayoutParams textParams, View frameTv,
				boolean horizontal, float textSize, float textRow) {
			this.activity = activity;
			this.position = position;
			this.textLayout = textLayout;
			this.layoutParams = layoutParams;
			this.textParams = textParams;
			this.frameTv = frameTv;
			this.horizontal = horizontal;
			this.textSize = textSize;
			this.textRow = textRow;
		}

		@Override
		public void onClick(View v) {
			// Horizontal frames read their text with getText, vertical ones with getArg. A flag
			// that did not match the view type would throw ClassCastException here.
			activity.editFrameText(position, textLayout, layoutParams, textParams, horizontal, textSize, textRow,
					horizontal ? ((TextView) frameTv).getText().toString() : ((VerticalTextView) frameTv).getArg());
		}
	}

	static class FrameText1ClickListener extends FrameTextClickListener {

		FrameText1ClickListener(BeautifyPhotosActivity activity) {
			// Horizontal frames pass 0 for textSize and textRow, which editFrameText ignores when
			// horizontal is true.
			super(activity, 1, activity.rlText1, activity.rlText1Params, activity.frameTv1Params, activity.frameTv1,
					true, 0f, 0f);
		}
	}

	static class FrameText2ClickListener extends FrameTextClickListener {

		FrameText2ClickListener(BeautifyPhotosActivity activity) {
			// Vertical frame 2 passes the same 1.2 and 1 that initFrameViews gave to its
			// setMaxLine.
			super(activity, 2, activity.rlText2, activity.rlText2Params, activity.frameTv2Params, activity.frameTv2,
					false, 1.2f, 1f);
		}
	}

	static class FrameText3ClickListener extends FrameTextClickListener {

		FrameText3ClickListener(BeautifyPhotosActivity activity) {
			// Vertical frame 3 passes 2 and 3, matching its setMaxLine call.
			super(activity, 3, activity.rlText3, activity.rlText3Params, activity.frameTv3Params, activity.frameTv3,
					false, 2f, 3f);
		}
	}

	static class FrameText4ClickListener extends FrameTextClickListener {

		FrameText4ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 4, activity.rlText4, activity.rlText4Params, activity.frameTv4Params, activity.frameTv4,
					true, 0f, 0f);
		}
	}

	static class FrameText5ClickListener extends FrameTextClickListener {

		FrameText5ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 5, activity.rlText5, activity.rlText5Params, activity.frameTv5Params, activity.frameTv5,
					true, 0f, 0f);
		}
	}

	static class FrameText6ClickListener extends FrameTextClickListener {

		FrameText6ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 6, activity.rlText6, activity.rlText6Params, activity.frameTv6Params, activity.frameTv6,
					true, 0f, 0f);
		}
	}

	static class FrameText7ClickListener extends FrameTextClickListener {

		FrameText7ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 7, activity.rlText7, activity.rlText7Params, activity.frameTv7Params, activity.frameTv7,
					true, 0f, 0f);
		}
	}

	static class FrameText8ClickListener extends FrameTextClickListener {

		FrameText8ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 8, activity.rlText8, activity.rlText8Params, activity.frameTv8Params, activity.frameTv8,
					true, 0f, 0f);
		}
	}

	static class FrameText9ClickListener extends FrameTextClickListener {

		FrameText9ClickListener(BeautifyPhotosActivity activity) {
			// Vertical frame 9 uses the same 1.2 and 1 as its setMaxLine call.
			super(activity, 9, activity.rlText9, activity.rlText9Params, activity.frameTv9Params, activity.frameTv9,
					false, 1.2f, 1f);
		}
	}

	static class FrameText10ClickListener extends FrameTextClickListener {

		FrameText10ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 10, activity.rlText10, activity.rlText10Params, activity.frameTv10Params, activity.frameTv10,
					true, 0f, 0f);
		}
	}

	static class FrameText11ClickListener extends FrameTextClickListener {

		FrameText11ClickListener(BeautifyPhotosActivity activity) {
			// Vertical frame 11 uses the same 1.2 and 1 as its setMaxLine call.
			super(activity, 11, activity.rlText11, activity.rlText11Params, activity.frameTv11Params, activity.frameTv11,
					false, 1.2f, 1f);
		}
	}

	static class FrameText12ClickListener extends FrameTextClickListener {

		FrameText12ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 12, activity.rlText12, activity.rlText12Params, activity.frameTv12Params, activity.frameTv12,
					true, 0f, 0f);
		}
	}

	static class FrameText13ClickListener extends FrameTextClickListener {

		FrameText13ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 13, activity.rlText13, activity.rlText13Params, activity.frameTv13Params, activity.frameTv13,
					true, 0f, 0f);
		}
	}

	static class FrameText14ClickListener extends FrameTextClickListener {

		FrameText14ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 14, activity.rlText14, activity.rlText14Params, activity.frameTv14Params, activity.frameTv14,
					true, 0f, 0f);
		}
	}

	static class FrameText15ClickListener extends FrameTextClickListener {

		FrameText15ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 15, activity.rlText15, activity.rlText15Params, activity.frameTv15Params, activity.frameTv15,
					true, 0f, 0f);
		}
	}

	static class FrameText16ClickListener extends FrameTextClickListener {

		FrameText16ClickListener(BeautifyPhotosActivity activity) {
			super(activity, 16, activity.rlText16, activity.rlText16Params, activity.frameTv16Params, activity.frameTv16,
					true, 0f, 0f);
		}
	}
}
