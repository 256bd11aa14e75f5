/*
 * Runs an auto-rotating image banner. On construction it posts the city and a device id to a
 * slider endpoint, caches the raw JSON reply in a temp file, and on a network failure rebuilds
 * from that cache instead. Either path parses sliderList into imageUrls and viewPageList, then
 * initUI builds the ViewPager and one dot per image and, if isAutoPlay is set, a background timer
 * starts. The timer only advances currentItem and signals a Handler, which moves the pager on the
 * main thread, and each page selection repaints the dots. Tapping a page opens a detail screen or
 * a web page depending on the item's type.
 */
package com.melritix.View;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melritix.Activity.PrimaryActivity;
import com.melritix.Activity.WebActivity;
import com.melritix.R;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.util.DisplayUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.entity.HomeViewPage;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.alnemex.jarpkg.PhoneUniqueFlag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 轮播图片控件
 *
 * @ClassName: SlideShowView
 */
public class SlideShowView extends FrameLayout {

    // 使用universal-image-loader读取网络图片
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in initImageLoader from the constructor, before any page asks the loader to display an
     * image.
     */
    private DisplayImageOptions options;

    //轮播图片的地址
    private String[] imageUrls;

    //轮播图片列表
    private List<String> imageViewsList;
    //放圆点的View的list
    private List<View> dotViewsList;

    /**
     * Null until initUI inflates the layout; initUI returns before that when no image URLs were
     * parsed.
     */
    private ViewPager viewPager;
    //当前轮播页
    private int currentItem = 0;
    //定时任务
    private ScheduledExecutorService scheduledExecutorService;

    private Context context;

    //自动轮播启用开关
    public static boolean isAutoPlay = true;

    private static final int IMAGE_COUNT = 5;

    public SlideShowView(Context context) {
        this(context, null);
    }

    public SlideShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; the request is sent at once, so the banner fills in
     * asynchronously after the view is created.
     */
    public SlideShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        // 初始化ImageLoader
        initImageLoader(context);
        initData();
    }

    /**
     * 开始轮播图切换
     */
    private void startPlay() {
        // A new executor is created on every start because a shut-down executor cannot be reused;
        // the first advance comes after 1 second, then one every 4 seconds.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 4, TimeUnit.SECONDS);
    }

    /**
     * 停止轮播图切换
     */
    private void stopPlay() {
        // shutdown stops further periodic runs without waiting, so a run already in progress may
        // still post one last page change.
        scheduledExecutorService.shutdown();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts only an executor that exists and has been shut down, that is after a detach;
        // the first start comes from the data loaders, not from attaching.
        if (isAutoPlay && scheduledExecutorService != null && scheduledExecutorService.isShutdown()) {
            startPlay();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The executor is null until data has loaded, so this guard keeps an early detach from
        // failing.
        if (scheduledExecutorService != null) {
            stopPlay();
        }
        super.onDetachedFromWindow();
    }

    /**
     * 初始化相关Data
     */
    private void initData() {
        // The lists are created before the request is sent because both response callbacks append
        // to viewPageList.
        imageViewsList = new ArrayList<String>();
        dotViewsList = new ArrayList<View>();

        viewPageList = new ArrayList<HomeViewPage>();

        getNetData();
    }

    /** 
     * @Title: initUI 
     * @param:  context
     */
    private void initUI(final Context context) {

        /*下面是布局嵌套，动态view代码控制
            <FrameLayout>
                <ViewPager>
                <LinearLayout> 圆点 */
        if (imageUrls == null || imageUrls.length == 0) {
            // With no URLs nothing is inflated, which leaves the view empty and viewPager null.
            return;
        }

        LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setFocusable(true);
        viewPager.setAdapter(new MyPagerAdapter());

        viewPager.setOnPageChangeListener(new MyPageChangeListener());

        // Point Layout
        LinearLayout dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
        dotLayout.removeAllViews();
        // 圆点个数与图片数量相等
        for (int i = 0; i < imageUrls.length; i++) {
            // One dot per image, kept in dotViewsList in image order so onPageSelected can index
            // it; the 8-unit side margins are raw pixels, not dp.
            ImageView dotView = new ImageView(context);

            FrameLayout.LayoutParams childparams = new FrameLayout.LayoutParams(DisplayUtil
                    .dip2px(context, 6), DisplayUtil.dip2px(context, 6));
            dotView.setLayoutParams(childparams);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 8;
            params.rightMargin = 8;
            dotLayout.addView(dotView, params);
            dotViewsList.add(dotView);
        }
    }

    private void destoryBitmaps() {
    }

    //填充ViewPager的页面适配器
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            //为了无限循环，直接移除传入的页面
            ((ViewPager) container).removeView((ImageView) object);

        }

        // 页面数量足够大以实现循环滑动，用 position % imageUrls.length 取得实际图片
        @Override
        public Object instantiateItem(View container, final int position) {

            // Every position gets a fresh ImageView; with an unbounded count, views are not reused
            // across wraps, and the loader fills each one again.
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // Maps the virtual position to a real image: with 3 URLs, position 7 gives 7 % 3 = 1,
            // the second image.
            imageLoader.displayImage(imageUrls[position % imageUrls.length] //解决无限循环播放
                    , imageView, options);

            // 设置图片点击监听
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果是景点，跳转详情页，
                    if (viewPageList.size() > 0) {
                        // The modulo uses viewPageList's size; after a single load it matches
                        // imageUrls because both are filled in the same loop. A type of scenicSpot
                        // opens PrimaryActivity with the item id as jqid; any other type opens
                        // WebActivity on afterurl with a fixed webtype label.
                        if (viewPageList.get(position % viewPageList.size()).getType().equals
                                ("scenicSpot")) {
                            Intent intent = new Intent(context, PrimaryActivity.class);
                            intent.putExtra("jqid", viewPageList.get(position % viewPageList
                                    .size()).getJqid());
                            context.startActivity(intent);
                        } else {//否则打开网页
                            Intent webViewIntent = new Intent(context, WebActivity.class);
                            webViewIntent.putExtra("urlvalue", viewPageList.get(position %
                                    viewPageList.size()).getAfterurl());
                            webViewIntent.putExtra("webtype", "精彩广告");
                            context.startActivity(webViewIntent);
                        }
                    }
                }

            });

            ((ViewPager) container).addView(imageView);

            return imageView;
        }

        @Override
        public int getCount() {

            //为了无限循环
            return Integer.MAX_VALUE;

        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are the ImageViews themselves, so an identity check is enough.
            return view == obj;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // The adapter keeps no state of its own, so there is nothing to save.
            return null;
        }

        @Override
        public void startUpdate(View container) {

        }

        @Override
        public void finishUpdate(View container) {

        }

    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            /*
             *arg0 ：当前页面，及你点击滑动的页面
             *arg1:当前页面偏移的百分比
             *arg2:当前页面偏移的像素位置
             */
        }

        /* 当切换到新的页面的时候调用
         * 重新设置圆点选中状态
         */
        @Override
        public void onPageSelected(int pos) {
            // Keeps the timer's counter in step with manual swipes, so auto play continues from
            // the page the user left instead of jumping back.
            currentItem = pos;

            for (int i = 0; i < dotViewsList.size(); i++) {
                // Page index modulo dot count picks the active dot: page 5 with 3 dots lights
                // index 2, the third dot.
                if (i == pos % dotViewsList.size()) {
                    ((ImageView) dotViewsList.get(i)).setImageResource(R.drawable.banner_current);
                } else {
                    ((ImageView) dotViewsList.get(i)).setImageResource(R.drawable.banner_circle);
                }
            }

        }

    }

    /**
     * 执行轮播图切换任务
     *
     * @ClassName: SlideShowTask
     */
    private class SlideShowTask implements Runnable {

        @Override
        public void run() {
            // Runs on the executor thread, which must not touch views, so it only advances the
            // counter and posts an empty message; the Handler does the view work.
            synchronized (viewPager) {
                currentItem = (currentItem + 1);
                // 通过Handler回到主线程切换页面
                handler.obtainMessage().sendToTarget();
            }
        }
    }

    // 在主线程中执行viewPager.setCurrentItem
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the Looper of the thread that created the Handler, which is the thread that
            // built this view; setCurrentItem scrolls to the next page and triggers
            // onPageSelected.
            viewPager.setCurrentItem(currentItem);
        }
    };

    private static final int TIME_INTERVAL = 5; //定时任务时间

    private List<HomeViewPage> viewPageList;

    private HttpUtils httpUtils;
    private HttpHandler<String> httpHandler;


    private void getNetData() {

        // The city comes from preferences with a fixed default; the request also carries
        // PhoneUniqueFlag.getId(context) as mac.
        String cityName = PrefsUtil.getString("city", "北京市");
        httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("cityName", cityName);
        params.addBodyParameter("mac", PhoneUniqueFlag.getId(context));
        // 发送 POST 请求
        httpHandler = httpUtils.send(HttpRequest.HttpMethod.POST, "http://app-server.example/index.php/app/Home/slider", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                //当网络错误时，查看本地数据
                File file = new File(DirectoryUtil
                        .getInstance(context).getDirTemp("slider.txt"));
                if (file.exists()) {// 当文件存在
                    getLocalData(file);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // 返回的状态码在成功范围内，读取响应信息
                String resutl = responseInfo.result;

                try {
                    if (resutl != null) {
                        //解析内容
                        JSONObject objects = new JSONObject(resutl);
                        String status = objects.getString("status");

                        // Any status other than ok leaves the banner empty and the cache
                        // untouched.
                        if ("ok".equals(status)) {

                            //将远程最新数据写入本地
                            File file = new File(DirectoryUtil
                                    .getInstance(context).getDirTemp("slider.txt"));
                            // The raw reply is written before it is parsed, so a reply with status
                            // ok but a malformed list is still cached and fails the same way when
                            // read offline.
                            if (!file.exists()) {
                                file.createNewFile();
                            }

                            // 写文件
                            FileOutputStream outStream = new FileOutputStream(file);
                            // getBytes uses the platform default charset, and the stream, opened
                            // without append, replaces any earlier cache in full.
                            outStream.write(resutl.getBytes());  // 把转换后的字节写入文件中
                            outStream.close();// 关流

                            //写入本地结束........

                            JSONObject jsonObj = objects.optJSONObject("msg");
                            // optJSONObject returns null when msg is missing or not an object; the
                            // next call then throws, and the catch below leaves the banner empty.
                            JSONArray jsonArray = jsonObj.getJSONArray("sliderList");
                            imageUrls = new String[jsonArray.length()];


                            for (int i = 0; i < jsonArray.length(); i++) {
                                HomeViewPage homeViewPage = new HomeViewPage();

                                JSONObject jsonArrayObject = jsonArray.getJSONObject(i);

                                // getString throws when a key is missing, so one incomplete item
                                // ends the whole list: initUI is never called, though earlier
                                // items stay in viewPageList.
                                String picURL = jsonArrayObject.getString("sliderPic");

                                if (picURL != null) {
                                    homeViewPage.setSliderPic(picURL);
                                }

                                String jqid = jsonArrayObject.getString("id");
                                if (jqid != null) {
                                    homeViewPage.setJqid(jqid);
                                }

                                String jqname = jsonArrayObject.getString("name");
                                if (jqname != null) {
                                    homeViewPage.setJqname(jqname);
                                }

                                String type = jsonArrayObject.getString("type");
                                if (type != null) {
                                    homeViewPage.setType(type);
                                }


                                String afterurl = jsonArrayObject.getString("afterurl");
                                if (afterurl != null) {
                                    homeViewPage.setAfterurl(afterurl);
                                }

                                imageUrls[i] = picURL;
                                viewPageList.add(homeViewPage);

                            }
                            // initUI must run before startPlay because the timer task locks on and
                            // pages viewPager, which initUI creates.
                            initUI(context);
                            //设置为自动播放，放在执行完initUI函数以后

                            if (isAutoPlay) {
                                startPlay();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }


    /*
    * 获取本地缓存数据
    * */

    private void getLocalData(File file) {
        // Joins the file's lines with no separator, which JSON tolerates because line breaks can
        // only fall between tokens.
        String res = "";
        try {
            //文件读取内容
            InputStreamReader isr = new InputStreamReader(new FileInputStream(file));
            BufferedReader br = new BufferedReader(isr);
            String mimeTypeLine = null;
            while ((mimeTypeLine = br.readLine()) != null) {
                res += mimeTypeLine;
            }

            //读取内容解析结束
            if (res != null) {

                try{

                    // Parses the same structure as the network reply, since the cache holds that
                    // reply byte for byte.
                    JSONObject objects = new JSONObject(res);
                    String status = objects.getString("status");

                    if ("ok".equals(status)) {


                        JSONObject jsonObj = objects.optJSONObject("msg");
                        JSONArray jsonArray = jsonObj.getJSONArray("sliderList");

                        imageUrls = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HomeViewPage homeViewPage = new HomeViewPage();

                            JSONObject jsonArrayObject = jsonArray.getJSONObject(i);

                            String picURL = jsonArrayObject.getString("sliderPic");

                            if (picURL != null) {
                                homeViewPage.setSliderPic(picURL);
                            }

                            String jqid = jsonArrayObject.getString("id");
                            if (jqid != null) {
                                homeViewPage.setJqid(jqid);
                            }

                            String jqname = jsonArrayObject.getString("name");
                            if (jqname != null) {
                                homeViewPage.setJqname(jqname);
                            }

                            String type = jsonArrayObject.getString("type");
                            if (type != null) {
                                homeViewPage.setType(type);
                            }


                            String afterurl = jsonArrayObject.getString("afterurl");
                            if (afterurl != null) {
                                homeViewPage.setAfterurl(afterurl);
                            }

                            imageUrls[i] = picURL;
                            viewPageList.add(homeViewPage);
                        }

                        // Same build-then-start order as the online path.
                        initUI(context);
                        //设置为自动播放，放在执行完initUI函数以后

                        if (isAutoPlay) {
                            startPlay();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Alternative loader for the bundled asset home_slider.json: it parses on a worker thread and
     * builds the UI in onPostExecute on the main thread. Unlike the other two paths it sets no
     * afterurl and never starts auto play.
     */
    class GetListTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            try {
                AssetManager manager = getResources().getAssets();
                InputStream is = manager.open("home_slider.json");

                ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
                int ch;
                // Copies the asset into memory one byte at a time, then decodes it as a String
                // with the default charset.
                while ((ch = is.read()) != -1) {
                    bytestream.write(ch);
                }
                byte imgdata[] = bytestream.toByteArray();
                bytestream.close();
                is.close();

                String result = new String(imgdata);

                //解析内容
                JSONObject objects = new JSONObject(result);
                String status = objects.getString("status");

                if ("ok".equals(status)) {
                    JSONObject jsonObj = objects.optJSONObject("msg");
                    JSONArray jsonArray = jsonObj.getJSONArray("sliderList");

                    imageUrls = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HomeViewPage homeViewPage = new HomeViewPage();

                        JSONObject jsonArrayObject = jsonArray.getJSONObject(i);

                        String picURL = jsonArrayObject.getString("sliderPic");

                        String jqid = jsonArrayObject.getString("id");

                        String jqname = jsonArrayObject.getString("name");

                        String type = jsonArrayObject.getString("type");

                        homeViewPage.setSliderPic(picURL);
                        homeViewPage.setJqid(jqid);
                        homeViewPage.setType(type);
                        homeViewPage.setJqname(jqname);

                        imageUrls[i] = picURL;
                        viewPageList.add(homeViewPage);

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a missing asset or bad JSON, returns false, so
                // onPostExecute skips initUI.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                initUI(context);
            }
        }
    }

    public void initImageLoader(Context context) {

        // No scaling keeps the downloaded size, a failed load shows a fixed placeholder drawable,
        // and RGB_565 uses 2 bytes per pixel instead of 4, dropping alpha.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.NONE)    //设置图片以如何的编码方式显示,控制图片的缩放
                .showImageOnFail(R.drawable.pic_large)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                          // 设置下载的图片是否缓存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)        // 设置图片的解码类型
                .build();

    }

}
