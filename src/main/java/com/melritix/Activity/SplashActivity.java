/*
 * Shows the splash screen, resets launch-time settings and decides where the user goes next.
 * fillData records an analytics event, writes default coordinates and city, starts the
 * AMapLocation service and the push service, then reads the first-step flag. When the flag is
 * false the guide page opens; otherwise getNetData posts the stored city name to the article list
 * endpoint. Both request callbacks end by opening HomeActivity and finishing this activity; on
 * success an "ok" response is first cached to a temp file and parsed into scenicMessage.
 */
package com.melritix.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.activity.GuidePageActivity;
import com.melritix.activity.HomeActivity;
import com.melritix.Utils.DirectoryUtil;
import com.melritix.Utils.PushUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.entity.HomeList;
import com.melritix.entity.ScenicSpotsInfo;
import com.melritix.service.AMapLocation;
import com.baidu.android.pushservice.PushManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * setUpView, setListener and onClick are overridden with empty bodies, so the work in this
 * activity starts in fillData.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Intent for the location service, kept as a field after startService is called with it.
     */
    private Intent locationService;
    /**
     * Category groups parsed from the article list response, one HomeList per entry of
     * msg.articleList; entries are added only in onSuccess.
     */
    private List<HomeList> scenicMessage;

    @Override
    protected void setUpView() {
    }

    @Override
    protected void fillData() {
        // Reports a custom analytics event named after this activity each time fillData runs.
        MobclickAgent.onEvent(SplashActivity.this, "SplashActivity");
        DirectoryUtil.getInstance(this).checkOrReset();
        // Coordinates are reset to "0" and the city to the default on every launch, so getNetData
        // reads this default unless something writes "city" in between.
        PrefsUtil.putString("gpsLatitude", "0");
        PrefsUtil.putString("gpsLongitude", "0");
        PrefsUtil.putString("city", "北京市");
        Log.LOG = true;
        // The service is started before the first-step check, so it runs whether the guide page or
        // the home flow follows.
        locationService = new Intent(this, AMapLocation.class);
        startService(locationService);

        //  获取百度推送的appkey值

        PushManager.startWork(this, 0, PushUtil.getMetaValue(this, "api_key"));
        // After startWork, push is resumed only when the manager reports it disabled.
        if (!PushManager.isPushEnabled(this)){
            android.util.Log.e("PushManager","resume");
            PushManager.resumeWork(this);
        }
        // Set to an empty list before any request, so the success callback appends to a fresh
        // list.
        scenicMessage = new ArrayList<HomeList>();
        // The flag defaults to false, so on a launch with no stored value the guide page is shown
        // instead of loading data.
        boolean isFristStep = PrefsUtil.getBoolean("isFristStep", false);
        if (!isFristStep) {
            Intent intent = new Intent(SplashActivity.this, GuidePageActivity.class);
            startActivity(intent);
            // finish removes the splash from the back stack, so Back on the next screen does not
            // return here.
            finish();
        } else {
            getNetData();
        }
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected int showLayoutView() {
        return R.layout.activity_splash;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Posts the trimmed city name, then opens HomeActivity from whichever callback runs, so the
     * splash does not stay open once the request completes.
     */
    private void getNetData() {
        String cityName = PrefsUtil.getString("city", "北京市");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Drops the last character of the stored city, the "市" that the location service's city names
        // and the default written in fillData end with, so "北京市" is sent as "北京". An empty stored
        // string would throw StringIndexOutOfBoundsException here, before any request is sent.
        params.addBodyParameter("cityName", cityName.substring(0, cityName.length() - 1));
        // The callback runs after the request finishes, not inline; the request body carries only
        // cityName.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://tourguide.example/v3/index.php/app/Home/articleList", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // On failure a short toast is shown, then a background thread waits before
                // leaving.
                Toast.makeText(SplashActivity.this, "数据获取失败，请检查网络连接···", Toast.LENGTH_SHORT).show();
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // The 2000 ms sleep keeps the toast visible for about two seconds
                            // before HomeActivity opens.
                            sleep(2000);
                            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                            Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }.start();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // A null body skips parsing but still falls through to the navigation at the end.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // Any status other than "ok" skips caching and parsing; the screen still
                        // moves on to HomeActivity.
                        if ("ok".equals(status)) {
                            //  把获取到的json值放到本地一份

                            File file = new File(DirectoryUtil.getInstance(SplashActivity.this).getDirTemp("json.txt"));
                            // createNewFile is needed only when the file is absent;
                            // FileOutputStream then overwrites earlier content, so the cache holds
                            // only the latest response.
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            // The raw response is written before parsing, using the platform
                            // default charset from getBytes, so the cache is saved even if a later
                            // key lookup throws.
                            FileOutputStream outStream = new FileOutputStream(file);
                            outStream.write(result.getBytes());
                            outStream.close();
                            //  获取第一层次
                            JSONObject jsonObject1 = jsonObject.getJSONObject("msg");
                            //  获取第二层
                            JSONArray jsonArray = jsonObject1.getJSONArray("articleList");
                            // Each articleList entry becomes one HomeList; getString and
                            // getJSONArray throw on a missing name, type or list, and the catch
                            // then ends the loop, keeping the groups already added to
                            // scenicMessage.
                            for (int j = 0; j < jsonArray.length(); j++) {
                                JSONObject childJsonObject = jsonArray.getJSONObject(j);
                                HomeList homeList = new HomeList();
                                List<ScenicSpotsInfo> scenicSpotsList = new ArrayList<ScenicSpotsInfo>();

                                //  获取分类名
                                String classifyName = childJsonObject.getString("name");
                                homeList.setName(classifyName);

                                //  获取分类类型
                                String classifyType = childJsonObject.getString("type");
                                homeList.setType(classifyType);
                                JSONArray childJsonArray = childJsonObject.getJSONArray("list");
                                for (int k = 0; k < childJsonArray.length(); k++) {
                                    ScenicSpotsInfo scenicSpotsInfo = new ScenicSpotsInfo();
                                    JSONObject childJsonObject1 = childJsonArray.getJSONObject(k);

                                    // Item fields are optional: each has check leaves the matching
                                    // ScenicSpotsInfo field unset when the key is absent instead
                                    // of throwing; title is stored through setTltle.
                                    if (childJsonObject1.has("AuthorName")) {
                                        String AuthorName = childJsonObject1.getString("AuthorName");
                                        scenicSpotsInfo.setAuthorName(AuthorName);
                                    }

                                    if (childJsonObject1.has("id")) {
                                        String id = childJsonObject1.getString("id");
                                        scenicSpotsInfo.setId(id);
                                    }

                                    if (childJsonObject1.has("size")) {
                                        String size = childJsonObject1.getString("size");
                                        scenicSpotsInfo.setSize(size);
                                    }

                                    if (childJsonObject1.has("title")) {
                                        String title = childJsonObject1.getString("title");
                                        scenicSpotsInfo.setTltle(title);
                                    }

                                    if (childJsonObject1.has("city")) {
                                        String city = childJsonObject1.getString("city");
                                        scenicSpotsInfo.setCity(city);
                                    }

                                    if (childJsonObject1.has("logoPic")) {
                                        String logoPic = childJsonObject1.getString("logoPic");
                                        scenicSpotsInfo.setLogoPic(logoPic);
                                    }

                                    if (childJsonObject1.has("AuthorFace")) {
                                        String AuthorFace = childJsonObject1.getString("AuthorFace");
                                        scenicSpotsInfo.setAuthorFace(AuthorFace);
                                    }

                                    if (childJsonObject1.has("date")) {
                                        String date = childJsonObject1.getString("date");
                                        scenicSpotsInfo.setDate(date);
                                    }

                                    if (childJsonObject1.has("Essence")) {
                                        String Essence = childJsonObject1.getString("Essence");
                                        scenicSpotsInfo.setEssence(Essence);
                                    }

                                    if (childJsonObject1.has("urlvalue")) {
                                        String urlvalue = childJsonObject1.getString("urlvalue");
                                        scenicSpotsInfo.setUrlvalue(urlvalue);
                                    }
                                    // Every item is added, even one where none of the checked keys
                                    // were present.
                                    scenicSpotsList.add(scenicSpotsInfo);
                                }
                                homeList.setList(scenicSpotsList);
                                scenicMessage.add(homeList);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached after a full parse, a parse that threw, or a null body, so HomeActivity
                // opens in every success case.
                Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
}
