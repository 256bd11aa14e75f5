package com.melritix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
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
import com.melritix.view.MyViewPager;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.XCRoundRectImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tour.sdk.api.client.AreaApi;
import com.tour.sdk.api.client.common.enums.LevelUtil;
import com.tour.sdk.api.client.model.area.detail.AreaDetail;
import com.tour.sdk.api.client.model.area.detail.RelatedAreaItem;
import com.tour.sdk.api.client.model.area.detail.RouteItem;
import com.tour.sdk.api.client.model.area.detail.SpotItem;
import com.tour.sdk.api.client.model.area.detail.StoryItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区详情页
 */
@SuppressLint("HandlerLeak") 
public class ScenicDetailActivity extends BaseActivity{
	
	private LayoutInflater inflater;
	
	private ImageView topBackIcon;
	private TextView topTitleText;
	private ImageView topShakeIcon;//摇一摇
	private ImageView topListIcon;//信息列表
	private TextView topRedDot;//信息红点提示
	private ImageView topFeedbackIcon;//二维码扫描
	
	RelativeLayout bannerLayout;//图片轮播区
	private MyViewPager viewPager;//图片viewpager
	private long lastClickTime;
	TextView currentPageText,contentText1;//图片当前页,景区概况描述
	private TextView totalPageText,contentText2;//图片总页数,景区概况描述2
	Handler handler = new ScenicHandler(this);
	Long areaId = 1l;//景区Id,默认为1
	String pendingName = "";
	private String areaName = "";//景区名称
	Boolean isShow;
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
	private int bannerHeight;
	private com.c.a.e.c<String> areaDetailRequest;
	
	@Override
	public void onClick(View view) {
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
		// The nearby pages open only when both longitude and latitude are present. The food, hotel
		// and shopping cases differ only in the "type" extra.
		case R.id.scenic_detail_food_iv://周边
			if(areaDetail!=null){
				Double lon = areaDetail.getLongitude(),lat =areaDetail.getLatitude();
				if(lon!=null &&lat!=null){
					Intent intent1 = new Intent(this,FoodHotelShopActivity.class);
					intent1.putExtra("longitude",lon );
					intent1.putExtra("latitude",lat );
					intent1.putExtra("type","food");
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
		// Banner height is 0.56 of the value NetworkUtil.getWidth returns, e.g. 1080 gives 604 px.
		// It must be set before initBanner builds the pages.
		bannerHeight = (int) (NetworkUtil.getWidth(this) * 0.56);
		AppManager.getAppManager().addScenicActivity(this);
		// Registered here and unregistered in onDestroy, so onEventMainThread only fires while
		// this activity exists.
		EventBus.getDefault().register(this);
		// getLongExtra returns a primitive, so id is never null. A missing extra or 0 keeps the
		// default areaId of 1.
		Long id = getIntent().getLongExtra("areaId",0);
		if(id!=null && id!=0)areaId = id;
		String name = getIntent().getStringExtra("areaName");
		// With no name extra, areaName stays empty and the title keeps R.string.scenic. The
		// arrival dialog would then show an empty name.
		if(name!=null){
			areaName = name;
			topTitleText.setText(areaName);
		}
		inflater = LayoutInflater.from(this);
		isShow = getIntent().getBooleanExtra("isShow", false);
		loadAreaDetail(areaId);
		com.c.a.g.d.e("getAreaDetail");
		
		// A browse is reported only when MyApplication.orderId is already non-null and differs
		// from this area. Storing areaId first stops a repeat report for the same area.
		if(MyApplication.orderId!=null && areaId!=null && !MyApplication.orderId.equals(areaId) ){
			MyApplication.orderId=areaId;
			reportBrowseArea(areaId);
		}
	}

	@Override
	protected void initListener() {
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
		// MyApplication.memberId holds this area only while the page is in the foreground. onPause
		// clears it to null.
		if(areaId!=null)
		MyApplication.memberId =areaId;
		// Any nonzero MyApplication.currentTab shows the red badge with its formatted count. Zero
		// hides it.
		if(MyApplication.currentTab!=0){
			topRedDot.setVisibility(View.VISIBLE);
			topRedDot.setText(BadgeFormatter.format(MyApplication.currentTab));
		}else{
			topRedDot.setVisibility(View.GONE);
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		MyApplication.memberId = null;
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the registration and the AppManager entry made in initData.
		EventBus.getDefault().unregister(this);
		AppManager.getAppManager().removeScenicActivity(this);
		super.onDestroy();
	}
	
	//到达当前景区时提示
	public void onEventMainThread(InCurrentScenicEvent event){
		// The dialog is shown only when the event asks for it.
		if(event.isShow()){
			showAutoPlayDialog();
		}
	}
	
	@SuppressLint("NewApi") final void showAutoPlayDialog(){
		DialogFragment dialogFragment = new DialogFragment();
		Bundle arguments = new Bundle();
		// Built from the areaName field, which comes from the intent and is not taken from the
		// loaded detail.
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
		 * The adapter serves these same ImageView instances for every position. The view itself is
		 * the page object.
		 */
		private List<ImageView> pages;
		
		public MyViewPagerAdapter(List<ImageView> itemPositions) {
			this.pages = itemPositions;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {//把页面添加到container中
			// Each page is inserted at index 0 of the container. It is removed by the same
			// instance in destroyItem.
			container.addView(pages.get(position), 0);
			return pages.get(position);
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity check holds because instantiateItem returns the view it added.
			return view == object;
		}
		
	}
	
	
	/**
	 * One page per list entry. A null entry still takes a page but has no image, so the page count
	 * stays equal to the list size.
	 */
	private void initBanner(List<String> bannerList){
		List<ImageView> imageViews = new ArrayList<ImageView>(); //存放ImageView的集合.
		ImageView imageView;
		for(int i=0;i<bannerList.size();i++){
			 imageView=new ImageView(this);
			 imageView.setLayoutParams(new ViewGroup.LayoutParams(
	                    ViewGroup.LayoutParams.MATCH_PARENT,bannerHeight));
			 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			 if(bannerList.get(i)!=null){
				// Each image is requested at a height of 600 through the query suffix. Spot, route
				// and area images below use 200.
				String imgUrl = "http://qiniu.ailvgo.com/"+bannerList.get(i)+"?imageView2/2/h/600";
					ImageLoader.getInstance().displayImage(imgUrl, imageView, ImageLoaderHelper.displayOptions);
	
			 }
			imageViews.add(imageView);	
		}
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(imageViews);
		viewPager.setAdapter(adapter);
		// The counter reads "1" over "/n", e.g. "1/5". PageChangeListener is set last and updates
		// the current number.
		totalPageText.setText("/"+bannerList.size());
		currentPageText.setText("1");
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	//必游景点
	private void initMustSpots(List<SpotItem> spotList) {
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
		// The more link is wired even when the list is empty.
		moreText.setOnClickListener(new MoreSpotClickListener(this));
	}
	
	/**
	 * Story rows are appended, so a second call adds duplicate rows.
	 */
	final void initStories(List<StoryItem> storyList) {
		for(int i=0;i<storyList.size();i++){
			final StoryItem storyItem = storyList.get(i);
			View view = inflater.inflate(R.layout.scenic_story, null);
			TextView textView = (TextView) view.findViewById(R.id.areastory_tv);
			View line = view.findViewById(R.id.areastory_line);
			if(storyItem.getName()!=null)textView.setText(storyItem.getName());
			// The divider shows only under rows 0 to 2 and never under the last row. With 5
			// stories, rows 3 and 4 have no line. With 2 stories, only row 0 has one.
			if(i>2||i== storyList.size()-1){
				line.setVisibility(View.GONE);
			}
			view.setOnClickListener(new StoryItemClickListener(this, storyItem));
			storyContentLayout.addView(view);
		}
	}
	
	@SuppressLint("InflateParams") final void initRoutes(List<RouteItem> list){
		// Routes are appended to guideContentLayout, and each row gets its own click listener
		// bound to its item.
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
			// The spot count is drawn in blue and the suffix in grey within one TextView. Absent
			// fields leave the layout's default text.
			if(item.getSpotCount()!=null){
				timeText.setText(Html.fromHtml("<font size=\"0\" color=\"#3eb3ff\">"+item.getSpotCount()+"</font>"
					+ "<font size=\"0\" color=\"#333333\">个景点</font>"));//设置两种颜色
			}
			if(item.getDistance()!=null){
				distance.setText(""+item.getDistance());
			}
			if(item.getDuration()!=null){
				costTime.setText(""+item.getDuration());
			}
			view.setOnClickListener(new RouteItemClickListener(this, item));
			guideContentLayout.addView(view);
		}
	}
	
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
			// This local variable hides the areaName field. The listener gets the related area's
			// name, which may be null or empty.
			final String areaName = item.getSname();
			// A null or empty name or introduction leaves the row's default text unchanged.
			if(areaName!=null && !areaName.isEmpty()){
				title.setText(areaName);	
			}
			String content = item.getIntroduction();
			if(content!=null && !content.isEmpty()){
				contentTxt.setText(content);
			}
			// The level text comes from LevelUtil.getDescription, followed by the grey suffix. It
			// is omitted when the level is null.
			if(item.getLevel()!=null){
				range.setText(Html.fromHtml("<font size=\"0\" color=\"#ff6633\">"+LevelUtil.getDescription(item.getLevel())+"</font>"+
					"<font size=\"0\" color=\"#666666\">级景区</font>"));
			}
			view.setOnClickListener(new RecommendItemClickListener(this, item, areaName));
			scenicContentLayout.addView(view);
		}
	}
	
	//服务面板,最多四项
	final void initServicePanels(List<ServiceItem> InfoList){
		for(int i=0;i<InfoList.size();i++){
			final ServiceItem item = InfoList.get(i);
			switch(i){
			case 0:
				panelLayout1.setVisibility(View.VISIBLE);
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
		// The loading dialog opens before the request so the user sees progress until
		// AreaDetailCallback runs.
		LoadingDialog.show(this, true, false, new ShowLoadingCallback(this));
		// The request is kept in a field so it can be reached after it has been issued.
		areaDetailRequest = AreaApi.getAreaDetail(id, new AreaDetailCallback(this));
	}
	
	private void reportBrowseArea(Long id){
		AreaApi.reportBrowseArea(id, new BrowseReportCallback(this));
	}

}
