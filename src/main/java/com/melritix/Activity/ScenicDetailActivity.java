/*
 * Shows the detail screen for one scenic area. initData reads the area id and name from the
 * launching intent, requests the area detail, and reports a browse whenever the area differs from
 * the last one reported. AreaDetailCallback parses the response into areaDetail and posts message
 * 0. ScenicHandler then fills the banner, introduction, service panels, must-see spots, stories,
 * routes and related areas on the main thread, and hides each section that has no data. A failed
 * or cancelled load shows an empty view, and tapping it reloads. Most clicks open another screen
 * using extras from areaDetail or the tapped item. While the screen is resumed, its area id is
 * published in MyApplication.memberId, and an EventBus arrival event can offer to start the
 * automatic voice guide.
 */
package com.melritix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.event.InCurrentScenicEvent;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.ertanhydro.zxing.CaptureActivity;
import com.melritix.fragment.DialogFragment;
import com.melritix.model.ServiceItem;
import com.melritix.util.AppManager;
import com.melritix.util.BadgeFormatter;
import com.melritix.util.ImageLoaderHelper;
import com.melritix.util.LoadingDialog;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.view.MyViewPager;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.XCRoundRectImageView;
import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.LevelUtil;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.area.detail.AreaDetail;
import com.sdk.api.client.core.bean.area.detail.RelatedAreaItem;
import com.sdk.api.client.core.bean.area.detail.RouteItem;
import com.sdk.api.client.core.bean.area.detail.SpotItem;
import com.sdk.api.client.core.bean.area.detail.StoryItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区详情页
 */
@SuppressLint("HandlerLeak") 
public class ScenicDetailActivity extends BaseActivity{
	
	/**
	 * Assigned in initData before loadAreaDetail starts, so it is ready when the loaded result
	 * inflates story, route and related-area rows.
	 */
	private LayoutInflater inflater;
	
	private ImageView topBackIcon;
	private TextView topTitleText;
	private ImageView topShakeIcon;//摇一摇
	private ImageView topListIcon;//信息列表
	/**
	 * Refreshed on every onResume from MyApplication.unreadMessageCount, so the count stays
	 * current after returning from the message list.
	 */
	private TextView topRedDot;//信息红点提示
	private ImageView topFeedbackIcon;//二维码扫描
	
	RelativeLayout bannerLayout;//图片轮播区
	private MyViewPager viewPager;//图片viewpager
	private long lastClickTime;
	TextView currentPageText,contentText1;//图片当前页,景区概况描述
	private TextView totalPageText,contentText2;//图片总页数,景区概况描述2
	/**
	 * Created while the activity object is built, so it is bound to that thread's looper.
	 * AreaDetailCallback assigns areaDetail first and then sends message 0 here.
	 */
	Handler handler = new ScenicHandler(this);
	/**
	 * initData replaces this default only with a nonzero intent extra. A launch without "areaId"
	 * gets 0 from getLongExtra and keeps 1. The refresh and "more spots" actions also read this
	 * value.
	 */
	Long areaId = 1l;//景区Id,默认为1
	String pendingName = "";
	/**
	 * Only ever set from the "areaName" intent extra, never from the loaded detail. It feeds the
	 * title and the arrival dialog text.
	 */
	private String areaName = "";//景区名称
	Boolean isShow;
	/**
	 * Null until a response with code 200 and non-null data arrives. The handler and the click
	 * actions read it, and most of them check for null first.
	 */
	AreaDetail areaDetail;
	String pendingStory = null;
	
	LinearLayout serviceLayout,mustSpotLayout,guidesLayout,scenicLayout;//景区服务,必游景点区,景区导览,景区推荐
	private LinearLayout storyContentLayout;//故事列表
    private LinearLayout mustSpotLayout1,mustSpotLayout2,mustSpotLayout3;
   private  XCRoundRectImageView spotPic1,spotPic2,spotPic3;
   private  TextView spotText1,spotText2,spotText3;
    
   private LinearLayout guideContentLayout,scenicContentLayout;
	private LinearLayout panelLayout1,panelLayout2,panelLayout3,panelLayout4;
	private ImageView panelPic1,panelPic2,panelPic3,panelPic4;
	private TextView panelText1,panelText2,panelText3,panelText4;
	private TextView moreText;
	private TextView bottomButtonText;
	private FrameLayout guideFrame;
	private RelativeLayout topExperienceLayout;
	FrameLayout autoGuideFrame;//自动导览
	XCRoundRectImageView foodIv,hotelIv,shoppingIv;//周边 :美食,酒店,购物
	LinearLayout introductionLayout,gotoGuideLayout,businessLayout,storyLayout;//简介,如何前往,商业,景区故事
	TextView storyCountText;// 故事个数
	NormalEmptyView noNetView;
	/**
	 * Computed once in initData. It is applied both to the banner container and to every banner
	 * ImageView so that they match.
	 */
	private int bannerHeight;
	/**
	 * Handle of the latest detail request, replaced on each loadAreaDetail. It is kept so that
	 * cancelling the loading dialog can stop the request.
	 */
	private com.lidroid.xutils.http.HttpHandler<String> areaDetailRequest;
	
	@Override
	public void onClick(View view) {
		// Back, message list and scan always act. The remaining cases do nothing until areaDetail
		// has loaded.
		switch (view.getId()) {
		case R.id.home_top_back:
			finish();
			break;
		case R.id.home_top_list://信息列表
			startActivity(new Intent(this,MessageManageActivity.class));
			break;
		case R.id.home_top_feedback://二维码扫描
			startActivity(new Intent(this,CaptureActivity.class));
			break;
		case R.id.scenic_detail_bt://底部按钮,景区概况
			if(areaDetail!=null){
				// Opens the area overview page, passing the area's name, logo and introduction as
				// share extras.
				Intent intent = new Intent(this,WebViewActivity.class);
				intent.putExtra("title", areaDetail.getSname());
				intent.putExtra("type", "areaOverview");
				intent.putExtra("id", areaDetail.getId());
				intent.putExtra("shareTitle", areaDetail.getSname());
				intent.putExtra("sharePic",areaDetail.getLogo() );
				intent.putExtra("shareContent",areaDetail.getIntroduction() );
				
				startActivity(intent);
			}
			break;
		case R.id.scenic_detail_autoguide:
			if(areaDetail!=null){
				Intent intent =new Intent(this,AreaMapActivity.class);
				intent.putExtra("areaName", areaDetail.getSname());
				intent.putExtra("areaID", areaDetail.getId());
				startActivity(intent);
			}
			break;
		case R.id.scenic_detail_topexperience:
			if(areaDetail!=null){
			Intent intent1 =new Intent(this,StoryPlazaActivity.class);
			intent1.putExtra("areaId", areaDetail.getId());
			startActivity(intent1);
			}
			break;
		case R.id.scenic_detail_food_iv://周边
			// The three nearby cases differ only in the "type" extra. Each one needs both
			// coordinates, and a missing longitude or latitude makes the tap do nothing.
			if(areaDetail!=null){
				Double lon = areaDetail.getLongitude(),lat =areaDetail.getLatitude();
				if(lon!=null &&lat!=null){
					Intent intent1 = new Intent(this,FoodHotelShopActivity.class);
					intent1.putExtra("longitude",lon );
					intent1.putExtra("latitude",lat );
					intent1.putExtra("type","food");
					// The logo extra is added only when present, so the receiving screen has to
					// cope with no "img" extra.
					if(areaDetail!=null && areaDetail.getLogo()!=null){
						intent1.putExtra("img", areaDetail.getLogo());
					}
					startActivity(intent1);
				}
			}
			
			break;
		case R.id.scenic_detail_hotel_iv://周边
			if(areaDetail!=null){
				Double lon = areaDetail.getLongitude(),lat =areaDetail.getLatitude();
				if(lon!=null &&lat!=null){
					Intent intent1 = new Intent(this,FoodHotelShopActivity.class);
					intent1.putExtra("longitude",lon );
					intent1.putExtra("latitude",lat );
					intent1.putExtra("type","hotel");
					if(areaDetail!=null && areaDetail.getLogo()!=null){
						intent1.putExtra("img", areaDetail.getLogo());
					}
					startActivity(intent1);
				}
			}
			
			break;
		case R.id.scenic_detail_shopping_iv://周边
			if(areaDetail!=null){
				Double lon = areaDetail.getLongitude(),lat =areaDetail.getLatitude();
				if(lon!=null &&lat!=null){
					Intent intent1 = new Intent(this,FoodHotelShopActivity.class);
					intent1.putExtra("longitude",lon );
					intent1.putExtra("latitude",lat );
					intent1.putExtra("type","shop");
					if(areaDetail!=null && areaDetail.getLogo()!=null){
						intent1.putExtra("img", areaDetail.getLogo());
					}
					startActivity(intent1);
				}
			}
			
			break;
			
		}
	}
	
	@Override
	protected void initView() {
		topTitleText = (TextView) findView(R.id.home_top_title);
		// Reveals the shared top bar's title, back, scan and message icons and gives them this
		// screen's text and drawables.
		topTitleText.setVisibility(View.VISIBLE);
		topTitleText.setText(R.string.scenic);
		
		topBackIcon = (ImageView) findView(R.id.home_top_back);
		topRedDot = (TextView) findView(R.id.top_red2);
		topBackIcon.setVisibility(View.VISIBLE);
		
		topFeedbackIcon = (ImageView) findView(R.id.home_top_feedback);
		topFeedbackIcon.setVisibility(View.VISIBLE);
		topFeedbackIcon.setImageResource(R.drawable.selector_scanning);
		
		topShakeIcon = (ImageView) findView(R.id.home_top_shake);
		topListIcon = (ImageView) findView(R.id.home_top_list);
		topListIcon.setVisibility(View.VISIBLE);
		topListIcon.setImageResource(R.drawable.selector_message);
		
		bannerLayout = (RelativeLayout) findView(R.id.scenic_detail_banner);
		
		viewPager = (MyViewPager) findView(R.id.scenic_detail_viewpage);
		currentPageText = (TextView) findView(R.id.scenic_detail_currentpage);
		totalPageText = (TextView) findView(R.id.scenic_detail_totalpage);
		
		contentText1 = (TextView)findView(R.id.scenic_detail_content1);
		contentText2 = (TextView)findView(R.id.scenic_detail_content2);
		contentText2.setVisibility(View.GONE);//默认隐藏
		serviceLayout = (LinearLayout) findView(R.id.scenic_detail_service);
		mustSpotLayout = (LinearLayout) findView(R.id.scenic_detail_mustSpot);
		
		mustSpotLayout1 = (LinearLayout) findView(R.id.scenic_detail_mustSpot1);
		mustSpotLayout2 = (LinearLayout) findView(R.id.scenic_detail_mustSpot2);
		mustSpotLayout3 = (LinearLayout) findView(R.id.scenic_detail_mustSpot3);
		spotPic1 = (XCRoundRectImageView) findView(R.id.scenic_detail_spotpic1);
		spotPic2 = (XCRoundRectImageView) findView(R.id.scenic_detail_spotpic2);
		spotPic3 = (XCRoundRectImageView) findView(R.id.scenic_detail_spotpic3);
		spotText1 = (TextView) findView(R.id.scenic_detail_spottxt1);
		spotText2 = (TextView) findView(R.id.scenic_detail_spottxt2);
		spotText3 = (TextView) findView(R.id.scenic_detail_spottxt3);
		
		
		guidesLayout = (LinearLayout) findView(R.id.scenic_detail_guides);
		scenicLayout = (LinearLayout) findView(R.id.scenic_detail_scenic);
		guideContentLayout = (LinearLayout) findView(R.id.scenic_detail_guide_contet);
		scenicContentLayout = (LinearLayout) findView(R.id.scenic_detail_scenic_contet);
		
		moreText = (TextView) findView(R.id.scenic_detail_more);
		bottomButtonText = (TextView) findView(R.id.scenic_detail_bt);
		guideFrame = (FrameLayout) findView(R.id.scenic_detail_guide);
		topExperienceLayout = (RelativeLayout) findView(R.id.scenic_detail_topexperience);
		autoGuideFrame=(FrameLayout) findView(R.id.scenic_detail_autoguide);
		
		//panel添加控件
		panelLayout1 = (LinearLayout) findView(R.id.scenic_detail_panel1);
		panelLayout2 = (LinearLayout) findView(R.id.scenic_detail_panel2);
		panelLayout3 = (LinearLayout) findView(R.id.scenic_detail_panel3);
		panelLayout4= (LinearLayout) findView(R.id.scenic_detail_panel4);
		panelPic1 = (ImageView) findView(R.id.scenic_detail_pic1);
		panelPic2 = (ImageView) findView(R.id.scenic_detail_pic2);
		panelPic3 = (ImageView) findView(R.id.scenic_detail_pic3);
		panelPic4 = (ImageView) findView(R.id.scenic_detail_pic4);
		panelText1 = (TextView) findView(R.id.scenic_detail_txt1);
		panelText2 = (TextView) findView(R.id.scenic_detail_txt2);
		panelText3 = (TextView) findView(R.id.scenic_detail_txt3);
		panelText4 = (TextView) findView(R.id.scenic_detail_txt4);
		
		//周边控件
		foodIv = (XCRoundRectImageView) findView(R.id.scenic_detail_food_iv);
		hotelIv = (XCRoundRectImageView) findView(R.id.scenic_detail_hotel_iv);
		shoppingIv = (XCRoundRectImageView) findView(R.id.scenic_detail_shopping_iv);
		
		//景区益览(故事)
		introductionLayout = (LinearLayout) findView(R.id.scenic_detail_introduction);
		gotoGuideLayout = (LinearLayout) findView(R.id.scenic_detail_gotoguide);
		businessLayout = (LinearLayout) findView(R.id.scenic_detail_business);
		storyLayout = (LinearLayout) findView(R.id.scenic_detail_story);
		storyContentLayout = (LinearLayout)findView(R.id.scenic_detail_story_content);
		storyCountText = (TextView) findView(R.id.scenic_detail_story_count);
		
		//无网
		noNetView = (NormalEmptyView) findView(R.id.scenic_detail_nonet);
	}

	@Override
	protected void initData() {
		// Scaled by 0.56 and truncated by the int cast: a value of 1080 gives 604.
		bannerHeight = (int) (NetworkUtil.getWidth(this) * 0.56);
		// Both registrations are undone in onDestroy. The EventBus one enables onEventMainThread.
		AppManager.getAppManager().addScenicActivity(this);
		EventBus.getDefault().register(this);
		Long id = getIntent().getLongExtra("areaId",0);
		if(id!=null && id!=0)areaId = id;
		String name = getIntent().getStringExtra("areaName");
		if(name!=null){
			areaName = name;
			topTitleText.setText(areaName);
		}
		inflater = LayoutInflater.from(this);
		isShow = getIntent().getBooleanExtra("isShow", false);
		// Runs after inflater is set, because the response builds rows with it.
		loadAreaDetail(areaId);
		com.lidroid.xutils.util.LogUtils.e("getAreaDetail");
		
		// A browse is reported when this area differs from the last one reported. Storing areaId
		// first stops a repeat report for the same area.
		if(areaId!=null && !areaId.equals(MyApplication.orderId) ){
			MyApplication.orderId=areaId;
			reportBrowseArea(areaId);
		}
	}

	@Override
	protected void initListener() {
		// These views all route to this activity's onClick. The empty view gets its own listener
		// that reloads the detail.
		topBackIcon.setOnClickListener(this);
		topFeedbackIcon.setOnClickListener(this);
		topListIcon.setOnClickListener(this);
		bottomButtonText.setOnClickListener(this);
		topExperienceLayout.setOnClickListener(this);
		foodIv.setOnClickListener(this);
		hotelIv.setOnClickListener(this);
		shoppingIv.setOnClickListener(this);
		autoGuideFrame.setOnClickListener(this);
		noNetView.setOnClickRefreshListener(new RefreshClickListener(this)
				);
	}

	@Override
	protected int showLayoutView() {
		return R.layout.scenic_detail_page;
	}
	
	@Override
	protected void onResume() {
		// Publishes this area as current while the screen is in the foreground. onPause clears it
		// again.
		if(areaId!=null)
		MyApplication.memberId =areaId;
		// Any nonzero MyApplication.unreadMessageCount shows the red badge with its formatted
		// count. Zero hides it.
		if(MyApplication.unreadMessageCount!=0){
			topRedDot.setVisibility(View.VISIBLE);
			topRedDot.setText(BadgeFormatter.format(MyApplication.unreadMessageCount));
		}else{
			topRedDot.setVisibility(View.GONE);
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Clearing the value here means no area is published once another screen takes the
		// foreground.
		MyApplication.memberId = null;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering stops arrival events from reaching a destroyed screen.
		EventBus.getDefault().unregister(this);
		AppManager.getAppManager().removeScenicActivity(this);
		super.onDestroy();
	}
	
	//到达当前景区时提示
	public void onEventMainThread(InCurrentScenicEvent event){
		// An event with isShow false is ignored, so only a positive arrival event brings up the
		// dialog.
		if(event.isShow()){
			showAutoPlayDialog();
		}
	}
	
	@SuppressLint("NewApi") final void showAutoPlayDialog(){
		// A new dialog is built on every arrival event. DialogClickListener handles its two
		// buttons.
		DialogFragment dialogFragment = new DialogFragment();
		Bundle arguments = new Bundle();
		// Uses areaName from the intent extra, not the name in the loaded detail.
		String content ="您已到达"+areaName+"景区，是否自动为您播放景区语音讲解？";
		arguments.putString("content", content);
		arguments.putString("leftBt", "稍后再说");
		arguments.putString("rightBt", "立即播放");
		dialogFragment.setArguments(arguments);
		dialogFragment.setDialogFragmentClickImpl(new DialogClickListener(this));//左右按钮事件
		dialogFragment.showFragmentDialog(this, dialogFragment);
	}
	
	/**
	 * 轮播图适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		
		/**
		 * Holds one prebuilt ImageView per banner entry. The page count is fixed when the adapter
		 * is created.
		 */
		private List<ImageView> pages;
		
		public MyViewPagerAdapter(List<ImageView> itemPositions) {
			this.pages = itemPositions;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Detaches the page's view so that the same view can be added again when the pager
			// returns to it.
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {//把页面添加到container中
			// Inserts at index 0 and returns the view itself as the page key. That lets
			// isViewFromObject compare by identity.
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison is enough here because instantiateItem returns the view itself
			// as the key.
			return view == object;
		}
		
	}
	
	
	/**
	 * Replaces the pager adapter with one page per entry and resets the counter to the first page.
	 */
	private void initBanner(List<String> bannerList){
		List<ImageView> imageViews = new ArrayList<ImageView>(); //存放ImageView的集合.
		ImageView imageView;
		// A null entry still gets a page, but nothing is loaded into it, so that page stays blank.
		for(int i=0;i<bannerList.size();i++){
			 imageView=new ImageView(this);
			 imageView.setLayoutParams(new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,bannerHeight));
			 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 if(bannerList.get(i)!=null){
				// The image address is the entry's key between a fixed prefix and a suffix. It
				// differs from the row thumbnails only in that suffix.
				String imgUrl = "http://qiniu.ailvgo.com/"+bannerList.get(i)+"?imageView2/2/h/600";
					ImageLoader.getInstance().displayImage(imgUrl, imageView, ImageLoaderHelper.displayOptions);
	
			 }
			imageViews.add(imageView);	
		}
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(imageViews);
		viewPager.setAdapter(adapter);
		// Three entries show "1" and "/3". PageChangeListener keeps the current number in step as
		// pages change.
		totalPageText.setText("/"+bannerList.size());
		currentPageText.setText("1");
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	//必游景点
	private void initMustSpots(List<SpotItem> spotList) {
		// Only indices 0 to 2 fill a slot, and later spots are skipped. Slots beyond the list size
		// are not touched and keep the visibility the layout gives them.
		for(int i=0;i<spotList.size();i++){
			if(i<3){
				final SpotItem spotItem = spotList.get(i);
				switch(i){
				case 0:
					mustSpotLayout1.setVisibility(View.VISIBLE);
					if(spotItem.getSname()!=null)spotText1.setText(spotItem.getSname());
					if(spotItem.getLogo()!=null){
						String imgUrl = "http://qiniu.ailvgo.com/"+spotItem.getLogo()+"?imageView2/2/h/200";
						ImageLoader.getInstance().displayImage(imgUrl, spotPic1);	
					}
					mustSpotLayout1.setOnClickListener(new FirstSpotClickListener(this, spotItem));
					break;
				case 1:
					mustSpotLayout2.setVisibility(View.VISIBLE);
					if(spotItem.getSname()!=null)spotText2.setText(spotItem.getSname());
					if(spotItem.getLogo()!=null){
						String imgUrl = "http://qiniu.ailvgo.com/"+spotItem.getLogo()+"?imageView2/2/h/200";
						ImageLoader.getInstance().displayImage(imgUrl, spotPic2);	
					}
					mustSpotLayout2.setOnClickListener(new SecondSpotClickListener(this, spotItem));
					break;
				case 2:
					mustSpotLayout3.setVisibility(View.VISIBLE);
					if(spotItem.getSname()!=null)spotText3.setText(spotItem.getSname());
					if(spotItem.getLogo()!=null){
						String imgUrl = "http://qiniu.ailvgo.com/"+spotItem.getLogo()+"?imageView2/2/h/200";
						ImageLoader.getInstance().displayImage(imgUrl, spotPic3);	
					}
					mustSpotLayout3.setOnClickListener(new ThirdSpotClickListener(this, spotItem));
					break;
				}
				
			}
		}
		// Bound whenever a spot list exists, even an empty one.
		moreText.setOnClickListener(new MoreSpotClickListener(this));
	}
	
	final void initStories(List<StoryItem> storyList) {
		// Every story gets a row with no cap, and each row is appended after any rows already in
		// the container.
		for(int i=0;i<storyList.size();i++){
			final StoryItem storyItem = storyList.get(i);
			View view = inflater.inflate(R.layout.scenic_story, null);
			TextView textView = (TextView) view.findViewById(R.id.areastory_tv);
			View line = view.findViewById(R.id.areastory_line);
			if(storyItem.getName()!=null)textView.setText(storyItem.getName());
			// The divider is hidden from index 3 onward and on the last row. With five stories,
			// rows 0 to 2 keep it and rows 3 and 4 lose it. With two stories, only row 0 keeps it.
			if(i>2||i== storyList.size()-1){
				line.setVisibility(View.GONE);
			}
			view.setOnClickListener(new StoryItemClickListener(this, storyItem));
			storyContentLayout.addView(view);
		}
	}
	
	@SuppressLint("InflateParams") final void initRoutes(List<RouteItem> list){
		// Appends one inflated row per route to the guide container. Each row shows the route's
		// image, name, spot count, distance and duration when they are present.
		for(final RouteItem item:list){
			View view = inflater.inflate(R.layout.recomment_route_item, null);
			XCRoundRectImageView pic = (XCRoundRectImageView) view.findViewById(R.id.recomment_route_item_pic);
			TextView timeText =(TextView) view.findViewById(R.id.recomment_route_item_time);
			TextView title =(TextView) view.findViewById(R.id.recomment_route_item_title);
			TextView distance =(TextView) view.findViewById(R.id.recomment_route_item_distance);
			TextView costTime =(TextView) view.findViewById(R.id.recomment_route_item_costtime);
			
			if(item.getImage()!=null){
				String imgUrl = "http://qiniu.ailvgo.com/"+item.getImage()+"?imageView2/2/h/200";
				ImageLoader.getInstance().displayImage(imgUrl, pic);	
			}
			if(item.getName()!=null){
				title.setText(item.getName());
			}
			if(item.getSpotCount()!=null){
				// Html.fromHtml renders the count and its unit label in two different colors
				// within one TextView.
				timeText.setText(Html.fromHtml("<font size=\"0\" color=\"#3eb3ff\">"+item.getSpotCount()+"</font>"
					+ "<font size=\"0\" color=\"#333333\">个景点</font>"));//设置两种颜色
			}
			if(item.getDistance()!=null){
				// Concatenating with an empty string turns the value into its text form for
				// display.
				distance.setText(""+item.getDistance());
			}
			if(item.getDuration()!=null){
				costTime.setText(""+item.getDuration());
			}
			// Each row's listener keeps its own RouteItem, so tapping a row uses that route's area
			// id.
			view.setOnClickListener(new RouteItemClickListener(this, item));
			guideContentLayout.addView(view);
		}
	}
	
	/**
	 * Appends one row per related area, with its logo, name, introduction and level. Tapping a row
	 * opens that area's own detail screen.
	 */
	@SuppressLint("InflateParams") 
	final void initRelatedAreas(List<RelatedAreaItem> list){
		for(final RelatedAreaItem item:list){
			View view = inflater.inflate(R.layout.theyalsogo_item, null);
			XCRoundRectImageView pic = (XCRoundRectImageView) view.findViewById(R.id.theyalsogo_item_pic);
			TextView contentTxt =(TextView) view.findViewById(R.id.theyalsogo_item_content);
			TextView title =(TextView) view.findViewById(R.id.theyalsogo_item_title);
			TextView range =(TextView) view.findViewById(R.id.theyalsogo_item_range);
			
			if(item.getLogo()!=null){
				String imgUrl = "http://qiniu.ailvgo.com/"+item.getLogo()+"?imageView2/2/h/200";
				ImageLoader.getInstance().displayImage(imgUrl, pic);	
			}
			// This local hides the areaName field. It is the related area's name, and it travels
			// to the listener.
			final String areaName = item.getSname();
			if(areaName!=null && !areaName.isEmpty()){
				title.setText(areaName);	
			}
			String content = item.getIntroduction();
			if(content!=null && !content.isEmpty()){
				contentTxt.setText(content);
			}
			if(item.getLevel()!=null){
				// LevelUtil turns the numeric level into its label, which is shown in one color
				// ahead of the fixed suffix.
				range.setText(Html.fromHtml("<font size=\"0\" color=\"#ff6633\">"+LevelUtil.getDescription(item.getLevel())+"</font>"+
					"<font size=\"0\" color=\"#666666\">级景区</font>"));
			}
			// The name becomes the next screen's title. If it is null, that screen keeps its
			// default title.
			view.setOnClickListener(new RecommendItemClickListener(this, item, areaName));
			scenicContentLayout.addView(view);
		}
	}
	
	//服务面板,最多四项
	final void initServicePanels(List<ServiceItem> InfoList){
		// Fills panels by index. Index 4 and above match no case, so at most four services show.
		for(int i=0;i<InfoList.size();i++){
			final ServiceItem item = InfoList.get(i);
			switch(i){
			case 0:
				panelLayout1.setVisibility(View.VISIBLE);
				// Each item provides a drawable resource id rather than a URL, so nothing is
				// loaded over the network here.
				panelPic1.setImageResource(item.getDrawableRes());
				panelText1.setText(item.getName());
				panelLayout1.setOnClickListener(new PanelClickListener1(this,item));
				break;
			case 1:
				panelLayout2.setVisibility(View.VISIBLE);
				panelPic2.setImageResource(item.getDrawableRes());
				panelText2.setText(item.getName());
				panelLayout2.setOnClickListener(new PanelClickListener2(this, item));
				break;
			case 2:
				panelLayout3.setVisibility(View.VISIBLE);
				panelPic3.setImageResource(item.getDrawableRes());
				panelText3.setText(item.getName());
				panelLayout3.setOnClickListener(new PanelClickListener3(this, item));
				break;
			case 3:
				panelLayout4.setVisibility(View.VISIBLE);
				panelPic4.setImageResource(item.getDrawableRes());
				panelText4.setText(item.getName());
				panelLayout4.setOnClickListener(new PanelClickListener4(this, item));
				break;
			}
		}
	}
	
	private void loadAreaDetail(Long id){
		// The cancel callback shows the empty view and stops the request stored on the next line.
		LoadingDialog.show(this, true, false, new ShowLoadingCallback(this));
		// The handle is stored so that ShowLoadingCallback can cancel this request while it is
		// still running.
		areaDetailRequest = AreaApi.getAreaDetail(id, new AreaDetailCallback(this));
	}
	
	private void reportBrowseArea(Long id){
		// Its result is only logged. Nothing on this screen depends on it.
		AreaApi.reportBrowseArea(id, new BrowseReportCallback(this));
	}

	/**
	 * 景区详情取回后（消息0）填充页面：轮播图、简介、服务、必游景点、故事、路线、相关景区；
	 * 没有内容的区块隐藏
	 */
	static class ScenicHandler extends Handler {

		/**
		 * Holds a direct reference to the activity and reads its fields when a message arrives.
		 */
		private final ScenicDetailActivity activity;

		ScenicHandler(ScenicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			AreaDetail detail = activity.areaDetail;
			// Any code other than 0 is ignored. A missing detail is ignored as well, so the fill
			// runs only after a successful parse.
			if (msg.what != 0 || detail == null) {
				return;
			}
			// 有多张图片时轮播图片，否则显示景区logo
			List<String> banner = detail.getImages();
			// With no images but a logo, the banner becomes a single page showing the logo. With
			// images present, the logo is not used.
			if ((banner == null || banner.isEmpty()) && detail.getLogo() != null) {
				banner = new ArrayList<String>();
				banner.add(detail.getLogo());
			}
			// A non-null banner list always reaches initBanner. An empty list with no logo builds
			// zero pages.
			if (banner != null) {
				// Sets the container to the same height as its page images before the pages are
				// built.
				activity.bannerLayout.getLayoutParams().height = activity.bannerHeight;
				activity.initBanner(banner);
			}
			if (detail.getIntroduction() != null) {
				activity.contentText1.setText(detail.getIntroduction());
			}
			List<ServiceItem> services = detail.getServiceList();
			// Each section is hidden when its list is null or empty. Its init method runs for any
			// non-null list, and an empty list adds nothing.
			activity.serviceLayout.setVisibility(isEmpty(services) ? View.GONE : View.VISIBLE);
			if (services != null) {
				activity.initServicePanels(services);
			}
			List<SpotItem> spots = detail.getSpotList();
			activity.mustSpotLayout.setVisibility(isEmpty(spots) ? View.GONE : View.VISIBLE);
			if (spots != null) {
				activity.initMustSpots(spots);
			}
			List<StoryItem> stories = detail.getStoryList();
			activity.storyLayout.setVisibility(isEmpty(stories) ? View.GONE : View.VISIBLE);
			if (stories != null) {
				// Three stories show "3个故事".
				activity.storyCountText.setText(stories.size() + "个故事");
				activity.initStories(stories);
			}
			List<RouteItem> routes = detail.getRouteList();
			activity.guidesLayout.setVisibility(isEmpty(routes) ? View.GONE : View.VISIBLE);
			if (routes != null) {
				activity.initRoutes(routes);
			}
			List<RelatedAreaItem> areas = detail.getRelatedAreaList();
			activity.scenicLayout.setVisibility(isEmpty(areas) ? View.GONE : View.VISIBLE);
			if (areas != null) {
				activity.initRelatedAreas(areas);
			}
		}

		/**
		 * Treats null and empty alike, so each section's visibility depends on one test.
		 */
		private static boolean isEmpty(List<?> list) {
			return list == null || list.isEmpty();
		}
	}

	/**
	 * 取景区详情的结果：成功时交给ScenicHandler填充页面，失败时显示无网络页面（点击重试）
	 */
	static class AreaDetailCallback implements RequestListener<String> {

		private final ScenicDetailActivity activity;

		AreaDetailCallback(ScenicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String data) {
			// The dialog is dismissed first, so it closes on every response whatever its code.
			LoadingDialog.dismiss();
			// fastjson reads the envelope, and Gson then reads its data part into the detail
			// model.
			RootBean root = JSON.parseObject(data, RootBean.class);
			// Needs code 200 and non-null data. A missing code fails the check instead of throwing
			// on unboxing.
			if (root != null && root.getCode() != null && root.getCode() == 200 && root.getData() != null) {
				// The assignment has to come before the message, because the handler reads
				// areaDetail, not the message.
				activity.areaDetail = new Gson().fromJson(root.getData(), AreaDetail.class);
				activity.noNetView.setVisibility(View.GONE);
				activity.handler.sendEmptyMessage(0);
			} else {
				// Separates a response the server rejected from a request that failed outright.
				// The next method uses the network-error type.
				activity.noNetView.setEmptyType(NormalEmptyView.TYPE_LOAD_FAILED);
				activity.noNetView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onError(String msg) {
			LoadingDialog.dismiss();
			// The empty view's refresh listener can retry the same area.
			activity.noNetView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
			activity.noNetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载对话框被取消：停止请求，显示无网络页面（点击重试）
	 */
	static class ShowLoadingCallback implements LoadingDialog.DialogCancelListener {

		private final ScenicDetailActivity activity;

		ShowLoadingCallback(ScenicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void cancelDialog() {
			// The request may not have been created yet, hence the null check.
			if (activity.areaDetailRequest != null) {
				activity.areaDetailRequest.cancel();
			}
			// The empty type is left as it was.
			activity.noNetView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 无网络页面的点击刷新：重新取景区详情
	 */
	static class RefreshClickListener implements View.OnClickListener {

		private final ScenicDetailActivity activity;

		RefreshClickListener(ScenicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Hides the empty view and starts a fresh request, which shows the loading dialog
			// again.
			activity.noNetView.setVisibility(View.GONE);
			activity.loadAreaDetail(activity.areaId);
		}
	}

	/**
	 * 浏览景区的上报结果，只记日志
	 */
	static class BrowseReportCallback implements RequestListener<String> {

		/**
		 * The activity argument is not stored, because the results are only logged.
		 */
		BrowseReportCallback(ScenicDetailActivity activity) {
		}

		@Override
		public void onSuccess(String data) {
			com.lidroid.xutils.util.LogUtils.e("reportBrowseArea:" + data);
		}

		@Override
		public void onError(String msg) {
			com.lidroid.xutils.util.LogUtils.e("reportBrowseArea:" + msg);
		}
	}

	/**
	 * 到达景区对话框：立即播放即打开自动导游（与导览地图上的自动导游开关相同），稍后再说不做什么
	 */
	static class DialogClickListener implements DialogFragment.DialogClickCallback {

		private final ScenicDetailActivity activity;

		DialogClickListener(ScenicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void doPositiveClick() {
			// The flags are set before the broadcast is sent, so a receiver reading them already
			// sees the guide enabled and unmuted.
			MyApplication.isAutoGuideMuted = false;
			PrefsUtil.putBoolean("isAutoGuide", true);
			MyApplication.isAutoGuide = true;
			Intent intent = new Intent();
			// Receivers registered for this action with the "openguide" extra are expected to
			// start the guide. The saved preference keeps it on later.
			intent.setAction("com.ailvgo.playorpause");
			intent.putExtra("action", "openguide");
			activity.sendBroadcast(intent);
		}

		@Override
		public void doNegativeClick() {
		}
	}

	/**
	 * 轮播图翻页：更新当前页数
	 */
	static class PageChangeListener implements ViewPager.OnPageChangeListener {

		private final ScenicDetailActivity activity;

		PageChangeListener(ScenicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Positions start at zero: the third page is position 2 and shows "3".
			activity.currentPageText.setText((position + 1) + "");
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	/**
	 * 必游景点（第一个）：打开景点详情
	 */
	static class FirstSpotClickListener implements View.OnClickListener {

		private final ScenicDetailActivity activity;
		private final SpotItem spotItem;

		FirstSpotClickListener(ScenicDetailActivity activity, SpotItem spotItem) {
			this.activity = activity;
			this.spotItem = spotItem;
		}

		@Override
		public void onClick(View v) {
			// Opens the spot's detail screen with its id and name.
			Intent intent = new Intent(activity, ScenicSpotsDetailActivity.class);
			intent.putExtra("spotId", spotItem.getId());
			intent.putExtra("spotName", spotItem.getSname());
			activity.startActivity(intent);
		}
	}

	/**
	 * 必游景点（第二个）
	 */
	static class SecondSpotClickListener extends FirstSpotClickListener {

		/**
		 * Inherits all behavior from FirstSpotClickListener. Only the class differs.
		 */
		SecondSpotClickListener(ScenicDetailActivity activity, SpotItem spotItem) {
			super(activity, spotItem);
		}
	}

	/**
	 * 必游景点（第三个）
	 */
	static class ThirdSpotClickListener extends FirstSpotClickListener {

		ThirdSpotClickListener(ScenicDetailActivity activity, SpotItem spotItem) {
			super(activity, spotItem);
		}
	}

	/**
	 * 必游景点的“更多”：该景区的全部景点
	 */
	static class MoreSpotClickListener implements View.OnClickListener {

		private final ScenicDetailActivity activity;

		MoreSpotClickListener(ScenicDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Uses areaId from the intent or the default, not the id in the loaded detail.
			Intent intent = new Intent(activity, SearchScenicSpotActivity.class);
			intent.putExtra("type", "spot");
			intent.putExtra("id", activity.areaId);
			activity.startActivity(intent);
		}
	}

	/**
	 * 一条景区故事：打开故事页面
	 */
	static class StoryItemClickListener implements View.OnClickListener {

		private final ScenicDetailActivity activity;
		private final StoryItem storyItem;

		StoryItemClickListener(ScenicDetailActivity activity, StoryItem storyItem) {
			this.activity = activity;
			this.storyItem = storyItem;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("title", storyItem.getName());
			// The "correlationStory" type with the story id tells the web page which story to
			// show.
			intent.putExtra("type", "correlationStory");
			intent.putExtra("id", storyItem.getId());
			activity.startActivity(intent);
		}
	}

	/**
	 * 一条推荐路线：打开该景区的导览地图
	 */
	static class RouteItemClickListener implements View.OnClickListener {

		private final ScenicDetailActivity activity;
		private final RouteItem routeItem;

		RouteItemClickListener(ScenicDetailActivity activity, RouteItem routeItem) {
			this.activity = activity;
			this.routeItem = routeItem;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, AreaMapActivity.class);
			// Rows exist only after the detail has loaded, so areaDetail is set when this runs.
			// The area id comes from the route itself.
			intent.putExtra("areaName", activity.areaDetail.getSname());
			intent.putExtra("areaID", routeItem.getAreaId());
			activity.startActivity(intent);
		}
	}

	/**
	 * 一个相关景区：打开它的景区详情
	 */
	static class RecommendItemClickListener implements View.OnClickListener {

		private final ScenicDetailActivity activity;
		private final RelatedAreaItem item;
		private final String areaName;

		RecommendItemClickListener(ScenicDetailActivity activity, RelatedAreaItem item, String areaName) {
			this.activity = activity;
			this.item = item;
			this.areaName = areaName;
		}

		@Override
		public void onClick(View v) {
			// Starts another instance of this screen, which stacks on this one. Its initData
			// reports a browse if this id differs from the last one reported.
			Intent intent = new Intent(activity, ScenicDetailActivity.class);
			intent.putExtra("areaId", item.getId());
			intent.putExtra("areaName", areaName);
			activity.startActivity(intent);
		}
	}

	/**
	 * 服务面板（第一个）：打开导览地图并直接显示这类设施（停车场、厕所、WiFi、商店）
	 */
	static class PanelClickListener1 implements View.OnClickListener {

		private final ScenicDetailActivity activity;
		private final ServiceItem item;

		PanelClickListener1(ScenicDetailActivity activity, ServiceItem item) {
			this.activity = activity;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			if (activity.areaDetail != null) {
				Intent intent = new Intent(activity, AreaMapActivity.class);
				intent.putExtra("areaName", activity.areaDetail.getSname());
				intent.putExtra("areaID", activity.areaDetail.getId());
				// The service type tells the map which kind of facility to show straight away.
				intent.putExtra("type", item.getType());
				activity.startActivity(intent);
			}
		}
	}

	/**
	 * 服务面板（第二个）
	 */
	static class PanelClickListener2 extends PanelClickListener1 {

		/**
		 * Inherits all behavior from PanelClickListener1. Only the class differs.
		 */
		PanelClickListener2(ScenicDetailActivity activity, ServiceItem item) {
			super(activity, item);
		}
	}

	/**
	 * 服务面板（第三个）
	 */
	static class PanelClickListener3 extends PanelClickListener1 {

		PanelClickListener3(ScenicDetailActivity activity, ServiceItem item) {
			super(activity, item);
		}
	}

	/**
	 * 服务面板（第四个）
	 */
	static class PanelClickListener4 extends PanelClickListener1 {

		PanelClickListener4(ScenicDetailActivity activity, ServiceItem item) {
			super(activity, item);
		}
	}

}
