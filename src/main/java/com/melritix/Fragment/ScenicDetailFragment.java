/*
 * Shows the detail screen for one area. initData reads "cityId" and "cityName" from the arguments.
 * loadAreaDetail then requests the area detail through AreaApi while a loading dialog is shown,
 * and the success callback parses the JSON body with Gson into the shared areaDetail field before
 * posting message 0 to the handler. The handler fills the banner pager, the name, up to four
 * services, up to three must-visit spots, the route rows and the related-area rows from that
 * field. The click handlers read the same field to open the web, map, story and food/hotel/shop
 * screens. initData and initListener use views that initView finds, so initView must run first.
 */
package com.melritix.fragment;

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
import android.widget.Toast;

import com.melritix.R;
import com.melritix.activity.AreaMapActivity;
import com.melritix.activity.FoodHotelShopActivity;
import com.melritix.activity.MessageManageActivity;
import com.melritix.activity.StoryPlazaActivity;
import com.melritix.activity.WebViewActivity;
import com.melritix.activity.event.ScenicGoBackEvent;
import com.melritix.base.BaseFragment;
import com.melritix.ertanhydro.zxing.CaptureActivity;
import com.melritix.model.ServiceItem;
import com.melritix.util.LoadingDialog;
import com.melritix.view.MyViewPager;
import com.melritix.view.XCRoundRectImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sdk.api.client.core.DownloadListener;
import com.sdk.api.client.core.DownloadTask;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.LevelUtil;
import com.sdk.api.client.core.bean.area.detail.AreaDetail;
import com.sdk.api.client.core.bean.area.detail.RelatedAreaItem;
import com.sdk.api.client.core.bean.area.detail.RouteItem;
import com.sdk.api.client.core.bean.area.detail.SpotItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区景点列表详情页面
 */

public class ScenicDetailFragment extends BaseFragment {

    //标题栏
    private TextView titleText;
    private ImageView backButton;//返回按钮
    private ImageView listButton;//扫码按钮
    private ImageView shakeButton;//摇一摇按钮
    private ImageView feedbackButton;//意见反馈按钮

    private MyViewPager bannerPager;//顶部banner
    RelativeLayout bannerLayout;
    TextView currentPageText;//当前页数
    private TextView totalPageText;//总页数
    TextView content1Text;//景区名称

    private TextView content2Text;
    LinearLayout serviceLayout;//景区服务
    LinearLayout mustSpotLayout;//必去景点
    LinearLayout guidesLayout;//景区导览
    LinearLayout scenicLayout;//景区风光


    //各服务
    private LinearLayout panel1;
    private LinearLayout panel2;
    private LinearLayout panel3;
    private LinearLayout panel4;
    private ImageView pic1;
    private ImageView pic2;
    private ImageView pic3;
    private ImageView pic4;

    private TextView txt1;
    private TextView txt2;
    private TextView txt3;
    private TextView txt4;


    //必去景点
    private LinearLayout mustSpot1Layout;
    private LinearLayout mustSpot2Layout;
    private LinearLayout mustSpot3Layout;
    private XCRoundRectImageView spotPic1;
    private XCRoundRectImageView spotPic2;
    private XCRoundRectImageView spotPic3;
    private TextView spotTxt1;
    private TextView spotTxt2;
    private TextView spotTxt3;

    private LinearLayout guideContentLayout;//导览内容容器
    private LinearLayout scenicContentLayout;//其他地区内容容器
    private TextView moreButton;//必去景点“更多”按钮
    private TextView webButton;//详情按钮
    private FrameLayout guideContainer;//手动导览
    FrameLayout autoGuideLayout;//自动导览
    private RelativeLayout experienceLayout;//最佳感受
    XCRoundRectImageView foodImage;//美食图片
    XCRoundRectImageView hotelImage;//酒店图片
    XCRoundRectImageView shoppingImage;//购物图片

    private LayoutInflater inflater;

    /**
     * Fallback area id, used when the arguments carry no "cityId" or carry 0. For example, an
     * absent key loads area 1, while "cityId" = 42 loads area 42.
     */
    private Long cityId = 1l;//城市id
    /**
     * Replaced only by a non-empty "cityName" argument, which also becomes the title text.
     */
    private String cityName = "";//城市名称
    /**
     * Set only by the success callback in loadAreaDetail. It is null before the response arrives
     * and after a body that fails to parse, which is why every click path below checks it first.
     */
    AreaDetail areaDetail;//地区详情对象

    /**
     * Handle of the latest detail request, kept so that onDestroy and the loading dialog's cancel
     * action can pass it to AreaApi.cancelGetAreaDetail.
     */
    DownloadTask<String> areaRequest;//获取地区详情的请求

    /**
     * The Handler uses the looper of the thread that constructs the fragment, so the view updates
     * in handleMessage run there rather than inside the download callback. The message carries no
     * data; handleMessage reads areaDetail directly.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is handled, and any other value is ignored. Each section below is
            // skipped when its list or text is null, which leaves the layout's defaults in place.
            switch (msg.what) {
                case 0:
                    // The image list takes priority over the single logo. Three image names give a
                    // three-page banner; a null list with logo "a" gives a one-page list built
                    // here. With both null, showBanner is never called. A non-null but empty list
                    // still goes to showBanner, giving zero pages and the text "/0".
                    if (areaDetail.getImages() != null) { //可能有多张图片
                        showBanner(areaDetail.getImages());
                    } else {
                        if (areaDetail.getLogo() != null) {
                            List<String> logo = new ArrayList<String>();
                            logo.add(areaDetail.getLogo());
                            showBanner(logo);
                        }
                    }
                    //其他要素
                    String sname = areaDetail.getSname();
                    // A null or empty sname leaves content1Text with whatever it already held.
                    if (sname != null && !sname.isEmpty()) {
                        content1Text.setText(sname);
                    }

                    String introduction = areaDetail.getIntroduction();
                    if (introduction != null && !introduction.isEmpty()) {
                        // This sets the text without changing the GONE visibility that initView
                        // gave content2Text.
                        content2Text.setText(introduction);
                    }

                    if (areaDetail.getServiceList() != null) {
                        // Only the first four entries reach the screen; see showServices.
                        showServices(areaDetail.getServiceList());
                    }

                    if (areaDetail.getSpotList() != null) {
                        // Calling showMustSpots is also what attaches the listener to the "more"
                        // button, so that button stays inert when the spot list is null.
                        showMustSpots(areaDetail.getSpotList());
                    }

                    if (areaDetail.getRouteList() != null) {
                        // Route rows and related-area rows are appended to their containers, not
                        // replacing earlier rows, so each load adds its rows once.
                        showRoutes(areaDetail.getRouteList());
                    }

                    if (areaDetail.getRelatedAreaList() != null) {
                        showRelatedAreas(areaDetail.getRelatedAreaList());
                    }

                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // One listener serves every view registered in initListener, and the view id picks the
        // action. The food, hotel and shopping cases differ only in the "type" extra.
        switch (v.getId()) {
            case R.id.home_top_back:
                // Going back posts a ScenicGoBackEvent(true) on the default EventBus instead of
                // finishing anything here, so a subscriber decides how to navigate.
                EventBus.getDefault().post(new ScenicGoBackEvent(true));
                break;
            case R.id.home_top_list:
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                break;
            case R.id.home_top_feedback:
                startActivity(new Intent(getActivity(), MessageManageActivity.class));
                break;
            case R.id.scenic_detail_bt:
                // Clicks can arrive before the detail has loaded, so each area-based action
                // silently does nothing while areaDetail is null.
                if (areaDetail != null) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", areaDetail.getSname());
                    // The "type" value "areaOverview" tells WebViewActivity which page to show.
                    // The share extras reuse the area's name, logo and introduction.
                    intent.putExtra("type", "areaOverview");//设置区域总览
                    intent.putExtra("id", areaDetail.getId());
                    intent.putExtra("shareTitle", areaDetail.getSname());
                    intent.putExtra("sharePic", areaDetail.getLogo());
                    intent.putExtra("shareContent", areaDetail.getIntroduction());
                    startActivity(intent);
                }

                break;
            case R.id.scenic_detail_guide:
                if (areaDetail != null) {
                    // The map screen gets the area name under "areaName" and the id under
                    // "areaID". Route rows use the same keys and add a route id.
                    startActivity(new Intent(getActivity(), AreaMapActivity.class)
                            .putExtra("areaName", areaDetail.getSname()).putExtra("areaID", areaDetail.getId()));
                }
                break;
            case R.id.scenic_detail_topexperience:
                if (areaDetail != null) {
                    Intent intent = new Intent(getActivity(), StoryPlazaActivity.class);
                    intent.putExtra("areaId", areaDetail.getId());
                    startActivity(intent);
                }
                break;
            case R.id.scenic_detail_food_iv: //美食
                // The food, hotel and shop screens need both coordinates. If either is null, the
                // click opens nothing and shows no message.
                if (areaDetail != null) {
                    Double longitude = areaDetail.getLongitude();
                    Double latitude = areaDetail.getLatitude();
                    if (longitude != null && latitude != null) {
                        Intent intent = new Intent(getActivity(), FoodHotelShopActivity.class);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("type", "food");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.scenic_detail_hotel_iv: //酒店
                if (areaDetail != null) {
                    Double longitude = areaDetail.getLongitude();
                    Double latitude = areaDetail.getLatitude();
                    if (longitude != null && latitude != null) {
                        Intent intent = new Intent(getActivity(), FoodHotelShopActivity.class);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("type", "hotel");
                        startActivity(intent);
                    }
                }
                break;
            case R.id.scenic_detail_shopping_iv: //购物
                if (areaDetail != null) {
                    Double longitude = areaDetail.getLongitude();
                    Double latitude = areaDetail.getLatitude();
                    if (longitude != null && latitude != null) {
                        Intent intent = new Intent(getActivity(), FoodHotelShopActivity.class);
                        intent.putExtra("longitude", longitude);
                        intent.putExtra("latitude", latitude);
                        intent.putExtra("type", "shop");
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    @Override
    protected void initView() {
        this.titleText = (TextView) findView(R.id.home_top_title);
        this.titleText.setVisibility(View.VISIBLE);
        // This is a placeholder title; initData replaces it with a non-empty "cityName" argument.
        this.titleText.setText(R.string.scenic);
        this.backButton = (ImageView) findView(R.id.home_top_back);
        this.backButton.setVisibility(View.VISIBLE);
        this.listButton = (ImageView) findView(R.id.home_top_list);
        this.listButton.setVisibility(View.VISIBLE);
        // The list button is shown with the scanning selector image, and its click opens
        // CaptureActivity.
        this.listButton.setImageResource(R.drawable.selector_scanning);
        this.shakeButton = (ImageView) findView(R.id.home_top_shake);
        this.feedbackButton = (ImageView) findView(R.id.home_top_feedback);
        this.feedbackButton.setVisibility(View.VISIBLE);
        //顶部banner
        this.bannerLayout = (RelativeLayout) findView(R.id.scenic_detail_banner);
        this.bannerPager = (MyViewPager) findView(R.id.scenic_detail_viewpage);
        this.currentPageText = (TextView) findView(R.id.scenic_detail_currentpage);
        this.totalPageText = (TextView) findView(R.id.scenic_detail_totalpage);
        this.content1Text = (TextView) findView(R.id.scenic_detail_content1);
        this.content2Text = (TextView) findView(R.id.scenic_detail_content2);
        // The introduction view starts hidden, and the handler later only sets its text.
        this.content2Text.setVisibility(View.GONE);
        serviceLayout = (LinearLayout) findView(R.id.scenic_detail_service);
        mustSpotLayout = (LinearLayout) findView(R.id.scenic_detail_mustSpot);

        // The three spot rows are made visible one by one by showMustSpots, in index order.
        mustSpot1Layout = (LinearLayout) findView(R.id.scenic_detail_mustSpot1);
        mustSpot2Layout = (LinearLayout) findView(R.id.scenic_detail_mustSpot2);
        mustSpot3Layout = (LinearLayout) findView(R.id.scenic_detail_mustSpot3);
        this.spotPic1 = (XCRoundRectImageView) findView(R.id.scenic_detail_spotpic1);
        this.spotPic2 = (XCRoundRectImageView) findView(R.id.scenic_detail_spotpic2);
        this.spotPic3 = (XCRoundRectImageView) findView(R.id.scenic_detail_spotpic3);
        this.spotTxt1 = (TextView) findView(R.id.scenic_detail_spottxt1);
        this.spotTxt2 = (TextView) findView(R.id.scenic_detail_spottxt2);
        this.spotTxt3 = (TextView) findView(R.id.scenic_detail_spottxt3);

        guidesLayout = (LinearLayout) findView(R.id.scenic_detail_guides);
        scenicLayout = (LinearLayout) findView(R.id.scenic_detail_scenic);
        guideContentLayout = (LinearLayout) findView(R.id.scenic_detail_guide_contet);
        scenicContentLayout = (LinearLayout) findView(R.id.scenic_detail_scenic_contet);

        this.moreButton = (TextView) findView(R.id.scenic_detail_more);
        webButton = (TextView) findView(R.id.scenic_detail_bt);
        this.guideContainer = (FrameLayout) findView(R.id.scenic_detail_guide); //手动导览
        this.experienceLayout = (RelativeLayout) findView(R.id.scenic_detail_topexperience);//最佳感受
        this.autoGuideLayout = (FrameLayout) findView(R.id.scenic_detail_autoguide);//自动导览

        // Panels 1 to 4 match service positions 0 to 3 in showServices, which makes a panel
        // visible only when its position exists.
        this.panel1 = (LinearLayout) findView(R.id.scenic_detail_panel1);
        this.panel2 = (LinearLayout) findView(R.id.scenic_detail_panel2);
        this.panel3 = (LinearLayout) findView(R.id.scenic_detail_panel3);
        this.panel4 = (LinearLayout) findView(R.id.scenic_detail_panel4);
        this.pic1 = (ImageView) findView(R.id.scenic_detail_pic1);
        this.pic2 = (ImageView) findView(R.id.scenic_detail_pic2);
        this.pic3 = (ImageView) findView(R.id.scenic_detail_pic3);
        this.pic4 = (ImageView) findView(R.id.scenic_detail_pic4);
        this.txt1 = (TextView) findView(R.id.scenic_detail_txt1);
        this.txt2 = (TextView) findView(R.id.scenic_detail_txt2);
        this.txt3 = (TextView) findView(R.id.scenic_detail_txt3);
        this.txt4 = (TextView) findView(R.id.scenic_detail_txt4);
        this.foodImage = (XCRoundRectImageView) findView(R.id.scenic_detail_food_iv);
        this.hotelImage = (XCRoundRectImageView) findView(R.id.scenic_detail_hotel_iv);
        this.shoppingImage = (XCRoundRectImageView) findView(R.id.scenic_detail_shopping_iv);

    }

    @Override
    protected void initData() {
        // The inflater must exist before the handler runs, because showRoutes and showRelatedAreas
        // inflate rows with it.
        this.inflater = LayoutInflater.from(getActivity());
        // The fragment needs an arguments Bundle here; getLong on it returns 0 for a missing
        // "cityId", which keeps the default of 1.
        Bundle arguments = getArguments();
        Long areaId = arguments.getLong("cityId", 0l);

        // The Long returned is unboxed for the comparison, so only a real value of 0 is rejected.
        if (areaId != 0l) {
            this.cityId = areaId;
        }
        String name = arguments.getString("cityName");
        if (name != null && !name.isEmpty()) {
            this.cityName = name;
            this.titleText.setText(name);
        }
        // Loading starts at once, so the loading dialog appears as soon as data setup runs.
        loadAreaDetail(this.cityId);
    }

    @Override
    protected void initListener() {

        // The "more" button is not registered here; showMustSpots gives it its own listener once
        // spot data arrives.
        this.backButton.setOnClickListener(this);
        this.listButton.setOnClickListener(this);
        this.feedbackButton.setOnClickListener(this);
        this.webButton.setOnClickListener(this);
        this.guideContainer.setOnClickListener(this);
        this.experienceLayout.setOnClickListener(this);
        this.foodImage.setOnClickListener(this);
        this.hotelImage.setOnClickListener(this);
        this.shoppingImage.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.scenic_detail_page;
    }


    public void cityHasChanged(String city, Long cityId) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This is skipped if no request was ever started; otherwise the last request handle is
        // passed to AreaApi for cancelling.
        if (areaRequest != null) {
            AreaApi.cancelGetAreaDetail(areaRequest);
        }
    }

    /**
     * Builds one full-size, center-cropped ImageView per list entry. A null entry still gets an
     * empty page, so the page count always equals the list size. The counter shows "1" and "/n",
     * and the page listener rewrites the current number as position + 1. For example, with three
     * images, swiping to position 2 shows "3" next to "/3".
     */
    private void showBanner(List<String> imageList) {

        List<ImageView> images = new ArrayList<>();//每个页面的view数据
        for (int i = 0; i < imageList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            if (imageList.get(i) != null) {
                // Each image name is placed between the fixed image host prefix and a fixed query
                // suffix. ImageLoader then loads the resulting URL into the view asynchronously.
                String url = new StringBuilder("http://images.example/").append(imageList.get(i)).append("?imageView2/2/h/600").toString();
                //获取网络图片
                ImageLoader.getInstance().displayImage(url, imageView);
            }
            images.add(imageView);
        }
        //设置适配器

        MyViewPagerAdapter adapter = new MyViewPagerAdapter(images);
        // Setting a new adapter replaces any earlier banner pages, and the listener below likewise
        // replaces the previous page listener.
        this.bannerPager.setAdapter(adapter);
        //设置总页数
        this.totalPageText.setText("/" + imageList.size());
        this.currentPageText.setText("1");
        //设置滑动监听
        this.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPageText.setText((position + 1) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Pages are the prebuilt ImageViews themselves. instantiateItem adds the view at the given
     * position and returns it, so isViewFromObject can compare by identity.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private List<ImageView> images;

        public MyViewPagerAdapter(List<ImageView> images) {
            this.images = images;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing a page only detaches it from the pager. The view stays in the list and is
            // re-added if the page comes back.
            container.removeView(images.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(images.get(position), 0);
            return images.get(position);
        }

        @Override
        public int getCount() {
            // The page count is fixed to the size of the list handed to the constructor.
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //必去景点
    private void showMustSpots(List<SpotItem> spotItems) {
        // Only indices 0 to 2 are drawn, and later spots are skipped. With fewer than three spots,
        // the remaining rows keep their layout visibility. Each row's listener captures its own
        // final spot and passes that spot's id to getOpenSpotDetail.
        for (int i = 0; i < spotItems.size(); i++) {
            if (i < 3) {
                final SpotItem spot = spotItems.get(i);
                switch (i) {
                    case 0:
                        mustSpot1Layout.setVisibility(View.VISIBLE);
                        if (spot.getSname() != null) {
                            spotTxt1.setText(spot.getSname());
                        }
                        if (spot.getLogo() != null) {
                            // Spot logos use the same host prefix as the banner but a different
                            // fixed suffix.
                            String url = new StringBuilder("http://images.example/").append(spot.getLogo()).append("?imageView2/2/h/200").toString();
                            ImageLoader.getInstance().displayImage(url, spotPic1);
                        }
                        mustSpot1Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转景点详情
                                getOpenSpotDetail(spot.getId());
                            }
                        });
                        break;
                    case 1:
                        mustSpot2Layout.setVisibility(View.VISIBLE);
                        if (spot.getSname() != null) {
                            spotTxt2.setText(spot.getSname());
                        }
                        if (spot.getLogo() != null) {
                            String url = new StringBuilder("http://images.example/").append(spot.getLogo()).append("?imageView2/2/h/200").toString();
                            ImageLoader.getInstance().displayImage(url, spotPic2);
                        }
                        mustSpot2Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转景点详情
                                getOpenSpotDetail(spot.getId());
                            }
                        });
                        break;
                    case 2:
                        mustSpot3Layout.setVisibility(View.VISIBLE);
                        if (spot.getSname() != null) {
                            spotTxt3.setText(spot.getSname());
                        }
                        if (spot.getLogo() != null) {
                            String url = new StringBuilder("http://images.example/").append(spot.getLogo()).append("?imageView2/2/h/200").toString();
                            ImageLoader.getInstance().displayImage(url, spotPic3);
                        }
                        mustSpot3Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //跳转景点详情
                                getOpenSpotDetail(spot.getId());

                            }
                        });
                        break;
                }
            }
        }
        // The listener reads areaDetail when clicked, not when attached. It opens WebViewActivity
        // with type "areaStrategy" and the same title and share extras as the overview button.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转地区攻略
                if (null != areaDetail) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", areaDetail.getSname());
                    intent.putExtra("type", "areaStrategy");//设置区域攻略
                    intent.putExtra("id", areaDetail.getId());
                    intent.putExtra("shareTitle", areaDetail.getSname());
                    intent.putExtra("sharePic", areaDetail.getLogo());
                    intent.putExtra("shareContent", areaDetail.getIntroduction());
                    startActivity(intent);
                }

            }
        });

    }

    //当前地区的路线
    final void showRoutes(List<RouteItem> routeItems) {
        // For each route, inflates one row with no parent and fills it only from fields that are
        // non-null. A tap opens AreaMapActivity for that route, and the row is appended to
        // guideContentLayout, so rows appear in list order.
        for (final RouteItem item : routeItems) {
            View view = inflater.inflate(R.layout.recomment_route_item, null);
            XCRoundRectImageView imageView = (XCRoundRectImageView) view.findViewById(R.id.recomment_route_item_pic);
            TextView timeTextView = (TextView) view.findViewById(R.id.recomment_route_item_time);
            TextView titleTextView = (TextView) view.findViewById(R.id.recomment_route_item_title);
            TextView distanceTextView = (TextView) view.findViewById(R.id.recomment_route_item_distance);
            TextView costTextView = (TextView) view.findViewById(R.id.recomment_route_item_costtime);
            if (item.getImage() != null) {
                String url = new StringBuilder("http://images.example/").append(item.getImage()).append("?imageView2/2/h/200").toString();
                ImageLoader.getInstance().displayImage(url, imageView);
            }

            if (item.getName() != null) {
                titleTextView.setText(item.getName());
            }

            if (item.getSpotCount() != null) {
                // The spot count is styled with Html.fromHtml so that the number and the following
                // unit text get different colors. A count of 5 shows "5" followed by the unit
                // text.
                timeTextView.setText(Html.fromHtml("<font size=\"0\" color=\"#3eb3ff\">" + item.getSpotCount() + "</font><font size=\"0\" color=\"#333333\">个景点</font>"));
            }

            if (item.getDistance() != null) {
                // Appending "" turns the value into text. If the value were a boxed integer passed
                // directly, the setText(int) overload would treat it as a resource id.
                distanceTextView.setText(item.getDistance() + "");
            }

            if (item.getDuration() != null) {
                costTextView.setText(item.getDuration() + "");
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The route's own area id is passed, not the displayed area's id. "MapType"
                    // set to "RecommentId" marks "ID" as a route id for the map screen.
                    Long id = item.getId();
                    String name = item.getName();
                    Long areaId = item.getAreaId();
                    Intent intent = new Intent(getActivity(), AreaMapActivity.class);
                    intent.putExtra("areaName", name);
                    intent.putExtra("areaID", areaId);
                    intent.putExtra("ID", id);// 路线ID
                    intent.putExtra("MapType", "RecommentId");
                    startActivity(intent);
                }
            });
            guideContentLayout.addView(view);
        }
    }

    //发现其他地区
    final void showRelatedAreas(List<RelatedAreaItem> relatedAreaItems) {
        // Inflates one row per related area, with logo, name, introduction and level. A tap passes
        // the area's id and name to getOpenScenicDetail, and the rows are appended to
        // scenicContentLayout in list order.
        for (final RelatedAreaItem relatedAreaItem : relatedAreaItems) {
            View view = inflater.inflate(R.layout.theyalsogo_item, null);
            XCRoundRectImageView imageView = (XCRoundRectImageView) view.findViewById(R.id.theyalsogo_item_pic);
            TextView contentTextView = (TextView) view.findViewById(R.id.theyalsogo_item_content);
            TextView titleTextView = (TextView) view.findViewById(R.id.theyalsogo_item_title);
            TextView rangeTextView = (TextView) view.findViewById(R.id.theyalsogo_item_range);

            if (relatedAreaItem.getLogo() != null) {
                String url = new StringBuilder("http://images.example/").append(relatedAreaItem.getLogo()).append("?imageView2/2/h/200").toString();
                ImageLoader.getInstance().displayImage(url, imageView);
            }

            // The name is captured as final so the click listener can pass the same value that was
            // shown, including null or empty.
            final String name = relatedAreaItem.getSname();
            if (name != null && !name.isEmpty()) {
                titleTextView.setText(name);
            }

            String intro = relatedAreaItem.getIntroduction();
            if (intro != null && !intro.isEmpty()) {
                contentTextView.setText(intro);
            }

            //设置等级
            if (relatedAreaItem.getLevel() != null) {
                // LevelUtil converts the numeric level into a description. That text is colored
                // and followed by the level unit text.
                String level = LevelUtil.getDescription(relatedAreaItem.getLevel());
                rangeTextView.setText(Html.fromHtml("<font size=\"0\" color=\"#ff6633\">" + level + "</font><font size=\"0\" color=\"#666666\">级景区</font>"));
            }

            //添加点击事件
            view.setOnClickListener(new View.OnClickListener() {//发现其他地区的事件
                @Override
                public void onClick(View v) {
                    //获取地区id请求服务器取数据
                    getOpenScenicDetail(relatedAreaItem.getId(), name);
                }
            });

            scenicContentLayout.addView(view);
        }
    }


    //景区服务
    final void showServices(List<ServiceItem> serviceItems) {
        //只显示前四个服务项目
        for (int i = 0; i < serviceItems.size(); i++) {
            ServiceItem item = serviceItems.get(i);
            switch (i) {
                case 0:
                    panel1.setVisibility(View.VISIBLE);
                    pic1.setImageResource(item.getDrawableRes());
                    txt1.setText(item.getName());
                    break;
                case 1:
                    panel2.setVisibility(View.VISIBLE);
                    pic2.setImageResource(item.getDrawableRes());
                    txt2.setText(item.getName());
                    break;
                case 2:
                    panel3.setVisibility(View.VISIBLE);
                    pic3.setImageResource(item.getDrawableRes());
                    txt3.setText(item.getName());
                    break;
                case 3:
                    panel4.setVisibility(View.VISIBLE);
                    pic4.setImageResource(item.getDrawableRes());
                    txt4.setText(item.getName());
                    break;
            }
        }
    }


    private void loadAreaDetail(Long areaId) {
        // The dialog's cancel callback cancels the pending request, so closing the dialog also
        // stops the download.
        LoadingDialog.show(getActivity(), true, false, new LoadingDialog.DialogCancelListener() {
            @Override
            public void cancelDialog() {
                if (areaRequest != null) {
                    AreaApi.cancelGetAreaDetail(areaRequest);
                }
            }
        });
        // The returned task is stored so that it can be cancelled later. The listener's success
        // path fills areaDetail and triggers the handler.
        areaRequest = AreaApi.getAreaDetail(areaId, new DownloadListener<String>() {
            @Override
            public void onStart(DownloadTask<String> downloadTask) {

            }

            @Override
            public void onSucceeded(DownloadTask<String> downloadTask) {

                // The response body is read from the task's tag.
                String result = downloadTask.getTag();
                if (result != null) {

                    Gson gson = new Gson();
                    // The parsed detail is stored before the message is posted, because the
                    // handler reads the field rather than the message. A null result, or an empty
                    // or malformed body, sends no message, so nothing is drawn and only the dialog
                    // is closed.
                    try {
                        areaDetail = gson.fromJson(result, AreaDetail.class);
                    } catch (JsonSyntaxException e) {
                        areaDetail = null;
                    }

                    if (areaDetail != null) {
                        handler.sendEmptyMessage(0);
                    }
                }
                // The dialog is closed after both a parsed and an unparsed response.
                LoadingDialog.dismiss(getActivity());

            }

            @Override
            public void onFailed(int errorCode, DownloadTask<String> downloadTask) {
                // Every failure shows the same no-network toast, whatever the error code, and then
                // closes the dialog.
                Toast.makeText(getActivity(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                LoadingDialog.dismiss(getActivity());
            }

            @Override
            public void onStopped(DownloadTask<String> downloadTask) {

            }
        });
    }

}
