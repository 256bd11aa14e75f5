/*
 * Shows one city's home page. initData takes the city from the fragment arguments, starts the
 * city-home request and geocodes the city name in the background. CityHomeCallback fills the
 * banner, recommended spots, day-route tabs, travel notes and photo cards, and shows each section
 * only when its part of the response has data. onGeocodeSearched stores coordinates that the food,
 * hotel and shop clicks later pass on. cityHasChanged hides every section and repeats the load and
 * geocode for the new city. The static nested listeners keep a reference to the fragment and read
 * its fields when they fire.
 */
package com.melritix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melritix.R;
import com.melritix.activity.BannerWebActivity;
import com.melritix.activity.FoodHotelShopActivity;
import com.melritix.activity.MessageManageActivity;
import com.melritix.activity.SearchCityActivity;
import com.melritix.activity.SearchResultActivity;
import com.melritix.activity.SelectCityActivity;
import com.melritix.activity.PhotoDetailActivity;
import com.melritix.activity.TourTimeActivity;
import com.melritix.activity.UserHomePageActivity;
import com.melritix.activity.WebViewActivity;
import com.melritix.activity.event.ChangeCityEvent;
import com.melritix.activity.event.HomeTabEnvent;
import com.melritix.adapter.RecommendListAdapter;
import com.melritix.adapter.TravelListAdapter;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseFragment;
import com.melritix.util.BadgeFormatter;
import com.melritix.util.Constants;
import com.melritix.util.LoadingDialog;
import com.melritix.util.SystemPara;
import com.melritix.util.ToastUtil;
import com.melritix.view.HorizontalListView;
import com.melritix.view.ImageCycleView;
import com.melritix.view.MultiScroll;
import com.melritix.view.MyStrategyView;
import com.melritix.view.RoundImageView;
import com.melritix.view.XCRoundRectImageView;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.search.HotSearchItem;
import com.sdk.api.client.core.bean.city.home.AreaItem;
import com.sdk.api.client.core.bean.city.home.BannerItem;
import com.sdk.api.client.core.bean.city.home.HomeInfo;
import com.sdk.api.client.core.bean.travel.photo.OtherPhotoItem;
import com.sdk.api.client.core.bean.city.home.RecommendItem;
import com.sdk.api.client.core.bean.city.home.TopCity;
import com.sdk.api.client.core.bean.city.home.TravelItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;

/**
 * Registered as the geocode listener in geocodeCity; only forward geocoding results are used, and
 * reverse results are ignored.
 */
public class HomeFragment extends BaseFragment implements GeocodeSearch.OnGeocodeSearchListener{
	private LinearLayout leftContainer;
	private LinearLayout searchContainer;
	private LinearLayout rightContainer;
	private ImageView shakeIcon;
	private ImageView feedbackIcon;
	private EditText searchEdit;
	private TextView titleText;
	/**
	 * Unread-message badge; onResume shows or hides it on every resume.
	 */
	private TextView redDot;
	private TextView cityText;
	ImageCycleView bannerView;
	private HorizontalListView travelList;
	private HorizontalListView recommendList;
	private RelativeLayout tourTimeLayout;
	private MyStrategyView strategyView;
	private LinearLayout tourTimeContainer;
	View noNetView;
	private TextView refreshText;
	private TextView dayOneText;
	private TextView dayTwoText;
	private TextView dayThreeText;
	private MultiScroll scrollView;
	
	/**
	 * Section containers. cityHasChanged hides them all, and CityHomeCallback shows each one only
	 * when its list in the response is non-empty.
	 */
	LinearLayout hotLayout;
	LinearLayout mustLayout;
	LinearLayout travelsLayout;
	LinearLayout timeTourLayout;
	LinearLayout businessLayout;
	
	private FrameLayout foodLayout;
	private FrameLayout hotelLayout;
	private FrameLayout shopLayout;
	XCRoundRectImageView foodImage;
	XCRoundRectImageView hotelImage;
	XCRoundRectImageView shopImage;
	
	private LayoutInflater layoutInflater;
	/**
	 * Index 0 is the selected tab's text colour and index 1 the unselected one; both are filled in
	 * initData.
	 */
	private int[] tabColors;
	/**
	 * Keyed by tab position 0 to 2. A key is present only when that TopCity has a non-null area
	 * list, so selectDay and DaySelectClickListener both treat a missing key as no areas.
	 */
	private Map<Integer,List<AreaItem>> dayAreaMap;
	/**
	 * One list kept for the fragment's lifetime; every successful load clears and refills it.
	 */
	List<TopCity> topCities;
	
	/**
	 * Null until a city id arrives. It is then passed as null to getCityHome, and cityHasChanged
	 * treats null as always different.
	 */
	private Long cityId=null;
	/**
	 * Default name, used for geocoding and the header until the arguments or cityHasChanged
	 * replace it.
	 */
	private String cityName="北京市";
	
	/**
	 * Last parsed home data, null before the first successful load; only its logo is read here, as
	 * the "img" extra.
	 */
	HomeInfo homeInfo;
	
	/**
	 * Decimal text written by onGeocodeSearched; while still null, the food, hotel and shop
	 * intents are sent without coordinates.
	 */
	private String latitude;
	private String longitude;
	
	@Override
	public void onClick(View view) {
		// Dispatches by view id; the superclass onClick still runs after every case.
		switch(view.getId()){
		case R.id.home_oneday:
			selectDay(0);
			break;
		case R.id.home_twoday:
			selectDay(1);
			break;
		case R.id.home_threeday:
			selectDay(2);
			break;
		case R.id.home_tourtime:
			Intent tourTimeIntent=new Intent(getActivity(),TourTimeActivity.class);
			// The extra is added only when a city is known, so TourTimeActivity may receive no
			// cityId.
			if(cityId!=null){
				tourTimeIntent.putExtra("cityId", cityId);
			}
			startActivity(tourTimeIntent);
			break;
		case R.id.home_food:
			Intent foodIntent=new Intent(getActivity(),FoodHotelShopActivity.class);
			foodIntent.putExtra("type", "food");
			// Both values are needed. They come from doubles turned into text, so parseDouble
			// reads them back.
			if(isNotEmpty(latitude)&&isNotEmpty(longitude)){
				foodIntent.putExtra("latitude", Double.parseDouble(latitude));
				foodIntent.putExtra("longitude", Double.parseDouble(longitude));
			}
			if(homeInfo!=null&&homeInfo.getLogo()!=null){
				foodIntent.putExtra("img", homeInfo.getLogo());
			}
			startActivity(foodIntent);
			break;
		case R.id.home_hotel:
			Intent hotelIntent=new Intent(getActivity(),FoodHotelShopActivity.class);
			hotelIntent.putExtra("type", "hotel");
			if(isNotEmpty(latitude)&&isNotEmpty(longitude)){
				hotelIntent.putExtra("latitude", Double.parseDouble(latitude));
				hotelIntent.putExtra("longitude", Double.parseDouble(longitude));
			}
			if(homeInfo!=null&&homeInfo.getLogo()!=null){
				hotelIntent.putExtra("img", homeInfo.getLogo());
			}
			startActivity(hotelIntent);
			break;
		case R.id.home_shop:
			Intent shopIntent=new Intent(getActivity(),FoodHotelShopActivity.class);
			shopIntent.putExtra("type", "shop");
			if(isNotEmpty(latitude)&&isNotEmpty(longitude)){
				shopIntent.putExtra("latitude", Double.parseDouble(latitude));
				shopIntent.putExtra("longitude", Double.parseDouble(longitude));
			}
			if(homeInfo!=null&&homeInfo.getLogo()!=null){
				shopIntent.putExtra("img", homeInfo.getLogo());
			}
			startActivity(shopIntent);
			break;
		case R.id.home_top_left_contain:
			Intent selectCityIntent=new Intent(getActivity(),SelectCityActivity.class);
			// Started through the host activity, so the result is delivered to the activity's
			// onActivityResult and not to this fragment's.
			getActivity().startActivityForResult(selectCityIntent, 0);
			break;
		case R.id.home_top_feedback:
			Intent messageIntent=new Intent(getActivity(),MessageManageActivity.class);
			startActivity(messageIntent);
			break;
		case R.id.top_search_et:
			Intent cityIntent=new Intent(getActivity(),SearchCityActivity.class);
			// The returned intent's "spot" extra is handled in onActivityResult below.
			startActivityForResult(cityIntent, Constants.RESULT_SEARCH_CITY);
			break;
		case R.id.tv_refresh:
			// Retry after a failed load: hides the offline view, then reloads the data and the
			// coordinates for the current city.
			noNetView.setVisibility(View.GONE);
			loadHomeData(cityId);
			geocodeCity(cityName);
			break;
		}
		super.onClick(view);
	}
	
	/**
	 * 搜索页选中的热门城市或景区：城市交给首页切换，景区打开详情；选中的搜索历史打开搜索结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The shared flag is cleared before the item is handled, so the same pick is not handled
		// again; only the first hot target is used.
		if (resultCode == Activity.RESULT_OK && Constants.destFromHome && !Constants.hotDestTargets.isEmpty()) {
			Constants.destFromHome = false;
			HotSearchItem item = Constants.hotDestTargets.get(0);
			if ("city".equals(item.getType())) {
				EventBus.getDefault().post(new ChangeCityEvent(item.getId(), item.getName()));
			} else {
				getOpenScenicDetail(item.getId(), item.getName());
			}
		} else if (resultCode == Constants.RESULT_SEARCH_CITY && data != null) {
			startActivity(new Intent(getActivity(), SearchResultActivity.class).putExtra("result", data.getStringExtra("spot")));
		}
	}

	/**
	 * Only reloads when the id changes. Example: current id 5 and new id 5 give 0 and nothing
	 * happens; a new id 7 resets and reloads.
	 */
	public void cityHasChanged(String city,Long cityId){
		//点击城市和当前的cityId不一致才更新
		if(this.cityId==null||(this.cityId-cityId)!=0){
			this.cityId=cityId;
			this.cityName=city;
			// Hides the previous city's sections while the new data loads; the banner becomes
			// INVISIBLE, so its space is kept.
			hotLayout.setVisibility(View.GONE);
			mustLayout.setVisibility(View.GONE);
			travelsLayout.setVisibility(View.GONE);
			timeTourLayout.setVisibility(View.GONE);
			businessLayout.setVisibility(View.GONE);
			bannerView.setVisibility(View.INVISIBLE);
			loadHomeData(cityId);
			cityText.setText(city);
			geocodeCity(city);
		}
	}

	Handler handler=new HomeHandler(this);
	@Override
	protected void initView() {
		leftContainer=(LinearLayout) findViewInRoot(R.id.home_top_left_contain);
		searchContainer=(LinearLayout) findViewInRoot(R.id.top_search_contain);
		rightContainer=(LinearLayout) findViewInRoot(R.id.home_top_right_contain);
		cityText=(TextView) findViewInRoot(R.id.home_top_left_tv);
		titleText=(TextView) findViewInRoot(R.id.home_top_title);
		shakeIcon=(ImageView) findViewInRoot(R.id.home_top_shake);
		feedbackIcon=(ImageView) findViewInRoot(R.id.home_top_feedback);
		searchEdit=(EditText) findViewInRoot(R.id.top_search_et);
		redDot=(TextView) findViewInRoot(R.id.top_red1);
		// TYPE_NULL with a hidden cursor stops the keyboard, so the field works only as a button
		// through TopSearchTouchListener.
		searchEdit.setCursorVisible(false);
		searchEdit.setInputType(InputType.TYPE_NULL);
		searchEdit.setFocusable(true);
		scrollView=(MultiScroll) findViewInRoot(R.id.scollview);
		travelList=(HorizontalListView) findViewInRoot(R.id.home_travel_list);
		recommendList=(HorizontalListView) findViewInRoot(R.id.home_recomment_list);
		tourTimeLayout=(RelativeLayout) findViewInRoot(R.id.home_tourtime);
		strategyView=(MyStrategyView) findViewInRoot(R.id.home_strategy);
		tourTimeContainer=(LinearLayout) findViewInRoot(R.id.home_tourtime_module);
		noNetView=findViewInRoot(R.id.home_nonet);
		refreshText=(TextView) findViewInRoot(R.id.tv_refresh);
		
		dayOneText=(TextView) findViewInRoot(R.id.home_oneday);
		dayTwoText=(TextView) findViewInRoot(R.id.home_twoday);
		dayThreeText=(TextView) findViewInRoot(R.id.home_threeday);
		
		foodLayout=(FrameLayout) findViewInRoot(R.id.home_food);
		hotelLayout=(FrameLayout) findViewInRoot(R.id.home_hotel);
		shopLayout=(FrameLayout) findViewInRoot(R.id.home_shop);
		foodImage=(XCRoundRectImageView) findViewInRoot(R.id.home_food_iv);
		hotelImage=(XCRoundRectImageView) findViewInRoot(R.id.home_hotel_iv);
		shopImage=(XCRoundRectImageView) findViewInRoot(R.id.home_shop_iv);

		// Home header: city selector, search and feedback shown, title hidden.
		leftContainer.setVisibility(View.VISIBLE);
		rightContainer.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		feedbackIcon.setVisibility(View.VISIBLE);
		searchContainer.setVisibility(View.VISIBLE);
		
		bannerView=(ImageCycleView) findViewInRoot(R.id.icv_topView);
		
		hotLayout=(LinearLayout) findViewInRoot(R.id.home_hot);
		mustLayout=(LinearLayout) findViewInRoot(R.id.home_must);
		travelsLayout=(LinearLayout) findViewInRoot(R.id.home_travels);
		timeTourLayout=(LinearLayout) findViewInRoot(R.id.home_timetour);
		businessLayout=(LinearLayout) findViewInRoot(R.id.home_business);
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void initData() {
		layoutInflater=(LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Resources resource=getResources();
		tabColors=new int[]{resource.getColor(R.color.white),resource.getColor(R.color.ash_grey)};
		dayAreaMap=new HashMap<Integer, List<AreaItem>>();
		topCities=new ArrayList<TopCity>();
		// Expects the arguments to be set; a null bundle would throw on the next line.
		Bundle bundle=this.getArguments();
		// Zero means no city. Example: no "cityId" key gives 0, so the field stays null and null
		// is sent to getCityHome.
		Long argCityId=bundle.getLong("cityId", 0L);
		if(argCityId!=0L){
			this.cityId=argCityId;
		}
		// This local shadows the field. A null or empty name keeps the default, and cityText
		// changes only when a name is supplied, which needs initView to have assigned it.
		String cityName=bundle.getString("cityName");
		if(cityName!=null && !cityName.isEmpty()){
			this.cityName=cityName;
			this.cityText.setText(this.cityName);
		}
		// The data request and the geocode run independently, so the coordinates can arrive before
		// or after the home data.
		loadHomeData(cityId);
		geocodeCity(this.cityName);
	}
	
	@SuppressLint("ClickableViewAccessibility")
	private void setupTravelList(List<TravelItem> travelItems){
		// A new adapter is built on each load. The click listener holds the same list, so adapter
		// positions match list items.
		TravelListAdapter travelListAdapter=new TravelListAdapter(getActivity(),travelItems);
		travelList.setAdapter(travelListAdapter);
		travelList.setOnItemClickListener(new TravelItemClickListener(this, travelItems));
	}
	
	private void setupRecommendList(List<RecommendItem> recommendItems)
	{
		RecommendListAdapter recommendListAdapter=new RecommendListAdapter(getActivity(),recommendItems);
		recommendList.setAdapter(recommendListAdapter);
		recommendList.setOnItemClickListener(new RecommendItemClickListener(this, recommendItems));
	}
	private void setupBanner(List<BannerItem> bannerItems)
	{
		// Null or empty lists return early and leave the banner's previous state as it was.
		if(bannerItems == null )
		{
			return;
		}
		if(bannerItems.size() == 0)
		{
			return;
		}
		
		// One image does not cycle; two or more cycle every 4000 ms.
		if(bannerItems.size() == 1)
		{
			this.bannerView.setAutoCycle(false);
			com.lidroid.xutils.util.LogUtils.e("bannerList.size()==1");
		}
		else
		{
			this.bannerView.setAutoCycle(true);
			this.bannerView.setCycleDelayed(4000L);
		}
		
		List<ImageCycleView.ImageInfo> views = new ArrayList<ImageCycleView.ImageInfo>();
		// Each ImageInfo's tag is its index, which BannerPageClickListener uses to look up the
		// BannerItem. Example: three banners get tags 0, 1 and 2.
		int count=0;
		for (BannerItem bannerItem : bannerItems) {	
			String image="";
			// A banner without an image gets an empty URL, which BannerLoadCallback skips.
			if(bannerItem.getImage()!=null){
				// Host prefix plus image key, with a resize query that limits the width to 600.
				image="http://qiniu.ailvgo.com/"+bannerItem.getImage()+"?imageView2/2/w/600";
			}
			views.add(new ImageCycleView.ImageInfo(image, "", Integer.valueOf(count++)));
		}
		this.bannerView.setOnPageClickListener(new BannerPageClickListener(this, bannerItems));
		this.bannerView.loadData(views, new BannerLoadCallback(this));
	}
	
	/**
	 * Returns an array as long as the list, with each item's sname at the same index.
	 */
	private String[] extractSnames(List<AreaItem> areaItems){
		String[] strArray=new String[areaItems.size()];
		if(areaItems!=null&&areaItems.size()>0){
			for(int i=0;i<areaItems.size();i++){
				strArray[i]=areaItems.get(i).getSname();
			}
			return strArray;
		}else{
			return strArray;
		}
	}
	
	/**
	 * Only the first three cities become tabs, and the rest of the list is ignored. Example: two
	 * cities show tabs 0 and 1 and leave the third INVISIBLE. The map is cleared first, so a tab
	 * never keeps the previous city's areas.
	 */
	final void showTopCities(List<TopCity> topCities)
	{
		dayOneText.setVisibility(View.INVISIBLE);
		dayTwoText.setVisibility(View.INVISIBLE);
		dayThreeText.setVisibility(View.INVISIBLE);
		dayAreaMap.clear();
		for(int i=0;i<topCities.size();i++){
			if(i<3){
				TopCity topCity=topCities.get(i);
				if(topCity.getAreaList()!=null){
					dayAreaMap.put(i, topCity.getAreaList());
				}
				switch(i){
				case 0:
					dayOneText.setVisibility(View.VISIBLE);
					dayOneText.setText(topCity.getName());
					// The listeners are set here, not in initListeners, because the tabs exist
					// only once data arrives; onClick maps their ids to selectDay.
					dayOneText.setOnClickListener(this);
					break;
				case 1:
					dayTwoText.setVisibility(View.VISIBLE);
					dayTwoText.setOnClickListener(this);
					dayTwoText.setText(topCity.getName());
					break;
				case 2:
					dayThreeText.setVisibility(View.VISIBLE);
					dayThreeText.setOnClickListener(this);
					dayThreeText.setText(topCity.getName());
					break;
				}
			}
		}
		// The first tab is always selected after a refill.
		selectDay(0);
	}
	
	private void selectDay(int position){
		// Fills the route view with the tab's area names, or with an empty array when that
		// position has no areas.
		List<AreaItem> areaItems=dayAreaMap.get(position);
		if(areaItems!=null){
			strategyView.setDatas(extractSnames(areaItems));
		}else{
			strategyView.setDatas(new String[0]);
		}
		
		// Every visible tab is reset to the unselected style first, so only the chosen tab stays
		// highlighted.
		if(dayOneText.getVisibility()==View.VISIBLE){
			dayOneText.setTextColor(tabColors[1]);
			dayOneText.setBackgroundResource(R.drawable.shape_rectangle_writebg);
		}
		if(dayThreeText.getVisibility()==View.VISIBLE){
			dayThreeText.setTextColor(tabColors[1]);
			dayThreeText.setBackgroundResource(R.drawable.shape_rectangle_writebg);
		}
		if(dayTwoText.getVisibility()==View.VISIBLE){
			dayTwoText.setTextColor(tabColors[1]);
			dayTwoText.setBackgroundResource(R.drawable.shape_rectangle_writebg);
		}
		
		// The route view's click target is replaced each time, so a click opens the first area of
		// the currently selected day.
		strategyView.setOnClickListener(new DaySelectClickListener(this, position));
		
		switch(position){
		case 0:
			dayOneText.setTextColor(tabColors[0]);
			dayOneText.setBackgroundResource(R.drawable.shape_rectangle_bluebg);
			break;
		case 1:
			dayTwoText.setTextColor(tabColors[0]);
			dayTwoText.setBackgroundResource(R.drawable.shape_rectangle_bluebg);
			break;
		case 2:
			dayThreeText.setTextColor(tabColors[0]);
			dayThreeText.setBackgroundResource(R.drawable.shape_rectangle_bluebg);
			break;
		}
	}
	
	final void showTourTimeItems(List<OtherPhotoItem> otherPhotoItems)
	{
		// Cleared first so that a reload replaces the cards instead of appending to them; at most
		// three cards are built.
		tourTimeContainer.removeAllViews();
		for(int i=0;i<otherPhotoItems.size();i++){
			if(i<3){
				final OtherPhotoItem otherPhotoItem=otherPhotoItems.get(i);
				final  View tourTimeItem = layoutInflater.inflate(R.layout.tourtime_item, null);
				XCRoundRectImageView tourTimeItemImg=(XCRoundRectImageView)tourTimeItem.findViewById(R.id.tourtime_item_img);
				ImageView liveShotLabel =(ImageView) tourTimeItem.findViewById(R.id.tourtime_item_label); //实拍文字隐藏
				liveShotLabel.setVisibility(View.INVISIBLE);
                RoundImageView tourTimeItemHeadImg=(RoundImageView) tourTimeItem.findViewById(R.id.tourtime_item_headimg);
                TextView tourTimeItemContent=(TextView) tourTimeItem.findViewById(R.id.tourtime_item_content);
                if(otherPhotoItem.getTitle()!=null){
                	tourTimeItemContent.setText(otherPhotoItem.getTitle());
                }
                TextView tourTimeItemLocation=(TextView) tourTimeItem.findViewById(R.id.tourtime_item_location);
                ImageView tourTimeItemLocationImg=(ImageView) tourTimeItem.findViewById(R.id.tourtime_item_locationimg);
                // INVISIBLE rather than GONE keeps the row's height when there is no address.
                if(otherPhotoItem.getAddress()!=null&&!otherPhotoItem.getAddress().isEmpty()){
                	tourTimeItemLocationImg.setVisibility(View.VISIBLE);
                	tourTimeItemLocation.setVisibility(View.VISIBLE);
                	tourTimeItemLocation.setText(otherPhotoItem.getAddress());
                }else{
                	tourTimeItemLocationImg.setVisibility(View.INVISIBLE);
                	tourTimeItemLocation.setVisibility(View.INVISIBLE);
                }
                TextView tourTimeItemTime=(TextView) tourTimeItem.findViewById(R.id.tourtime_item_time);
                if(otherPhotoItem.getCreatedTime()!=null){
                	tourTimeItemTime.setText(formatCreatedTime(otherPhotoItem.getCreatedTime()));
                }
                
                if(otherPhotoItem.getImage()!=null)
                {
                	// Host prefix plus image key with a height limit of 600; avatars below use a
                	// limit of 100.
                	String image="http://qiniu.ailvgo.com/"+otherPhotoItem.getImage()+"?imageView2/2/h/600";
                	ImageLoader.getInstance().displayImage(image, tourTimeItemImg);
                }
                // A null or empty avatar key falls back to the default user drawable.
                if(otherPhotoItem.getUserAvatar()==null||otherPhotoItem.getUserAvatar().length()<=0){
                	tourTimeItemHeadImg.setImageResource(R.drawable.user_male);
                }else{
                	String userAvatar="http://qiniu.ailvgo.com/"+otherPhotoItem.getUserAvatar()+"?imageView2/2/h/100";
                	ImageLoader.getInstance().displayImage(userAvatar, tourTimeItemHeadImg);
                }
              
                final Long entryCityId=otherPhotoItem.getCityId();
                final String entryCityName=otherPhotoItem.getCityName();
                final Long entryAreaId=otherPhotoItem.getAreaId();
                final String entryAreaName=otherPhotoItem.getAreaName();
                
                //添加点击事件
                tourTimeItemImg.setOnClickListener(new TourTimeImageClickListener(this, otherPhotoItems));
                tourTimeItemHeadImg.setOnClickListener(new TourTimeAvatarClickListener(this, otherPhotoItem));
                // The ids and names are captured per card, so each location opens its own area or
                // city.
                tourTimeItemLocation.setOnClickListener(new TourTimeAreaClickListener(this, entryAreaId, entryAreaName, entryCityId, entryCityName));
                tourTimeContainer.addView(tourTimeItem);
			}  
		}
	}

	@Override
	protected void initListeners() {
		// The day tabs get their listeners in showTopCities instead, and the search field uses a
		// touch listener.
		leftContainer.setOnClickListener(this);
		shakeIcon.setOnClickListener(this);
		feedbackIcon.setOnClickListener(this);
		tourTimeLayout.setOnClickListener(this);
		foodLayout.setOnClickListener(this);
		hotelLayout.setOnClickListener(this);
		shopLayout.setOnClickListener(this);
		refreshText.setOnClickListener(this);
		searchEdit.setOnTouchListener(new TopSearchTouchListener(this));
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_home;
	}
	
	/*
	 * Resume
	 */
	@Override
	public void onResume() {
		// A non-zero MyApplication.unreadMessageCount is shown as a badge count on the red dot.
		// Zero hides the dot.
		if(MyApplication.unreadMessageCount!=0){
			redDot.setVisibility(View.VISIBLE);
			redDot.setText(BadgeFormatter.format(MyApplication.unreadMessageCount));
		}else{
			redDot.setVisibility(View.GONE);
		}
		super.onResume();
	}

	@SuppressLint("SimpleDateFormat")
	private String formatCreatedTime(String createdTime){
		SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time;
		// If parsing fails, date stays at the current time, so the difference is about zero and
		// the just-now text is shown. A future time gives a negative difference and the same text.
		Date date=new Date();
		try {
			date=format.parse(createdTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		long currentTimeInMillis=System.currentTimeMillis();
		if(currentTimeInMillis-date.getTime()<240000){
			time="刚刚";
		}else if(currentTimeInMillis-date.getTime()<900000){
			time=(int)((currentTimeInMillis-date.getTime())/60000)+"分钟前";
		}else{
			time=createdTime.substring(0, createdTime.length()-3);
		}
		return time;
	}
	
	/**
	 * Handle of the latest home request, overwritten on each load, so HomeDialogCallback can
	 * cancel the one in flight.
	 */
	com.lidroid.xutils.http.HttpHandler<String> homeDownloadTask;
	private void loadHomeData(Long cityId) {
		// The dialog is shown before the request starts; both CityHomeCallback paths dismiss it,
		// and cancelling it cancels the request.
		LoadingDialog.show(getActivity(), true, false, new HomeDialogCallback(this));
	    homeDownloadTask = com.sdk.api.client.core.AreaApi.getCityHome(cityId, new CityHomeCallback(this));
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		// Only the first match is used, stored as decimal text. With no match, the old coordinates
		// are kept.
		if(result==null){
			return;
		}
		List<GeocodeAddress> address=result.getGeocodeAddressList();
		if(address!=null&&address.size()>0){
			GeocodeAddress tempAddress=address.get(0);
			latitude=""+tempAddress.getLatLonPoint().getLatitude();
			longitude=""+tempAddress.getLatLonPoint().getLongitude();
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
	}
	
    private void geocodeCity(String address) {
		// A new GeocodeSearch is made per call, and the result arrives later in onGeocodeSearched.
		// The city name is passed both as the location name and as the city argument.
		GeocodeSearch geocodeSearch = new GeocodeSearch(getActivity());
	    geocodeSearch.setOnGeocodeSearchListener(this);
	    GeocodeQuery geocodeQuery=new GeocodeQuery(address,address);
	    geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
	}
	
    public void reportBrowseCity(Long cityId)
    {
    	 // Only a failure is observed, through a log line in BrowseCityCallback.
    	 com.sdk.api.client.core.AreaApi.reportBrowseCity(cityId,new BrowseCityCallback(this));
    }

	/**
	 * 城市首页数据：填充横幅、推荐、必游线路、游记和时光游记，没有数据的部分保持隐藏；
	 * 请求失败时提示原因，没有网络时显示重试
	 */
	static class CityHomeCallback implements RequestListener<String> {

		private final HomeFragment fragment;

		CityHomeCallback(HomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(String data) {
			// Dismissed before the isAdded check, so the dialog closes even when the fragment has
			// already been detached.
			LoadingDialog.dismiss();
			// After detach, getActivity can be null and the views are gone, so the response is
			// dropped.
			if (!fragment.isAdded()) {
				return;
			}
			RootBean bean = JSON.parseObject(data, RootBean.class);
			// A missing or non-200 code shows the server's message as a toast; an unparsable body
			// shows the default failure message. The sections stay as they were.
			if (bean == null || bean.getCode() == null || bean.getCode() != 200) {
				ToastUtil.customToast(fragment.getActivity(), bean == null ? RequestListener.DEFAULT_FAILED_MESSAGE : bean.getMessage());
				return;
			}
			// The data payload is parsed a second time into HomeInfo and stored before any section
			// is filled.
			HomeInfo info = JSON.parseObject(bean.getData(), HomeInfo.class);
			fragment.homeInfo = info;
			fragment.noNetView.setVisibility(View.GONE);
			if (info.getBannerList() != null && info.getBannerList().size() > 0) {
				fragment.bannerView.setVisibility(View.VISIBLE);
				fragment.setupBanner(info.getBannerList());
			}
			// Shown on every success, because the food, hotel and shop entries do not depend on
			// the response lists.
			fragment.businessLayout.setVisibility(View.VISIBLE);
			if (info.getRecommendList() != null && info.getRecommendList().size() > 0) {
				fragment.hotLayout.setVisibility(View.VISIBLE);
				fragment.setupRecommendList(info.getRecommendList());
			}
			if (info.getTopCityList() != null && info.getTopCityList().size() > 0) {
				fragment.mustLayout.setVisibility(View.VISIBLE);
				// The shared list is refilled rather than replaced, so showTopCities and later
				// reads see the same object.
				fragment.topCities.clear();
				fragment.topCities.addAll(info.getTopCityList());
				fragment.showTopCities(fragment.topCities);
			}
			if (info.getTravelList() != null && info.getTravelList().size() > 0) {
				fragment.travelsLayout.setVisibility(View.VISIBLE);
				fragment.setupTravelList(info.getTravelList());
			}
			if (info.getPhotoList() != null && info.getPhotoList().size() > 0) {
				fragment.timeTourLayout.setVisibility(View.VISIBLE);
				fragment.showTourTimeItems(info.getPhotoList());
			}
		}

		@Override
		public void onError(String msg) {
			LoadingDialog.dismiss();
			if (fragment.isAdded()) {
				// Shows the offline view, whose refresh text retries through onClick.
				fragment.noNetView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 加载对话框被取消时，取消首页数据的请求
	 */
	static class HomeDialogCallback implements DialogInterface.OnCancelListener {

		private final HomeFragment fragment;

		HomeDialogCallback(HomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Null when no request has been assigned yet; otherwise the pending request is
			// cancelled.
			if (fragment.homeDownloadTask != null) {
				fragment.homeDownloadTask.cancel();
			}
		}
	}

	/**
	 * 首页的消息处理（没有消息发给它时什么也不做）
	 */
	static class HomeHandler extends Handler {

		private final HomeFragment fragment;

		HomeHandler(HomeFragment fragment) {
			this.fragment = fragment;
		}
	}

	/**
	 * 上报浏览城市的结果（只记录日志）
	 */
	static class BrowseCityCallback implements RequestListener<String> {

		private final HomeFragment fragment;

		BrowseCityCallback(HomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onSuccess(String data) {
		}

		@Override
		public void onError(String msg) {
			// A failure is only logged, with no user-visible effect.
			com.lidroid.xutils.util.LogUtils.e("reportBrowseCity: " + msg);
		}
	}

	/**
	 * 横幅的图片按地址加载
	 */
	static class BannerLoadCallback implements ImageCycleView.ImageLoadListener {

		private final HomeFragment fragment;

		BannerLoadCallback(HomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onImageLoader(ImageView imageView, ImageCycleView.ImageInfo imageInfo, int viewId) {
			// Empty URLs, from banners without an image, are skipped, so that page shows no
			// picture.
			if (fragment.isNotEmpty(imageInfo.getImageUrl())) {
				ImageLoader.getInstance().displayImage(imageInfo.getImageUrl(), imageView);
			}
		}
	}

	/**
	 * 点击横幅：打开横幅的网页
	 */
	static class BannerPageClickListener implements ImageCycleView.OnPageClickListener {

		private final HomeFragment fragment;
		private final List<BannerItem> bannerItems;

		BannerPageClickListener(HomeFragment fragment, List<BannerItem> bannerItems) {
			this.fragment = fragment;
			this.bannerItems = bannerItems;
		}

		@Override
		public void onClick(View imageView, ImageCycleView.ImageInfo imageInfo) {
			// The tag is the index set in setupBanner; banners without an href do nothing.
			BannerItem banner = bannerItems.get((Integer) imageInfo.getTag());
			if (fragment.isNotEmpty(banner.getHref())) {
				// The link is handed over through SystemPara rather than as an intent extra.
				SystemPara.setWebHref(banner.getHref());
				fragment.startActivity(new Intent(fragment.getActivity(), BannerWebActivity.class));
			}
		}
	}

	/**
	 * 点击游记：打开游记的网页
	 */
	static class TravelItemClickListener implements AdapterView.OnItemClickListener {

		private final HomeFragment fragment;
		private final List<TravelItem> travelItems;

		TravelItemClickListener(HomeFragment fragment, List<TravelItem> travelItems) {
			this.fragment = fragment;
			this.travelItems = travelItems;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the list captured at setup, which is the list the adapter was
			// built from.
			TravelItem travel = travelItems.get(position);
			Intent intent = new Intent(fragment.getActivity(), WebViewActivity.class);
			intent.putExtra("type", "cityStrategy");
			intent.putExtra("id", travel.getId());
			intent.putExtra("title", travel.getTitle());
			intent.putExtra("shareTitle", travel.getTitle());
			intent.putExtra("sharePic", travel.getImage());
			intent.putExtra("shareContent", travel.getSummary());
			fragment.startActivity(intent);
		}
	}

	/**
	 * 点击推荐的景区：打开景区详情
	 */
	static class RecommendItemClickListener implements AdapterView.OnItemClickListener {

		private final HomeFragment fragment;
		private final List<RecommendItem> recommendItems;

		RecommendItemClickListener(HomeFragment fragment, List<RecommendItem> recommendItems) {
			this.fragment = fragment;
			this.recommendItems = recommendItems;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			RecommendItem item = recommendItems.get(position);
			fragment.getOpenScenicDetail(item.getId(), item.getSname());
		}
	}

	/**
	 * 点击必游线路：打开所选天数线路的第一个景区
	 */
	static class DaySelectClickListener implements View.OnClickListener {

		private final HomeFragment fragment;
		private final int position;

		DaySelectClickListener(HomeFragment fragment, int position) {
			this.fragment = fragment;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// The map is read at click time, so after a reload the click follows the new data for
			// that position.
			List<AreaItem> areaItems = fragment.dayAreaMap.get(position);
			if (areaItems != null && areaItems.size() > 0) {
				fragment.getOpenScenicDetail(areaItems.get(0).getId(), areaItems.get(0).getSname());
			}
		}
	}

	/**
	 * 点击时光游记的照片：大图浏览首页的这几张照片
	 */
	static class TourTimeImageClickListener implements View.OnClickListener {

		private final HomeFragment fragment;
		private final List<OtherPhotoItem> photoItems;

		TourTimeImageClickListener(HomeFragment fragment, List<OtherPhotoItem> photoItems) {
			this.fragment = fragment;
			this.photoItems = photoItems;
		}

		@Override
		public void onClick(View v) {
			// The photos are passed as a new ArrayList built from the captured list.
			PhotoDetailActivity.skipToPhotoDetailActivity(fragment.getActivity(), PhotoDetailActivity.TYPE_OTHER,
					new ArrayList<OtherPhotoItem>(photoItems));
		}
	}

	/**
	 * 点击发布者头像：打开他的主页
	 */
	static class TourTimeAvatarClickListener implements View.OnClickListener {

		private final HomeFragment fragment;
		private final OtherPhotoItem photoItem;

		TourTimeAvatarClickListener(HomeFragment fragment, OtherPhotoItem photoItem) {
			this.fragment = fragment;
			this.photoItem = photoItem;
		}

		@Override
		public void onClick(View v) {
			// A photo without a user id makes the avatar do nothing.
			if (photoItem.getUserId() != null) {
				Intent intent = new Intent(fragment.getActivity(), UserHomePageActivity.class);
				// Unboxed, so the extra is stored as a primitive long.
				intent.putExtra("userId", photoItem.getUserId().longValue());
				fragment.startActivity(intent);
			}
		}
	}

	/**
	 * 点击照片的地点：在景区拍的打开景区详情，否则把首页切换到照片所在的城市
	 */
	static class TourTimeAreaClickListener implements View.OnClickListener {

		private final HomeFragment fragment;
		private final Long areaId;
		private final String areaName;
		private final Long cityId;
		private final String cityName;

		TourTimeAreaClickListener(HomeFragment fragment, Long areaId, String areaName, Long cityId, String cityName) {
			this.fragment = fragment;
			this.areaId = areaId;
			this.areaName = areaName;
			this.cityId = cityId;
			this.cityName = cityName;
		}

		@Override
		public void onClick(View v) {
			// An area id takes precedence. Otherwise the home tab switches to the photo's city,
			// and it needs both id and name; with none of them, nothing happens.
			if (areaId != null) {
				fragment.getOpenScenicDetail(areaId, areaName);
			} else if (cityId != null && cityName != null) {
				EventBus.getDefault().post(new HomeTabEnvent(0, cityId, cityName));
			}
		}
	}

	/**
	 * 搜索框只当按钮用：手指抬起时打开搜索页，不弹出键盘
	 */
	static class TopSearchTouchListener implements View.OnTouchListener {

		private final HomeFragment fragment;

		TopSearchTouchListener(HomeFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP opens the search page, so one tap opens it once.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				fragment.startActivityForResult(new Intent(fragment.getActivity(), SearchCityActivity.class), Constants.RESULT_SEARCH_CITY);
			}
			// Returning true consumes every event, so the field never takes focus or shows the
			// keyboard.
			return true;
		}
	}
}
