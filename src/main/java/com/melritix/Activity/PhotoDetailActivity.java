/*
 * Shows a swipeable pager of photo detail pages and a popup menu that acts on the page on screen.
 * The photo list comes in through the launching intent. initData reads the type extra, which
 * decides the item class the list is cast to and the top-right icon. It then inflates one page per
 * item, so dataList and pageViews stay index-aligned. onPageSelected keeps currentPosition, which
 * the menu listener, the private toggle, the delete request and their callbacks use to index both
 * lists. replyOk checks network replies, and a successful delete removes the page from both lists
 * and re-sets the pager's adapter.
 */
package com.melritix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.travel.photo.HomePhotoItem;
import com.sdk.api.client.core.bean.travel.photo.MyPhotoItem;
import com.sdk.api.client.core.bean.travel.photo.OtherPhotoItem;
import com.sdk.api.client.core.bean.travel.photo.PhotoItem;
import com.melritix.R;
import com.melritix.adapter.PhotoViewPagerAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.bean.ReturnValue;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.melritix.view.MorePopupWindow;
import com.melritix.view.RoundImageView;
import com.melritix.view.SharePopupWindow;
import com.sdk.api.client.core.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.Config;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity also listens to its own pager, so the selected page index is recorded in
 * currentPosition.
 */
public class PhotoDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ImageView backButton;
	private ImageView shareButton;

	/**
	 * Anchor view for both the more menu and the share popup, which are shown at its bottom
	 * center.
	 */
	RelativeLayout contentLayout;
	/**
	 * Recreated on each tap of the top-right button, so it holds only the most recent menu.
	 */
	MorePopupWindow popupWindow;

	/**
	 * Read from the intent and compared with equals in initData and onClick, so the extra must be
	 * present. Any value other than the first three constants falls through to the generic
	 * PhotoItem branch.
	 */
	String type;
	public static final String TYPE_OTHER = "other";
	public static final String TYPE_MINE = "mine";
	public static final String TYPE_HOME = "home";
	public static final String TYPE_NONE = "none";

	/******************************************************* pager **********************************************************/
	private ViewPager viewPager;

	PhotoViewPagerAdapter pagerAdapter;

	/** 数据源 */
	List<Object> dataList;
	/** 界面列表 */
	private ArrayList<View> pageViews;

	/** token */
	private String token;

	/************************************** menu click listener **********************************************/
	private View.OnClickListener menuClickListener = new PhotoMenuClickListener(this);

	/**
	 * Share popup opened from the menu; each new share action replaces it.
	 */
	SharePopupWindow popupDialog;

	/**
	 * Index of the page on screen, shared by every menu action and request callback. It starts at
	 * 0, matching the first page the pager shows after setAdapter.
	 */
	int currentPosition = 0;

	/********************************************************* activity function **************************************/
	/** skip to PhotoDetailActivity */
	public static final void skipToPhotoDetailActivity(Context context, String type, Serializable dataList) {
		// The list goes in as a Serializable extra and is read back in initData, so its element
		// type must match the type string passed alongside it. With FLAG_ACTIVITY_CLEAR_TOP, if
		// this activity is already in the task, the activities above it are cleared.
		Intent i = new Intent(context, PhotoDetailActivity.class);

		i.putExtra("dataList", dataList);

		i.putExtra("type", type);

		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 跳到已经存在的Activity

		context.startActivity(i);
	}

	/** show layout view */
	@Override
	protected int showLayoutView() {
		return R.layout.activity_photodetail;
		
	}

	/** initView */
	@Override
	protected void initView() {
		// findView results are cast directly, so the layout must contain these ids with these view
		// types; the share button's icon is chosen later in initData.
		backButton = (ImageView) findView(R.id.top_transparency_back);

		shareButton = (ImageView) findView(R.id.top_transparency_share);

		backButton.setVisibility(View.VISIBLE);

		contentLayout = (RelativeLayout) findView(R.id.phoneDetail_view);

		viewPager = (ViewPager) findView(R.id.viewPager);
	}

	/** initData */
	@Override
	protected void initData() {
		/** 获取本地token */
		token = PrefsUtil.getString("token", "");

		Logger.e("oncreate");

		// A missing extra leaves type null, and the equals call in the branch below then throws.
		type = getIntent().getStringExtra("type");

		dataList = new ArrayList<Object>();

		// Screen width in pixels is the unit for every page size below. With a width of 1080, a
		// square image is 1080 tall, a 3:4 image is 1080*4/3 = 1440 tall, and the user strip is
		// 1080/4 = 270 tall.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;

		// Filled in the same order as dataList, one view per item, so index i in either list names
		// the same photo.
		pageViews = new ArrayList<View>();

		/**
		 * 1.首页状态，进入详情页的图片数据 HomePhotoItem PhotoDetailActivity.TYPE_HOME 更多按钮 2.我的状态，进入详情页的图片数据
		 * MyPhotoItem PhotoDetailActivity.TYPE_MINE 更多的popupwindow 3.其他用户的状态，进入详情页的图片数据
		 * OtherPhotoItem PhotoDetailActivity.TYPE_OTHER 分享按钮
		 */
		if (type.equals(PhotoDetailActivity.TYPE_OTHER)) {

			// Other users' photos get a share icon and the remaining types a more icon, but both
			// open the same MorePopupWindow in onClick.
			shareButton.setImageResource(R.drawable.selector_share_white);

			// Unchecked cast: the extra must really be a List of OtherPhotoItem, and a null extra
			// makes the addAll below throw.
			List<OtherPhotoItem> list = (List<OtherPhotoItem>) getIntent().getSerializableExtra("dataList");

			dataList.addAll(list);

			// An empty list builds no pages and leaves the pager empty.
			if (dataList != null && dataList.size() > 0) {
				for (int i = 0; i < dataList.size(); i++) {

					// Each page is inflated without a parent, and its image area is then filled
					// with views created in code.
					View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_detail_item, null);

					TextView content = ((TextView) view.findViewById(R.id.photoDetail_item_content));

					TextView address = ((TextView) view.findViewById(R.id.photoDetail_item_address));

					RelativeLayout otherLayout = (RelativeLayout) view.findViewById(R.id.photoDetail_item_imageRelativeLayout);

					OtherPhotoItem item = (OtherPhotoItem) dataList.get(i);
					
					// Unboxed in the comparisons below, so every item needs a non-null dimension.
					Short dimension = item.getDimension();								
					
					ImageView iv = new ImageView(this);
					// The fixed id 100 lets the user strip be placed BELOW the image, and lets the
					// save action find this ImageView again with findViewById(100).
					iv.setId(100);
					
					// A fresh user strip (title, avatar, name, time) is inflated for each page and
					// added to the image area after the image.
					View userView = getLayoutInflater().inflate(R.layout.photodetail_user_view, null);
					
					LinearLayout linearLayout = (LinearLayout)userView.findViewById(R.id.photoDetail_item_userMessage);
					
					// In every case the strip is width/4 tall and pinned to the parent's bottom;
					// only dimension 1 adds a BELOW rule.
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
			                   (RelativeLayout.LayoutParams.MATCH_PARENT, width/4);
					
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					// For dimension 1 the image is square and the strip sits under it with an
					// opaque background (alpha 255). For 0 in this branch the image is also
					// square, but the strip overlays its bottom at alpha 127, about half opacity.
					// Any other value gives a 3:4 image, 1440 tall at width 1080, with the same
					// half-opaque overlay.
					if (dimension.shortValue() == 1) {

						otherLayout.addView(iv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width));
						otherLayout.setGravity(android.view.Gravity.CENTER);
						// Resolves against the id 100 set above, so the image must be added to
						// this RelativeLayout before the strip.
						params.addRule(RelativeLayout.BELOW,100);
						
						linearLayout.getBackground().setAlpha(255);
						
						otherLayout.addView(userView, params);

					} else if (dimension.shortValue() == 0) {

						otherLayout.addView(iv, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width));
						
						linearLayout.getBackground().setAlpha(127);
						
						otherLayout.addView(userView, params);

					} else {

						otherLayout.addView(iv,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, width * 4 / 3));

						linearLayout.getBackground().setAlpha(127);
						
						otherLayout.addView(userView, params);
					}

					TextView titleTextView = ((TextView) userView.findViewById(R.id.photoDetail_item_title));
					RoundImageView userAvatar = ((RoundImageView) userView.findViewById(R.id.photoDetail_item_userAvatar));
					TextView userName = ((TextView) userView.findViewById(R.id.photoDetail_item_userName));
					TextView createTime = ((TextView) userView.findViewById(R.id.photoDetail_item_createdTime));

					// 此部分代码是用来给itemview的tag赋值用户id

					if (item.getUserId() != null) {

						// onPageSelected casts this tag to Long when logging it.
						view.setTag(item.getUserId());

					}

					if (item.getImage() != null) {
						// Image and avatar paths are joined to the same CDN prefix. ImageLoader
						// fills the views asynchronously, so a page can appear before its image
						// arrives.
						String bitmapUrl = "http://cdn.photos.example/" + item.getImage();

						ImageLoader.getInstance().displayImage(bitmapUrl, iv);
					}

					// Each text field is set only when its value is non-null; otherwise the
					// layout's own text stays.
					if (item.getTitle() != null) {
						titleTextView.setText(item.getTitle());
					}

					if (item.getUserAvatar() != null) {
						String bitmapUrl = "http://cdn.photos.example/" + item.getUserAvatar();
						ImageLoader.getInstance().displayImage(bitmapUrl, userAvatar);
					}

					if (item.getUserName() != null) {
						userName.setText(item.getUserName());
					}

					if (item.getCreatedTime() != null) {
						createTime.setText(item.getCreatedTime());
					}

					if (item.getContent() != null) {
						content.setText(item.getContent());
					}

					if (item.getAddress() != null) {

						address.setText(item.getAddress());

					}

					// Added last, after every field is filled, which keeps pageViews index i
					// matching dataList index i.
					pageViews.add(view);
				}

			}
		} else if (type.equals(PhotoDetailActivity.TYPE_MINE)) {
			// For own photos, the lock icon follows each item's private flag, and onClick passes
			// that flag to the menu.
			shareButton.setImageResource(R.drawable.selector_more_white);

			List<MyPhotoItem> list = (List<MyPhotoItem>) getIntent().getSerializableExtra("dataList");

			dataList.addAll(list);

			if (dataList != null && dataList.size() > 0) {
				for (int i = 0; i < dataList.size(); i++) {

					View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_detail_item, null);

					TextView content = ((TextView) view.findViewById(R.id.photoDetail_item_content));

					TextView address = ((TextView) view.findViewById(R.id.photoDetail_item_address));

					ImageView isPrivate = ((ImageView) view.findViewById(R.id.photoDetail_item_isPrivate));

					RelativeLayout myLayout = (RelativeLayout) view.findViewById(R.id.photoDetail_item_imageRelativeLayout);

					MyPhotoItem item = (MyPhotoItem) dataList.get(i);

					if (item.getIsPrivate()) {
						isPrivate.setVisibility(View.VISIBLE);
					} else {
						isPrivate.setVisibility(View.GONE);
					}
					
					Short dimension = item.getDimension();
					
					ImageView iv = new ImageView(this);
					iv.setId(100);
					// This branch and the home and generic ones crop the image to fill its box.
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					View userView = getLayoutInflater().inflate(R.layout.photodetail_user_view, null);
					
					LinearLayout linearLayout = (LinearLayout)userView.findViewById(R.id.photoDetail_item_userMessage);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
			                   (RelativeLayout.LayoutParams.MATCH_PARENT, width/4);
					
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					// Same layouts as the other-user branch, except that dimension 0 gets a 3:4
					// image here, like any other value but 1.
					if (dimension.shortValue() == 1) {

						myLayout.addView(iv, new RelativeLayout.LayoutParams(
								                    RelativeLayout.LayoutParams.MATCH_PARENT, width));
						
						params.addRule(RelativeLayout.BELOW,100);
						
						linearLayout.getBackground().setAlpha(255);
						
						myLayout.addView(userView, params);

					} else if (dimension.shortValue() == 0) {

						
						myLayout.addView(iv, new RelativeLayout.LayoutParams(
								                 RelativeLayout.LayoutParams.MATCH_PARENT, width*4/3));
					
						linearLayout.getBackground().setAlpha(127);
						
						myLayout.addView(userView, params);

					} else {

						myLayout.addView(iv, new RelativeLayout.LayoutParams(
								                   RelativeLayout.LayoutParams.MATCH_PARENT, width*4/3));
						
						linearLayout.getBackground().setAlpha(127);
						
						myLayout.addView(userView, params);

					}

					TextView titleTextView = ((TextView) userView.findViewById(R.id.photoDetail_item_title));
					RoundImageView userAvatar = ((RoundImageView) userView.findViewById(R.id.photoDetail_item_userAvatar));
					TextView userName = ((TextView) userView.findViewById(R.id.photoDetail_item_userName));
					TextView createTime = ((TextView) userView.findViewById(R.id.photoDetail_item_createdTime));

					// 此部分代码是用来给itemview的tag赋值用户id

					if (item.getUserId() != null) {

						view.setTag(item.getUserId());

					}

					if (item.getImage() != null) {

						String bitmapUrl = "http://cdn.photos.example/" + item.getImage();

						ImageLoader.getInstance().displayImage(bitmapUrl, iv);
					}

					if (item.getTitle() != null) {
						titleTextView.setText(item.getTitle());
					}

					if (item.getUserAvatar() != null) {
						String bitmapUrl = "http://cdn.photos.example/" + item.getUserAvatar();
						ImageLoader.getInstance().displayImage(bitmapUrl, userAvatar);
					}

					if (item.getUserName() != null) {
						userName.setText(item.getUserName());
					}

					if (item.getCreatedTime() != null) {
						createTime.setText(item.getCreatedTime());
					}

					if (item.getContent() != null) {
						content.setText(item.getContent());
					}

					if (item.getAddress() != null) {
						address.setText(item.getAddress());
					}

					if (item.getIsPrivate()) {
						isPrivate.setVisibility(View.VISIBLE);
					} else {
						isPrivate.setVisibility(View.GONE);
					}

					pageViews.add(view);

				}

			}
		} else if (type.equals(PhotoDetailActivity.TYPE_HOME)) {

			shareButton.setImageResource(R.drawable.selector_more_white);

			List<HomePhotoItem> list = (List<HomePhotoItem>) getIntent().getSerializableExtra("dataList");

			dataList.addAll(list);

			if (dataList != null && dataList.size() > 0) {
				for (int i = 0; i < dataList.size(); i++) {

					View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_detail_item, null);

					TextView content = ((TextView) view.findViewById(R.id.photoDetail_item_content));

					TextView address = ((TextView) view.findViewById(R.id.photoDetail_item_address));

					ImageView isPrivate = ((ImageView) view.findViewById(R.id.photoDetail_item_isPrivate));

					RelativeLayout homeLayout = (RelativeLayout) view.findViewById(R.id.photoDetail_item_imageRelativeLayout);

					HomePhotoItem item = (HomePhotoItem) dataList.get(i);

					// Home items never show the lock icon.
					isPrivate.setVisibility(View.GONE);

					Short dimension = item.getDimension();
					
					ImageView iv = new ImageView(this);
					iv.setId(100);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					View userView = getLayoutInflater().inflate(R.layout.photodetail_user_view, null);
					
					LinearLayout linearLayout = (LinearLayout)userView.findViewById(R.id.photoDetail_item_userMessage);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
			                   (RelativeLayout.LayoutParams.MATCH_PARENT, width/4);
					
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					

					if (dimension.shortValue() == 1) {

						homeLayout.addView(iv,  new RelativeLayout.LayoutParams(
								                     RelativeLayout.LayoutParams.MATCH_PARENT, width));
						
						params.addRule(RelativeLayout.BELOW, 100);
						
						linearLayout.getBackground().setAlpha(255);
						
						homeLayout.addView(userView, params);

					} else if (dimension.shortValue() == 0) {

						
							homeLayout.addView(iv,  new RelativeLayout.LayoutParams(
									                RelativeLayout.LayoutParams.MATCH_PARENT, width * 4 / 3));

						linearLayout.getBackground().setAlpha(127);
						
						homeLayout.addView(userView, params);

					} else {

						homeLayout.addView(iv, new RelativeLayout.LayoutParams(
								                   RelativeLayout.LayoutParams.MATCH_PARENT, width*4/3));

						linearLayout.getBackground().setAlpha(127);
						
						homeLayout.addView(userView, params);

					}

					// 此部分代码是用来给itemview的tag赋值用户id

					if (item.getUserId() != null) {

						view.setTag(item.getUserId());

					}

					TextView titleTextView = ((TextView) userView.findViewById(R.id.photoDetail_item_title));
					RoundImageView userAvatar = ((RoundImageView) userView.findViewById(R.id.photoDetail_item_userAvatar));
					TextView userName = ((TextView) userView.findViewById(R.id.photoDetail_item_userName));
					TextView createTime = ((TextView) userView.findViewById(R.id.photoDetail_item_createdTime));

					if (item.getUserId() != null) {

						view.setTag(item.getUserId());

					}

					if (item.getImage() != null) {

						String bitmapUrl = "http://cdn.photos.example/" + item.getImage();

						ImageLoader.getInstance().displayImage(bitmapUrl, iv);
					}

					if (item.getTitle() != null) {
						titleTextView.setText(item.getTitle());
					}

					if (item.getUserAvatar() != null) {
						String bitmapUrl = "http://cdn.photos.example/" + item.getUserAvatar();
						ImageLoader.getInstance().displayImage(bitmapUrl, userAvatar);
					}

					if (item.getUserName() != null) {
						userName.setText(item.getUserName());
					}

					if (item.getCreatedTime() != null) {
						createTime.setText(item.getCreatedTime());
					}

					if (item.getContent() != null) {
						content.setText(item.getContent());
					}

					if (item.getAddress() != null) {
						address.setText(item.getAddress());
					}

					isPrivate.setVisibility(View.GONE);

					pageViews.add(view);

				}

			}
		} else {

			// Fallback for TYPE_NONE and any unrecognised type; the list must hold PhotoItem
			// objects.
			shareButton.setImageResource(R.drawable.selector_more_white);

			List<PhotoItem> list = (List<PhotoItem>) getIntent().getSerializableExtra("dataList");

			dataList.addAll(list);

			if (dataList != null && dataList.size() > 0) {
				for (int i = 0; i < dataList.size(); i++) {

					View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.photo_detail_item, null);

					TextView content = ((TextView) view.findViewById(R.id.photoDetail_item_content));

					TextView address = ((TextView) view.findViewById(R.id.photoDetail_item_address));

					ImageView isPrivate = ((ImageView) view.findViewById(R.id.photoDetail_item_isPrivate));

					RelativeLayout noneLayout = (RelativeLayout) view.findViewById(R.id.photoDetail_item_imageRelativeLayout);

					PhotoItem item = (PhotoItem) dataList.get(i);

					isPrivate.setVisibility(View.GONE);

					Short dimension = item.getDimension();
					
					ImageView iv = new ImageView(this);
					iv.setId(100);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					
					View userView = getLayoutInflater().inflate(R.layout.photodetail_user_view, null);
					
					LinearLayout linearLayout = (LinearLayout)userView.findViewById(R.id.photoDetail_item_userMessage);
					
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
							                (RelativeLayout.LayoutParams.MATCH_PARENT, width/4);
					
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					
					if (dimension.shortValue() == 1) {

						noneLayout.addView(iv,  new RelativeLayout.LayoutParams(
								                    RelativeLayout.LayoutParams.MATCH_PARENT, width));
						
						params.addRule(RelativeLayout.BELOW,100);
						
						linearLayout.getBackground().setAlpha(255);
						
						noneLayout.addView(userView, params);

					} else if (dimension.shortValue() == 0) {

						noneLayout.addView(iv,  new RelativeLayout.LayoutParams(
								                    RelativeLayout.LayoutParams.MATCH_PARENT, width * 4 / 3));
					
						linearLayout.getBackground().setAlpha(127);
						
						noneLayout.addView(userView, params);

					} else {

						noneLayout.addView(iv, new RelativeLayout.LayoutParams(
								                  RelativeLayout.LayoutParams.MATCH_PARENT, width*4/3));
						
						linearLayout.getBackground().setAlpha(127);
						
						noneLayout.addView(userView, params);

					}

					TextView titleTextView = ((TextView) userView.findViewById(R.id.photoDetail_item_title));
					RoundImageView userAvatar = ((RoundImageView) userView.findViewById(R.id.photoDetail_item_userAvatar));
					TextView userName = ((TextView) userView.findViewById(R.id.photoDetail_item_userName));
					TextView createTime = ((TextView) userView.findViewById(R.id.photoDetail_item_createdTime));

					if (item.getUserId() != null) {

						view.setTag(item.getUserId());

					}

					if (item.getImage() != null) {

						String bitmapUrl = "http://cdn.photos.example/" + item.getImage();

						ImageLoader.getInstance().displayImage(bitmapUrl, iv);
					}

					if (item.getTitle() != null) {
						titleTextView.setText(item.getTitle());
					}

					if (item.getUserAvatar() != null) {
						String bitmapUrl = "http://cdn.photos.example/" + item.getUserAvatar();
						ImageLoader.getInstance().displayImage(bitmapUrl, userAvatar);
					}

					if (item.getUserName() != null) {
						userName.setText(item.getUserName());
					}

					if (item.getCreatedTime() != null) {
						createTime.setText(item.getCreatedTime());
					}

					if (item.getContent() != null) {
						content.setText(item.getContent());
					}

					if (item.getAddress() != null) {
						address.setText(item.getAddress());
					}

					isPrivate.setVisibility(View.GONE);

					pageViews.add(view);

				}

			}

		}

		// The menu, onClick and the delete callback later index these pages through
		// currentPosition.
		pagerAdapter = new PhotoViewPagerAdapter(this, pageViews);

		viewPager.setAdapter(pagerAdapter);

		// Registers this activity so that swipes update currentPosition.
		viewPager.setOnPageChangeListener(this);

	}

	/** initListener */
	@Override
	protected void initListeners() {
		// Both buttons are dispatched by view id in onClick.
		backButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	/**
	 * The top-right button always opens the more menu, whatever icon it shows. For TYPE_MINE the
	 * menu gets the current photo's private flag and true; every other type passes false twice.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_transparency_back:
			this.finish();
			break;
		case R.id.top_transparency_share: {

			if (type.equals(PhotoDetailActivity.TYPE_MINE)) {

				// Needs TYPE_MINE data and a non-empty list, because the current item is cast to
				// MyPhotoItem.
				boolean userIsPrivate = ((MyPhotoItem) dataList.get(currentPosition)).getIsPrivate();

				popupWindow = new MorePopupWindow(PhotoDetailActivity.this, userIsPrivate, true, menuClickListener);

				popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			} else {

				popupWindow = new MorePopupWindow(PhotoDetailActivity.this, false, false, menuClickListener);

				popupWindow.showAtLocation(contentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置公开or私有
	 * 
	 * @param isUserPrivate
	 */
	final void setLimitTimeTravel(final boolean isUserPrivate) {
		// The stored token is passed to AreaApi only when it is non-empty.
		if (!"".equals(token) && token != null) {
			AreaApi.setToken(token);
		}

		// The callback is built here, before the reply, so it captures the photo and page on
		// screen now; swiping during the request does not change which page it updates.
		AreaApi.limitTimeTravel(((MyPhotoItem) dataList.get(currentPosition)).getId(), isUserPrivate,
				new LimitTimeTravelCallback(this, isUserPrivate));
	}

	/**
	 * 删除我的旅图
	 */
	final void deleteMyTimeTravel() {
		if (!"".equals(token) && token != null) {
			AreaApi.setToken(token);
		}
		// As with the private toggle, the callback records the current page at request time and
		// finds its index again when the reply arrives.
		AreaApi.deleteMyTimeTravel(((MyPhotoItem) dataList.get(currentPosition)).getId(),
				new DeleteTimeTravelCallback(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share SDK gets the activity result forwarded so it can complete its flow;
		// Config.IsToastTip is then cleared after every result.
		UMShareAPI.get(PhotoDetailActivity.this).onActivityResult(requestCode, resultCode, data);
		Log.d("result", "onActivityResult");
		Config.IsToastTip=false;
	}

	/********************************************* pager ******************************************************/
	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		
		// Every menu action and request callback reads this index, so it must track the page on
		// screen.
		currentPosition = position;
		
		Logger.e("postion:" + currentPosition);
		
		// A position past the page list only updates currentPosition.
		if (pageViews.size() > currentPosition) {

			View currentView = pageViews.get(currentPosition);

			// Pages without a user id have no tag and are skipped; tagged pages must hold a Long
			// for this cast.
			if (currentView != null && currentView.getTag() != null) {
				Logger.e("currentView.getTag():" + (Long) currentView.getTag());
			}

		}
	}

	/************************************************* save to library  *************************************************************/
	public void saveImageToGallery(Bitmap bmp) {

		// A null bitmap saves nothing and shows no toast. Otherwise the JPEG goes to a
		// travelphotos folder under external storage, named by the current time in milliseconds.
		if (bmp != null) {
			// 首先保存图片
			File appDir = new File(Environment.getExternalStorageDirectory(), "travelphotos");
			if (!appDir.exists()) {
				// mkdir creates only the last directory level, and its result is ignored. If it
				// fails, the stream below throws FileNotFoundException, which is printed and ends the save.
				appDir.mkdir();
			}
			String fileName = System.currentTimeMillis() + ".jpg";
			File file = new File(appDir, fileName);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				// Quality 100 is the highest JPEG setting; a write failure returns before the
				// gallery steps and the toast.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}

			// 其次把文件插入到系统图库
			try {
				// This runs only after the file was written; a failed insertion is only printed,
				// and the toast below is still shown.
				MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), fileName, null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// 最后通知图库更新
			getApplicationContext().sendBroadcast(
					new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));

			ToastUtil.customToast(PhotoDetailActivity.this, "照片已保存至图库");

		}

	}

	/************************************************* menu and callbacks *************************************************************/

	/**
	 * “更多”菜单的点击：分享、保存到相册、设为私密/公开、删除，都针对当前这一页的照片
	 */
	static class PhotoMenuClickListener implements View.OnClickListener {

		/**
		 * The listener is static and reaches the screen's state through this reference, reading
		 * dataList, pageViews and currentPosition at click time.
		 */
		private final PhotoDetailActivity activity;

		PhotoMenuClickListener(PhotoDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// With no photos, every menu item does nothing.
			if (activity.dataList.isEmpty()) {
				return;
			}
			// Every branch works on the page on screen; this cast requires each stored item to be
			// a PhotoItem.
			PhotoItem item = (PhotoItem) activity.dataList.get(activity.currentPosition);
			switch (v.getId()) {
			case R.id.more_share:
				// A null image path gives the share popup a null image URL instead of the bare
				// prefix.
				String image = item.getImage() == null ? null : "http://cdn.photos.example/" + item.getImage();
				activity.popupDialog = new SharePopupWindow(activity, item.getTitle(), item.getContent(), image, null);
				activity.popupDialog.showAtLocation(activity.contentLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				break;
			case R.id.more_save:
				// 保存当前页上已经显示出来的照片
				ImageView imageView = (ImageView) activity.pageViews.get(activity.currentPosition).findViewById(100);
				Drawable drawable = imageView == null ? null : imageView.getDrawable();
				if (drawable instanceof BitmapDrawable) {
					activity.saveImageToGallery(((BitmapDrawable) drawable).getBitmap());
				}
				break;
			// Passes the opposite of the current flag: TRUE becomes false, and false or null
			// becomes true.
			case R.id.more_private:
				// 切换：私密的设为公开，公开的设为私密
				activity.setLimitTimeTravel(!Boolean.TRUE.equals(item.getIsPrivate()));
				break;
			case R.id.more_delete:
				// Acts on the current page; the cast inside deleteMyTimeTravel requires TYPE_MINE
				// data.
				activity.deleteMyTimeTravel();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 解析应答；成功返回true，登录失效时弹出重新登录的对话框，其他失败提示服务器的信息
	 */
	static boolean replyOk(PhotoDetailActivity activity, String data) {
		// Only code 200 counts as success. A reply with code 401 opens the logout dialog and
		// returns false. Any other code, or a missing one, shows the server message, and a null
		// parse result shows the default failure message.
		RootBean root = JSON.parseObject(data, RootBean.class);
		if (root != null && root.getCode() != null && root.getCode() == 200) {
			return true;
		}
		if (root != null && root.getCode() != null && root.getCode() == 401) {
			activity.showLogoutDialog(new ReturnValue(root.getCode(), root.getMessage()));
		} else {
			ToastUtil.customToast(activity, root == null ? RequestListener.DEFAULT_FAILED_MESSAGE : root.getMessage());
		}
		return false;
	}

	/**
	 * 设为私密/公开的结果：成功后更新发出请求时那张照片和它的私密标记
	 */
	static class LimitTimeTravelCallback implements RequestListener<String> {

		private final PhotoDetailActivity activity;
		private final boolean isUserPrivate;
		private final MyPhotoItem item;
		private final View page;

		LimitTimeTravelCallback(PhotoDetailActivity activity, boolean isUserPrivate) {
			// Item and page are taken from currentPosition at construction, which happens in
			// setLimitTimeTravel before the request is sent.
			this.activity = activity;
			this.isUserPrivate = isUserPrivate;
			this.item = (MyPhotoItem) activity.dataList.get(activity.currentPosition);
			this.page = activity.pageViews.get(activity.currentPosition);
		}

		@Override
		public void onSuccess(String data) {
			if (!replyOk(activity, data)) {
				return;
			}
			// Updates the in-memory item so that later toggles read the new flag, then updates the
			// lock icon on the page captured at request time.
			item.isPrivate = isUserPrivate;
			View isPrivate = page.findViewById(R.id.photoDetail_item_isPrivate);
			isPrivate.setVisibility(isUserPrivate ? View.VISIBLE : View.GONE);
			ToastUtil.customToast(activity, isUserPrivate ? "已设为私密" : "已设为公开");
		}

		@Override
		public void onError(String msg) {
			// Transport errors only show the message; the item and page stay unchanged.
			ToastUtil.customToast(activity, msg);
		}
	}

	/**
	 * 删除的结果：成功后去掉删除的那一页，没有照片了就关闭页面
	 */
	static class DeleteTimeTravelCallback implements RequestListener<String> {

		private final PhotoDetailActivity activity;

		private final View page;

		DeleteTimeTravelCallback(PhotoDetailActivity activity) {
			this.activity = activity;
			// Holds the page view instead of an index, because earlier deletes can shift indexes
			// before this reply arrives.
			this.page = activity.pageViews.get(activity.currentPosition);
		}

		@Override
		public void onSuccess(String data) {
			if (!replyOk(activity, data)) {
				return;
			}
			// indexOf finds the page's index now; -1 means it is no longer in the list, and
			// nothing is changed.
			int position = activity.pageViews.indexOf(page);
			if (position < 0) {
				return;
			}
			// Removing the same index from both lists keeps them aligned.
			activity.dataList.remove(position);
			activity.pageViews.remove(position);
			ToastUtil.customToast(activity, "删除成功");
			// Deleting the last photo closes the screen instead of leaving an empty pager.
			if (activity.dataList.isEmpty()) {
				activity.finish();
				return;
			}
			// 重新设置适配器：各页重新加入翻页控件，停在原来的位置（删的是最后一页时停在新的最后一页）
			activity.viewPager.setAdapter(activity.pagerAdapter);
			// Example with pages A B C D while D (index 3) is shown. Deleting B at index 1 gives 1
			// < 3, so the pager moves to 2, which is still D. Deleting D itself keeps 3, which min
			// clamps to size 3 - 1 = 2, so C shows.
			int current = position < activity.currentPosition ? activity.currentPosition - 1 : activity.currentPosition;
			activity.currentPosition = Math.min(current, activity.dataList.size() - 1);
			// Passing false jumps to the page without the scroll animation.
			activity.viewPager.setCurrentItem(activity.currentPosition, false);
		}

		@Override
		public void onError(String msg) {
			ToastUtil.customToast(activity, msg);
		}
	}

}
