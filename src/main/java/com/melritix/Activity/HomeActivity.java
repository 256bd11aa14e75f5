/*
 * Runs the app's main screen: a four-tab bottom bar that swaps fragments inside one container,
 * while it keeps track of the current city and area. The city starts from saved preferences and is
 * then updated by location events, EventBus city events and a result returned from another screen;
 * each update is pushed to whichever of the home, scenic or map fragments is current through
 * cityHasChanged. setTabbutton repaints the bar and setTabSelection swaps the fragment, and the
 * tab handlers call both. It also runs a one-time version check, gates the camera button on a
 * stored token and requires two back presses within a second to exit.
 */
package com.melritix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.event.ChangeCityEvent;
import com.melritix.activity.event.CurrentPositionEvent;
import com.melritix.activity.event.HomeTabEnvent;
import com.melritix.activity.event.ScenicGoBackEvent;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.constant.ScreenConfig;
import com.melritix.fragment.HomeFragment;
import com.melritix.fragment.MapFragment;
import com.melritix.fragment.MineFragment;
import com.melritix.fragment.ScenicFragment;
import com.melritix.service.GeneralPlayerService;
import com.melritix.service.PlayMusicService;
import com.melritix.util.DeskManager;
import com.melritix.util.LableUtils;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.melritix.Utils.UpdateUtil;
import com.sdk.api.client.core.Logger;

import de.greenrobot.event.EventBus;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HomeActivity extends BaseActivity {

    private Fragment homeFragment;
    private Fragment scenicFragment;
    private Fragment mapFragment;
    private Fragment mineFragment;
    private android.support.v4.app.FragmentManager fragmentManager;

    private ImageView homeIcon;
    private ImageView scenicIcon;
    private ImageView mapIcon;
    private ImageView mineIcon;

    private TextView homeLabel;
    private TextView scenicLabel;
    private TextView mapLabel;
    private TextView mineLabel;

    /**
     * Default city used until preferences or an event supply one; a saved id of 0 or an empty
     * saved name keeps these defaults.
     */
    public Long cityId = 131L;
    public Long areaId = 0L;
    private String areaName = "";
    public String cityName = "北京";

    /**
     * Index of the visible tab (0 home, 1 scenic, 2 map, 3 mine); the city handlers use it to pick
     * which fragment to notify.
     */
    private int currentTab = 0;
    /**
     * Set only by onActivityResult; once true, CurrentPositionEvent can still update the area but
     * no longer replaces the city the user picked.
     */
    private boolean cityChangedManually = false;
    private int unselectedColor;
    private int selectedColor;

    private UpdateUtil versionChecker;
    private String intentType;
    private boolean versionChecked;

    private LinearLayout rootView;
    private LinearLayout homeTab;
    private LinearLayout scenicTab;
    private LinearLayout mapTab;
    private LinearLayout mineTab;
    private ImageView cameraButton;
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle arg0) {
        // Any saved state in arg0 is passed on as null, so the fragments below are always created
        // fresh by setTabSelection rather than restored.
        super.onCreate(null);
        fragmentManager = getSupportFragmentManager();
        versionChecker = UpdateUtil.getInstance(this);

        MyApplication.isHomeStarted = true;
        MyApplication.getInstance().startLocationService(this);

        // Each preference only replaces its default when it holds a real value, so a never-saved
        // key (0 or "") keeps the field's initial value.
        Long savedCityId = PrefsUtil.getLong("cityId", 0L);
        if (savedCityId != 0) {
            cityId = savedCityId;
        }

        String savedCityName = PrefsUtil.getString("cityName", "");
        if (!savedCityName.isEmpty()) {
            cityName = savedCityName;
        }

        Long savedAreaId = PrefsUtil.getLong("areaId", 0L);
        if (savedAreaId != 0) {
            areaId = savedAreaId;
        }

        String savedAreaName = PrefsUtil.getString("areaName", "");
        if (!savedAreaName.isEmpty()) {
            areaName = savedAreaName;
        }

        intentType = getIntent().getStringExtra("type");
        // Opening with type "setting" lands on the mine tab (3); any other or missing type opens
        // home. setTabbutton dereferences the views and colors, so initView and initData must
        // already have run.
        if (isNotEmpty(intentType) && intentType.equals("setting")) {
            setTabSelection(3);
            setTabbutton(3);
        } else {
            setTabSelection(0);
            setTabbutton(0);
        }

        // Registering after the first tab is built means no city event can arrive while the
        // fragment fields are still null; onDestroy unregisters.
        EventBus.getDefault().register(this);
        readScreenSize();
        isShowMessageView(true);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // versionChecked makes the network version check run only on the first focus gain of this
        // activity instance, not each time focus returns.
        if (hasFocus && !versionChecked) {
            versionChecker.getNetVersionCode(rootView);
            versionChecked = true;
        }
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String newIntentType = intent.getStringExtra("type");
        // Only a "setting" type switches tabs here; any other new intent leaves the current tab as
        // it is.
        if (newIntentType != null && newIntentType.equals("setting")) {
            setTabSelection(3);
            setTabbutton(3);
        }
    }

    /**
     * getRealSize needs API 17, hence the lint suppression; it reports the full display including
     * system bars, and the result is shared through the static ScreenConfig fields.
     */
    @SuppressLint("NewApi")
    private void readScreenSize() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(size);
        ScreenConfig.screenWidth = size.x;
        ScreenConfig.screenHeight = size.y;
    }

    public void onEventMainThread(ScenicGoBackEvent event) {
        handleGoBack(event.isGoBack());
    }

    public void onEventMainThread(ChangeCityEvent event) {
        // Both id and name must be present; a half-filled event is ignored. The mine tab (3) has
        // no case, so it is never notified.
        if (event.getCityId() != null && event.getCityName() != null) {
            cityId = event.getCityId();
            cityName = event.getCityName();
            switch (currentTab) {
                case 0:
                    if (homeFragment != null) {
                        ((HomeFragment) homeFragment).cityHasChanged(cityName, cityId);
                    }
                    break;
                case 1:
                    if (scenicFragment != null) {
                        ((ScenicFragment) scenicFragment).cityHasChanged(cityName, cityId);
                    }
                    break;
                case 2:
                    if (mapFragment != null) {
                        ((MapFragment) mapFragment).cityHasChanged(cityName, cityId);
                    }
                    break;
            }
        }
    }

    public void onEventMainThread(CurrentPositionEvent event) {
        Logger.e("CurrentPositionEvent " + event.getCityName());
        // Area id and name are taken independently whenever present, even when the city below is
        // left alone.
        if (event.getAreaId() != null) {
            areaId = event.getAreaId();
        }
        if (event.getAreaName() != null) {
            areaName = event.getAreaName();
        }
        // The city is replaced only if it differs: with cityId 131 and an event carrying 131 the
        // difference is 0 and nothing happens, while an event carrying 289 updates the city unless
        // the user picked one manually.
        if (event.getCityId() != null && event.getCityName() != null
                && cityId.longValue() - event.getCityId().longValue() != 0) {
            if (!cityChangedManually) {
                cityId = event.getCityId();
                cityName = event.getCityName();
                switch (currentTab) {
                    case 0:
                        if (homeFragment != null) {
                            ((HomeFragment) homeFragment).cityHasChanged(cityName, cityId);
                        }
                        break;
                    case 1:
                        if (scenicFragment != null) {
                            ((ScenicFragment) scenicFragment).cityHasChanged(cityName, cityId);
                        }
                        break;
                    case 2:
                        if (mapFragment != null) {
                            ((MapFragment) mapFragment).cityHasChanged(cityName, cityId);
                        }
                        break;
                }
            }
        }
    }

    public void onEventMainThread(HomeTabEnvent envent) {
        int position = envent.getPosition();
        Long eventCityId = envent.getId();
        String eventCityName = envent.getName();
        // Only position 0 is handled. With id and name it updates the city and tells the home
        // fragment; without them it just shows the home fragment, leaving currentTab and the tab
        // highlight unchanged.
        switch (position) {
            case 0:
                if (eventCityId != null && eventCityName != null) {
                    cityId = eventCityId;
                    cityName = eventCityName;
                    if (homeFragment != null) {
                        ((HomeFragment) homeFragment).cityHasChanged(cityName, cityId);
                    }
                } else {
                    setTabSelection(0);
                }
                break;
            default:
                break;
        }
    }

    private void handleGoBack(boolean goBack) {
    }

    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * On the first visit to a tab the fragment is created with the current city as arguments and
     * added under a tag; on later visits it is shown and told the current city, so it catches up
     * on changes made while hidden. The mine fragment gets no city. An index outside 0 to 3 only
     * hides every fragment before committing.
     */
    public void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    Bundle args = new Bundle();
                    args.putLong("cityId", cityId.longValue());
                    args.putString("cityName", cityName);
                    homeFragment.setArguments(args);
                    transaction.add(R.id.container, homeFragment, "home");
                } else {
                    hideFragments(transaction);
                    transaction.show(homeFragment);
                    ((HomeFragment) homeFragment).cityHasChanged(cityName, cityId);
                }
                break;
            case 1:
                if (scenicFragment == null) {
                    scenicFragment = new ScenicFragment();
                    Bundle args = new Bundle();
                    args.putLong("cityId", cityId.longValue());
                    args.putString("cityName", cityName);
                    scenicFragment.setArguments(args);
                    transaction.add(R.id.container, scenicFragment, "scenic");
                } else {
                    hideFragments(transaction);
                    transaction.show(scenicFragment);
                    ((ScenicFragment) scenicFragment).cityHasChanged(cityName, cityId);
                }
                break;
            case 2:
                if (mapFragment == null) {
                    mapFragment = new MapFragment();
                    Bundle args = new Bundle();
                    args.putLong("cityId", cityId.longValue());
                    args.putString("cityName", cityName);
                    mapFragment.setArguments(args);
                    transaction.add(R.id.container, mapFragment, "map");
                } else {
                    hideFragments(transaction);
                    transaction.show(mapFragment);
                    ((MapFragment) mapFragment).cityHasChanged(cityName, cityId);
                }
                break;
            case 3:
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.container, mineFragment, "mine");
                } else {
                    hideFragments(transaction);
                    transaction.show(mineFragment);
                }
                break;
        }
        transaction.commit();
    }

    /**
     * Hiding every existing fragment before showing one keeps exactly one fragment visible in the
     * shared container.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (scenicFragment != null) {
            transaction.hide(scenicFragment);
        }
        if (mapFragment != null) {
            transaction.hide(mapFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    /**
     * All four tabs are reset to their normal icon and color first, then only the chosen one is
     * highlighted; an unknown index highlights home.
     */
    public void setTabbutton(int tabIndex) {
        homeIcon.setImageResource(R.drawable.tab_icon1_nor);
        scenicIcon.setImageResource(R.drawable.tab_icon2_nor);
        mapIcon.setImageResource(R.drawable.tab_icon3_nor);
        mineIcon.setImageResource(R.drawable.tab_icon4_nor);
        homeLabel.setTextColor(unselectedColor);
        scenicLabel.setTextColor(unselectedColor);
        mapLabel.setTextColor(unselectedColor);
        mineLabel.setTextColor(unselectedColor);
        switch (tabIndex) {
            case 0:
                homeIcon.setImageResource(R.drawable.tab_icon1_down);
                homeLabel.setTextColor(selectedColor);
                break;
            case 1:
                scenicIcon.setImageResource(R.drawable.tab_icon2_down);
                scenicLabel.setTextColor(selectedColor);
                break;
            case 2:
                mapIcon.setImageResource(R.drawable.tab_icon3_down);
                mapLabel.setTextColor(selectedColor);
                break;
            case 3:
                mineIcon.setImageResource(R.drawable.tab_icon4_down);
                mineLabel.setTextColor(selectedColor);
                break;
            default:
                homeIcon.setImageResource(R.drawable.tab_icon1_down);
                homeLabel.setTextColor(selectedColor);
                break;
        }
    }

    boolean backPressedOnce;
    private String token;
    private ScheduledExecutorService scheduler;

    @Override
    protected void onResume() {
        // Re-read on every resume so a login finished on another screen is seen by the camera
        // button.
        token = PrefsUtil.getString("token", "");
        // Asks the player service to show its view again when playback is active, since other
        // screens may hide it while they are open.
        if (MyApplication.isPlayerActive) {
            Intent serviceIntent = new Intent(this, GeneralPlayerService.class);
            serviceIntent.putExtra("action", "show");
            startService(serviceIntent);
        }
        super.onResume();
    }

    /**
     * The first back press shows a toast, sets backPressedOnce and schedules ExitResetTask to
     * clear it after 1000 ms; returning false without calling super keeps the activity open. A
     * second press inside that window stops the music and location services, finishes, closes the
     * desk view, runs appExit and then falls through to super.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!backPressedOnce) {// 第一次按下返回键
                ToastUtil.TextToast(this, "再按一次退出程序", 0);
                backPressedOnce = true;
                scheduler.schedule(new ExitResetTask(this), 1000, TimeUnit.MILLISECONDS);
                return result;
            } else if (backPressedOnce) {
                Intent intent = new Intent(this, PlayMusicService.class);
                intent.putExtra("action", "stop");
                startService(intent);
                MyApplication.getInstance().stopLocationService(this);
                finish();
                DeskManager.getInstance(this).closeDesk();
                appManager.appExit(this);
            }
        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    protected void initView() {
        homeTab = (LinearLayout) findView(R.id.bottom_home);
        scenicTab = (LinearLayout) findView(R.id.bottom_scenic);
        mapTab = (LinearLayout) findView(R.id.bottom_map);
        mineTab = (LinearLayout) findView(R.id.bottom_mine);
        cameraButton = (ImageView) findView(R.id.bottom_camera_iv);
        homeIcon = (ImageView) findView(R.id.bottom_home_iv);
        scenicIcon = (ImageView) findView(R.id.bottom_scenic_iv);
        mapIcon = (ImageView) findView(R.id.bottom_map_iv);
        mineIcon = (ImageView) findView(R.id.bottom_mine_iv);
        homeLabel = (TextView) findView(R.id.bottom_home_tv);
        scenicLabel = (TextView) findView(R.id.bottom_scenic_tv);
        mapLabel = (TextView) findView(R.id.bottom_map_tv);
        mineLabel = (TextView) findView(R.id.bottom_mine_tv);
        rootView = (LinearLayout) findView(R.id.homeActivity_view);
    }

    @Override
    protected void initData() {
        unselectedColor = getResources().getColor(R.color.home_tab_color);
        selectedColor = getResources().getColor(R.color.theme_select_color);
        // The single-thread scheduler created here is the one onKeyDown uses for the one-second
        // back-press reset, so initData must run before the back key is handled.
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    protected void initListeners() {
        homeTab.setOnClickListener(this);
        scenicTab.setOnClickListener(this);
        mapTab.setOnClickListener(this);
        mineTab.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
    }

    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.bottom_home:
                // currentTab is set before the fragment switch so later city events reach the
                // newly shown fragment.
                currentTab = 0;
                setTabbutton(0);
                setTabSelection(0);
                break;
            case R.id.bottom_scenic:
                currentTab = 1;
                setTabbutton(1);
                setTabSelection(1);
                break;
            case R.id.bottom_map:
                currentTab = 2;
                setTabbutton(2);
                setTabSelection(2);
                break;
            case R.id.bottom_mine:
                currentTab = 3;
                setTabbutton(3);
                setTabSelection(3);
                break;
            case R.id.bottom_camera_iv:
                LableUtils.getInstance().setPosition(0);
                // A non-empty token means logged in and opens the camera; otherwise the login
                // screen is started through NetworkUtil.skipLogin.
                if (isNotEmpty(token)) {
                    Intent intent = new Intent(this, CameraActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    NetworkUtil.skipLogin(this, intent);
                    startActivity(intent);
                }
                break;
        }
    }

    protected int showLayoutView() {
        return R.layout.activity_home;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with data is handled. getLongExtra defaults to 0, so a missing id
        // reads as 0 and, like a missing name, makes the result ignored.
        if (requestCode == 0 && data != null) {
            Long selectedCityId = data.getLongExtra("cityId", 0);
            String selectedCityName = data.getStringExtra("cityName");
            if (selectedCityId != 0 && selectedCityName != null) {
                // Marks the city as user-chosen so later location updates stop overriding it.
                cityChangedManually = true;
                cityId = selectedCityId;
                cityName = selectedCityName;
                switch (currentTab) {
                    case 0:
                        if (homeFragment != null) {
                            ((HomeFragment) homeFragment).cityHasChanged(cityName, cityId);
                        }
                        break;
                    case 1:
                        if (scenicFragment != null) {
                            ((ScenicFragment) scenicFragment).cityHasChanged(cityName, cityId);
                        }
                        break;
                    case 2:
                        if (mapFragment != null) {
                            ((MapFragment) mapFragment).cityHasChanged(cityName, cityId);
                        }
                        break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第一次按返回键1秒后复位，之后再按一次返回键才会退出
     */
    static class ExitResetTask implements Runnable {

        private final HomeActivity activity;

        ExitResetTask(HomeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Runs on the scheduler thread 1000 ms after the first back press and re-arms the
            // two-press exit.
            activity.backPressedOnce = false;
        }
    }
}
