/*
 * Shows one city's scenic areas as markers on an AMap 2D map, draws the user's position with their
 * head portrait, offers a destination search, and hands routes off to an installed map app.
 * initData reads the city from the arguments, sets up the map and asks AreaApi for the city's
 * areas. AreaSummaryListener then fills scenicSpots, and addScenicMarkers turns each spot into a
 * marker kept in markerScenicMap, which the info window, icon and selection code look up. Enabling
 * my-location makes the map call activate, which builds the location client; each fix passes
 * through onLocationChanged and LocationProgressHandler, which set the location icon's focus state
 * and may show the location notice. A city change, a posted ScenicSpot event or a marker tap opens
 * the matching info window, whose buttons open the detail, toggle the audio guide through
 * PlayMusicService, or open the map app chooser.
 */
package com.melritix.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.HomeActivity;
import com.melritix.activity.MessageManageActivity;
import com.melritix.activity.SelectCityActivity;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseFragment;
import com.alibaba.fastjson.JSON;
import com.melritix.dialog.ConfirmDialog;
import com.melritix.dialog.OnDialogClickListener;
import com.melritix.service.PlayMusicService;
import com.melritix.util.BadgeFormatter;
import com.melritix.util.BitmapUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.melritix.view.RoundImageView;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapException;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.NaviPara;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Map fragment
 */
public class MapFragment extends BaseFragment implements AMapLocationListener, AMap.InfoWindowAdapter,
        AMap.OnInfoWindowClickListener, AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, LocationSource, GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Set by both render methods from the spot whose window was last built, with a null hasGuide
     * counted as false.
     */
    boolean currentHasGuide = false;
    private MyLocationStyle myLocationStyle;
    private View locationMarkerView;
    private LatLng myLatLng;
    private Marker infoMarker;
    /**
     * The marker last tapped or selected by id. onMarkerClick and onMapClick switch its icon
     * between pressed and normal, and selectMarkerById replaces it.
     */
    private Marker selectedMarker;
    /**
     * Created on first use by showLocationNoticeDialog and reused after that.
     */
    ConfirmDialog noticeDialog;
    private HomeActivity homeActivity;

    private ImageView shakeImage;
    private LinearLayout homeTopLeftContain;
    private LinearLayout homeTopRightContain;
    private TextView cityNameText;
    private TextView messageCountText;
    private ImageView listImage;
    ImageView searchCancelView;
    private ImageView feedbackImage;
    private ImageView myLocationIcon;
    private MapView mapView;
    EditText searchEditText;
    AMap aMap;
    private LocationSource.OnLocationChangedListener locationChangedListener;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private UiSettings uiSettings;
    private GeocodeSearch geocodeSearch;

    /**
     * Maps each marker to its scenic spot and is rebuilt by addScenicMarkers after each area
     * summary. getInfoWindow, setMarkerClickBoolean and selectMarkerById read it, so a marker
     * missing from it gets no window and no icon change.
     */
    private HashMap<Marker, ScenicSpot> markerScenicMap;
    private LinearLayout searchContainLayout;
    /**
     * Kept from onCreate so initView can pass it to mapView.onCreate.
     */
    private Bundle savedInstanceState;
    /**
     * Overwritten on every getInfoWindow call, where it picks the window layout.
     */
    private boolean hasGuide = false;
    String cityTitle;
    /**
     * Filled by AreaSummaryListener and drawn by addScenicMarkers. cityHasChanged empties it
     * before requesting a new city.
     */
    List<ScenicSpot> scenicSpots;
    /**
     * Default city name, replaced by the cityName argument or by cityHasChanged. The search box's
     * geocode query uses it as its city limit.
     */
    private String cityName = "\u5317\u4eac";
    /**
     * Default city id, kept unless the cityId argument is present and not 0. cityHasChanged
     * compares against it to decide whether the areas must be reloaded.
     */
    Long cityId = 131L;
    @SuppressLint("HandlerLeak")
    Handler handler = new MapHandler(this);

    /**
     * Only the two focusable flags change. LocationProgressHandler sets them false when locating
     * starts and true once a fix or a failure comes back.
     */
    public void setLocationImageClick(boolean canClick) {
        myLocationIcon.setFocusable(canClick);
        myLocationIcon.setFocusableInTouchMode(canClick);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored for initView, which passes it to mapView.onCreate. The other MapView lifecycle
        // calls are forwarded below.
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected void initView() {
        if (getActivity() instanceof HomeActivity) {
            homeActivity = (HomeActivity) getActivity();
        }
        // Paired with the unregister in onDestroy; without it onEventMainThread receives no
        // ScenicSpot events.
        EventBus.getDefault().register(this);
        homeTopLeftContain = (LinearLayout) findViewInRoot(R.id.home_top_left_contain);
        searchContainLayout = (LinearLayout) findViewInRoot(R.id.top_search_contain);
        messageCountText = (TextView) findViewInRoot(R.id.top_red2);
        homeTopRightContain = (LinearLayout) findViewInRoot(R.id.home_top_right_contain);
        cityNameText = (TextView) findViewInRoot(R.id.home_top_left_tv);
        listImage = (ImageView) findViewInRoot(R.id.home_top_list);
        searchCancelView = (ImageView) findViewInRoot(R.id.top_et_cancel);
        shakeImage = (ImageView) findViewInRoot(R.id.home_top_shake);
        feedbackImage = (ImageView) findViewInRoot(R.id.home_top_feedback);
        searchEditText = (EditText) findViewInRoot(R.id.top_search_et);

        myLocationIcon = (ImageView) findViewInRoot(R.id.mapFragment_myLoationIcon);
        mapView = (MapView) findViewInRoot(R.id.mapFragment_mapview);
        // AMap's MapView needs each fragment lifecycle call forwarded to it, starting with this
        // one.
        mapView.onCreate(savedInstanceState);

        // Editor actions start a geocode search for the typed text, and the watcher added next
        // toggles the clear button.
        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));

        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        homeTopLeftContain.setVisibility(View.VISIBLE);
        homeTopRightContain.setVisibility(View.VISIBLE);
        shakeImage.setVisibility(View.VISIBLE);
        feedbackImage.setVisibility(View.VISIBLE);
        searchContainLayout.setVisibility(View.VISIBLE);

        searchEditText.setHint("\u641c\u7d22\u76ee\u7684\u666f\u533a");

        // The three top-bar images get their selectors here. onClick dispatches by view id, so
        // changing a drawable does not change what a tap does.
        listImage.setImageResource(R.drawable.selector_shake);
        shakeImage.setImageResource(R.drawable.selector_message);
        feedbackImage.setImageResource(R.drawable.selector_map_list);

    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        // Missing keys leave the defaults: getString returns null and getLong returns the passed
        // 0, and an id of 0 counts as no id.
        String city = bundle.getString("cityName");
        if (city != null) {
            cityName = city;
        }
        Long id = bundle.getLong("cityId", 0L);
        if (id != null && id != 0L) {
            cityId = id;
        }

        scenicSpots = new ArrayList<ScenicSpot>();

        markerScenicMap = new HashMap<Marker, ScenicSpot>();
        // The map is fetched and configured once, so a later initData call does not attach the
        // listeners a second time.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
        if (cityId != null ) {
            // The reply arrives in AreaSummaryListener, which fills scenicSpots and draws the
            // markers.
            requestAreaSummary();
        }
    }

    private void setUpMap() {
        uiSettings = aMap.getUiSettings();
        uiSettings.setLogoPosition(2);
        // The built-in location button and zoom controls are off; myLocationIcon takes the
        // location button's place through onClick.
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        // The fragment itself handles map taps, marker taps, info window drawing and info window
        // clicks.
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);

        setUpLocation();
    }

    private void setUpLocation() {
        // The style is applied before setMyLocationEnabled, so the first drawn position already
        // uses the head portrait icon.
        setUpLocationStyle();
        aMap.setLocationSource(this);
        // With a LocationSource set, enabling my-location makes the map call activate. That call
        // creates the location client and starts locating.
        aMap.setMyLocationEnabled(true);
    }

    private void setUpLocationStyle() {
        myLocationStyle = new MyLocationStyle();
        // Inflated without a parent because it is only rendered into a marker image by fromView
        // below.
        locationMarkerView = LayoutInflater.from(getActivity()).inflate(R.layout.mapfragment_myloaction_pic, null);
        RoundImageView headPortraitImageView = (RoundImageView) locationMarkerView.findViewById(R.id.mapfragment_head_portrait);
        String headPicUrl = PrefsUtil.getString("headPicUrl", "");
        // Without a stored head picture, the layout's own image stays in place.
        if (isNotEmpty(headPicUrl)) {
            String headPic = "http://cdn.example/" + headPicUrl + "?imageView2/1/w/40/h/40";
            ImageLoader.getInstance().displayImage(headPic, headPortraitImageView);

        }

        // The location icon shows the user's head portrait
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(locationMarkerView));
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        // An alpha of 100 out of 255 makes the accuracy circle translucent. The transparent,
        // zero-width stroke leaves it without an outline.
        myLocationStyle.radiusFillColor(Color.argb(100, 154, 203, 240));
        myLocationStyle.strokeWidth(0.0f);

        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Adds one marker per entry of scenicSpots and records each in markerScenicMap. When a spot's
     * id matches HomeActivity.areaId, that spot's info window is reopened.
     */
    final void addScenicMarkers() {
        // Entries are cleared so the lookup holds only the markers added in this pass.
        if (markerScenicMap != null && !markerScenicMap.isEmpty())
            markerScenicMap.clear();

        // The red point bitmap is built once and shared by every level 3 and level 4 marker in the
        // loop.
        Drawable pointDrawable = getActivity().getResources().getDrawable(R.drawable.red_point);
        Bitmap pointBitmap = BitmapUtil.drawable2Bitmap(pointDrawable);

        for (int i = 0; i < scenicSpots.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();
            ScenicSpot currentScenicSpot = scenicSpots.get(i);
            markerOptions.position(new LatLng(currentScenicSpot.getLatitude(),
                    currentScenicSpot.getLongitude()));

            markerOptions.title(currentScenicSpot.getSname());
            markerOptions.draggable(false);
            // Spots with a guide get the cooperation icon, the others an icon by their level
            if (currentScenicSpot.getHasGuide() != null) {
                // For example, hasGuide false with level 5 gives map_scenicspot_nor, and level 3
                // or 4 gives the red point. A level of 2 or lower, or a null level, sets no icon
                // on the options.
                boolean hasGuide = currentScenicSpot.getHasGuide();
                if (hasGuide) {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable
                            .ic_map_scenicspot_cooperation_nor));
                } else {
                    if (currentScenicSpot.getLevel() != null) {
                        Short level = currentScenicSpot.getLevel();
                        if (level > 4) {
                            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable
                                    .map_scenicspot_nor));
                        } else if (level > 2) {
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pointBitmap));

                        }
                    }
                }
            } else {
                // When hasGuide is null, level 5 gets map_scenicspot_down, the icon
                // setMarkerClickBoolean uses for the pressed state. Lower levels follow the same
                // rule as above.
                if (currentScenicSpot.getLevel() != null) {
                    Short level = currentScenicSpot.getLevel();
                    if (level > 4) {
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable
                                .map_scenicspot_down));
                    } else if (level > 2) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(pointBitmap));

                    }
                }
            }
            Marker _marker = aMap.addMarker(markerOptions);
            // The marker returned by addMarker is the key that later taps and events use to find
            // the spot.
            markerScenicMap.put(_marker, currentScenicSpot);

            // A nonzero areaId on the host activity marks the area to preselect. Its marker
            // becomes selectedMarker and its window opens as soon as the marker is added.
            long areaId = currentScenicSpot.getId();
            if (homeActivity != null
                    && homeActivity.areaId != 0L
                    && homeActivity.areaId == areaId) {
                selectedMarker = _marker;
                selectedMarker.showInfoWindow();

            }

        }
    }

    @Override
    protected void initListeners() {
        // The top-bar views and the location icon all route their taps to onClick.
        searchCancelView.setOnClickListener(this);
        homeTopLeftContain.setOnClickListener(this);
        listImage.setOnClickListener(this);
        shakeImage.setOnClickListener(this);
        feedbackImage.setOnClickListener(this);
        myLocationIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_top_left_contain:
                // The activity, not the fragment, starts this request with code 0, so the result
                // is delivered to the activity's onActivityResult.
                Intent intent = new Intent(getActivity(), SelectCityActivity.class);
                getActivity().startActivityForResult(intent, 0);
                break;
            case R.id.home_top_shake:
                startActivity(new Intent(getActivity(), MessageManageActivity.class));
                break;
            case R.id.top_et_cancel:
                searchEditText.setText("");
                break;
            case R.id.home_top_feedback:
                // Switches the host to index 1 through both setTabSelection and setTabbutton.
                HomeActivity activity = (HomeActivity) getActivity();
                activity.setTabSelection(1);
                activity.setTabbutton(1);
                break;
            case R.id.mapFragment_myLoationIcon:
                if (aMap != null) {
                    if (myLatLng != null) {
                        // With a known fix, animates to it at zoom 10 with no tilt or bearing,
                        // over 1000 ms as moveCamera does for true.
                        moveCamera(true, CameraUpdateFactory.newCameraPosition(new CameraPosition(myLatLng,
                                10.0f, 0, 0)), null);
                    } else {
                        // No position yet: locate again
                        showLocationNotice = true;
                        shouldRelocate = true;
                        startLocation();
                    }
                }
                break;
            default:
                break;
        }
        // Runs after the local handling for every view id.
        super.onClick(v);
    }

    private void requestAreaSummary() {
        // The order value 3 and the null filters are passed as they stand; AreaSummaryListener
        // handles the reply.
        Short order = (short) 3;

        AreaApi.queryAreaSummary(cityId, order, null, null, null,
                null, null, null, null, new AreaSummaryListener(this));
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The map hands over the listener that draws the position dot. onLocationChanged forwards
        // fixes only while it is set, and deactivate clears it.
        this.locationChangedListener = listener;
        initRequestLocation();

    }

    public void initRequestLocation() {

        // A client is built once per activate cycle, and only while the fragment is attached,
        // because it takes the activity as context. deactivate sets it back to null.
        if (locationClient == null && isAdded()) {
            locationClient = new AMapLocationClient(getActivity());
            locationOption = new AMapLocationClientOption();

            locationOption.setLocationMode(
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationOption.setGpsFirst(true);
            locationOption.setLocationCacheEnable(true);
            locationOption.setNeedAddress(true);
            // Asks for a fix every 3000 ms, GPS first and with address data. Only the first fix
            // after each startLocation moves the camera.
            locationOption.setInterval(3000);
            startLocation();

        }
    }

    /**
     * True from each startLocation until the first good fix, which recenters the camera once.
     */
    private boolean firstLocate = true;

    /**
     * Set when a relocation is asked for. The first failure afterward shows the location notice
     * and clears the flag, and a success clears it without any notice.
     */
    boolean shouldRelocate = true;
    // Gets 0 when locating starts, 1 on a position and 3 on a failure
    Handler cameraHandler = new LocationProgressHandler(this);

    /**
     * Cleared by the notice's cancel button so that later failures stop showing it. A tap on the
     * location icon with no fix sets it again.
     */
    boolean showLocationNotice = true;

    @Override
    public void deactivate() {
        // Stopping, destroying and nulling the client lets the next activate build a fresh one
        // through initRequestLocation.
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        locationChangedListener = null;
        locationClient = null;

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locationChangedListener != null && amapLocation != null) {
            // Error code 0 means a usable fix.
            if (amapLocation.getErrorCode() == 0) {
                double longitude = amapLocation.getLongitude();
                double latitude = amapLocation.getLatitude();
                myLatLng = new LatLng(latitude, longitude);
                // After startLocation, the first fix animates to zoom 10 and clears firstLocate.
                // Later fixes, about every 3 s, only update myLatLng and the dot.
                if (firstLocate) {
                    moveCamera(true, CameraUpdateFactory.newCameraPosition(new CameraPosition(myLatLng,
                        10.0f, 0, 0)), null);
                    firstLocate = false;
                }
                // Message 1 lets the icon take focus again and clears shouldRelocate.
                cameraHandler.sendEmptyMessage(1);
                locationChangedListener.onLocationChanged(amapLocation);

            } else {
                // A fix carrying an error code is sent as message 3 with the location attached.
                // LocationProgressHandler acts on the what value alone.
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = amapLocation;
                cameraHandler.sendMessage(msg);
            }
        } else {
            // A null location, or one arriving after deactivate cleared the listener, is also
            // reported as a failure.
            cameraHandler.sendEmptyMessage(3);
        }
    }

    private void startLocation() {
        // Does nothing until initRequestLocation has built both the client and its options.
        if (locationClient != null && locationOption != null) {
            firstLocate = true;
            // Message 0 drops the icon's focus state until a fix or a failure arrives.
            cameraHandler.sendEmptyMessage(0);
            aMap.setLocationSource(this);
            locationClient.setLocationListener(this);
            // On each start the mode is set again and the options are re-applied to the client.
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationOption(locationOption);
            locationClient.startLocation();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Puts the previously selected marker back to its normal icon before the tapped one gets
        // its pressed icon.
        if (selectedMarker != null) {
            setMarkerClickBoolean(false, selectedMarker);
        }
        selectedMarker = marker;
        setMarkerClickBoolean(true, selectedMarker);
        // Returning false keeps the map's default marker click handling, which opens the marker's
        // info window through getInfoWindow.
        return false;
    }

    /**
     * Swaps a mapped marker between its pressed and normal icons. hasGuide true uses the
     * cooperation pair, and hasGuide false with a level above 4 uses map_scenicspot_down and
     * map_scenicspot_nor. Any other marker keeps its icon.
     */
    public void setMarkerClickBoolean(boolean clicked, Marker selected) {
        if (markerScenicMap != null) {
            ScenicSpot scenicSpot = markerScenicMap.get(selected);
            if (scenicSpot != null && scenicSpot.getHasGuide() != null) {
                boolean hasGuide = scenicSpot.getHasGuide();
                if (hasGuide) {
                    selected.setIcon(BitmapDescriptorFactory.fromResource(clicked ? R.drawable
                            .ic_map_scenicspot_cooperation_down :
                            R.drawable.ic_map_scenicspot_cooperation_nor));
                } else {
                    if (scenicSpot.getLevel() != null) {
                        Short level = scenicSpot.getLevel();
                        if (level > 4) {
                            selected.setIcon(BitmapDescriptorFactory.fromResource(clicked ? R.drawable
                                    .map_scenicspot_down :
                                    R.drawable.map_scenicspot_nor));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // The badge is refreshed on each resume from the app-wide unread count, and a count of 0
        // hides it.
        if (MyApplication.unreadMessageCount != 0) {
            messageCountText.setVisibility(View.VISIBLE);
            messageCountText.setText(BadgeFormatter.format(MyApplication.unreadMessageCount));
        } else {
            messageCountText.setVisibility(View.GONE);
        }
        super.onResume();
        // MapView also needs resume, pause, destroy and save-state forwarded alongside the
        // fragment's own calls.
        mapView.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        // Undoes the register in initView before the map view is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;
        ScenicSpot scenicSpot = markerScenicMap.get(marker);
        if (scenicSpot == null) {
            return view;
        }
        if (scenicSpot.getHasGuide() == null) {
            hasGuide = false;
        } else {
            hasGuide = scenicSpot.getHasGuide();
        }
        if (!hasGuide) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.mapfragnemt_noscenicpic_window, null);
            renderNoScenicPic(marker, view, scenicSpot);
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.mapfragnemt_scenic_window, null);
            renderHaveScenicPic(marker, view, scenicSpot);
        }
        return view;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * With changable true the camera animates over 1000 ms and calls callback when done; with
     * false it jumps at once and callback is not used.
     */
    private void moveCamera(boolean changable, CameraUpdate cameraUpdate, AMap.CancelableCallback
            callback) {
        if (changable) {
            aMap.animateCamera(cameraUpdate, 1000, callback);
        } else {
            aMap.moveCamera(cameraUpdate);
        }
    }

    /**
     * Fills the plain window: the title comes from the marker, a tap on the title opens the
     * detail, and the next icon hides the window and offers the map apps.
     */
    public void renderNoScenicPic(Marker marker, View infoWindow, final ScenicSpot currentScenicSpot) {
        TextView nopicTitleTextView = (TextView) infoWindow.findViewById(R.id.mapFragment_noPic_scenicTitle);
        ImageView nextView = (ImageView) infoWindow.findViewById(R.id.mapFragment_noPic_next);
        nopicTitleTextView.setText(marker.getTitle());
        if (currentScenicSpot.getHasGuide() == null) {
            currentHasGuide = false;
        } else {
            currentHasGuide = currentScenicSpot.getHasGuide();
        }

        nopicTitleTextView.setOnClickListener(new ScenicTitleClickListener(this, currentScenicSpot, infoWindow));
        nextView.setOnClickListener(new NoPicNextClickListener(this, infoWindow, marker));
    }

    /**
     * The play button shows the stop icon only when MyApplication.playingView carries this spot's
     * id as its tag. The window is re-inflated each time, so that shared view is what carries the
     * playing state from one window to the next.
     */
    public void renderHaveScenicPic(Marker marker, View infoWindow, final ScenicSpot currentScenicSpot) {
        ImageView scenicimage = (ImageView) infoWindow.findViewById(R.id.mapFragment_scenicImage);
        TextView scenicTitle = (TextView) infoWindow.findViewById(R.id.mapFragment_scenicTitle);
        final CheckedTextView nextView = (CheckedTextView) infoWindow.findViewById(R.id.mapFragment_scenic_next);
        final CheckedTextView playView = (CheckedTextView) infoWindow.findViewById(R.id.ct_map_infowindow_play);
        com.lidroid.xutils.util.LogUtils.e("waimian:" + currentScenicSpot.getId());
        if (MyApplication.playingView != null) {
            com.lidroid.xutils.util.LogUtils.e("limian:");
            Long playingId = (Long) MyApplication.playingView.getTag();
            // The spot whose audio is playing shows the stop icon
            if (playingId != null && playingId.equals(currentScenicSpot.getId())) {
                com.lidroid.xutils.util.LogUtils.e("zailimian:" + playingId);
                Drawable d = getResources().getDrawable(R.drawable.broadcast_icon_stop_nor);
                playView.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
            }
        }
        scenicTitle.setText(marker.getTitle());
        String imageUrl = currentScenicSpot.getLogo();
        if (isNotEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage("http://cdn.example/" + imageUrl, scenicimage);
        }
        if (currentScenicSpot.getHasGuide() == null) {
            currentHasGuide = false;
        } else {
            currentHasGuide = currentScenicSpot.getHasGuide();
        }
        // Without an audio url the play button is made INVISIBLE, which keeps its space in the
        // layout.
        if (isNotEmpty(currentScenicSpot.getAudioUrl())){
            playView.setVisibility(View.VISIBLE);
        }else{
            playView.setVisibility(View.INVISIBLE);
        }
        // Each listener captures this window's spot, marker and views.
        playView.setOnClickListener(new PlayAudioClickListener(this, currentScenicSpot, playView));
        scenicimage.setOnClickListener(new ScenicImageClickListener(this, infoWindow, currentScenicSpot));
        nextView.setOnClickListener(new ScenicNextClickListener(this, infoWindow, marker));
    }

    /**
     * Offers each navigation app only if it is installed. With neither installed it shows a toast,
     * makes the info window visible again and returns.
     */
    final void showMapAppChooser(final Marker newMarker, final View infoWindow) {
        if ((!isAmapInstalled()) && (!isBaiduMapInstalled())) {
            ToastUtil.customToast(getActivity(), "\u6ca1\u6709\u76f8\u5173\u5e94\u7528");
            // Undoes the INVISIBLE set by the next-button listeners, since no chooser will take
            // the window's place.
            infoWindow.setVisibility(View.VISIBLE);
            return;
        }
        AlertDialog alertdialog = new AlertDialog.Builder(getActivity()).create();
        // show() comes before setContentView because AlertDialog builds its own content when first
        // shown, which would replace a layout set earlier.
        alertdialog.show();
        Window window = alertdialog.getWindow();
        window.setContentView(R.layout.map_open_partapp);
        LinearLayout gaoDeNavcationItem = (LinearLayout) window.findViewById(R.id.ll_gaode);
        LinearLayout baidunavcationItem = (LinearLayout) window.findViewById(R.id.ll_baidu);
        View selectLineView = window.findViewById(R.id.view_gaoline_bottom);
        ImageView gaodeSelectFlag = (ImageView) window.findViewById(R.id.map_gaoDeApp);
        ImageView baiduSelectFlag = (ImageView) window.findViewById(R.id.map_baiDuApp);
        // The separator line is hidden when either app is missing, so a single remaining item has
        // no line.
        if (!isAmapInstalled()) {
            selectLineView.setVisibility(View.GONE);
            gaoDeNavcationItem.setVisibility(View.GONE);
        }
        if (!isBaiduMapInstalled()) {
            selectLineView.setVisibility(View.GONE);
            baidunavcationItem.setVisibility(View.GONE);
        }

        // Either item marks its own flag and closes the dialog. AmapNaviClickListener then starts
        // AMap navigation, and BaiduNaviClickListener calls skipToActivity.
        gaoDeNavcationItem.setOnClickListener(new AmapNaviClickListener(this, gaodeSelectFlag, baiduSelectFlag,
                newMarker, alertdialog));
        baidunavcationItem.setOnClickListener(new BaiduNaviClickListener(this, baiduSelectFlag, gaodeSelectFlag,
                newMarker, alertdialog));
    }

    /**
     * Builds an intent URI that asks the app named in its package part for a driving route. The
     * route runs from the saved position to the marker's title, within the saved city.
     */
    public void skipToActivity(Marker markercurrent) {
        markercurrent.getPosition();
        String latitude = PrefsUtil.getLatitude();
        String city = PrefsUtil.getAdress();
        // An empty saved city falls back to the same default name that cityName starts with.
        if (TextUtils.isEmpty(city)) {
            city = "\u5317\u4eac";
        }
        String longitude = PrefsUtil.getlongitude();

        // Baidu Map route intent from the saved position to the marker
        StringBuilder tempUrIStringBuilder = new StringBuilder();
        tempUrIStringBuilder.append("intent://map/direction?origin=latlng:")
                .append(latitude).append(",")
                .append(longitude)
                .append("|name:")
                .append(city)
                .append("&destination=")
                .append(markercurrent.getTitle())
                .append("&mode=driving&")
                .append("region=")
                .append(city)
                .append("&src=")
                .append("thirdapp.navi.examplecorp.exampleapp#Intent;")
                .append("scheme=bdapp;package=com.baidu.BaiduMap;end");
        try {
            // Intent.getIntent parses the intent URI form ending in #Intent;...;end. A malformed
            // string only logs the exception, and nothing is started.
            startActivity(Intent.getIntent(tempUrIStringBuilder.toString()));
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public void startAMapNavi(Marker marker) {
        NaviPara naviPara = new NaviPara();
        // Navigation targets the marker's coordinates; the style value 4 is passed as it stands.
        naviPara.setTargetPoint(marker.getPosition());
        naviPara.setNaviStyle(4);

        try {
            // Uses the application context, so the call does not depend on the fragment being
            // attached.
            AMapUtils.openAMapNavi(naviPara, MyApplication.appContext);
        } catch (AMapException e) {
            // AMap is missing or too old
            AMapUtils.getLatestAMapApp(MyApplication.appContext);
        }


    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * leaves packageInfo null and returns false.
     */
    final boolean isAmapInstalled() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MyApplication.appContext.getPackageManager().getPackageInfo("com.autonavi.minimap", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    /**
     * Same check as isAmapInstalled, for the package that skipToActivity's intent names.
     */
    final boolean isBaiduMapInstalled() {
        PackageInfo packageInfo = null;
        try {
            packageInfo = MyApplication.appContext.getPackageManager().getPackageInfo("com.baidu.BaiduMap", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // 1000 is AMap's search success code; any other code is dropped without a message.
        if (rCode == 1000) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                    geocodeResult.getGeocodeAddressList().size() > 0) {
                // Only the first match is used, and the map animates to it at zoom 10.
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                LatLonPoint latLonPoint = address.getLatLonPoint();
                LatLng latLng = new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
                moveCamera(true, CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng,
                                10.0f, 0, 0)),
                        null);
            } else {
                ToastUtil.customToast(getActivity(),
                        "\u5bf9\u4e0d\u8d77\uff0c\u6ca1\u6709\u641c\u7d22\u5230\u76f8\u5173\u6570\u636e\uff01");
            }
        }
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

    }

    /**
     * EventBus calls this on the main thread for each posted ScenicSpot; a spot without an id is
     * ignored.
     */
    public void onEventMainThread(ScenicSpot spot) {
        if (spot.getId() != null) {
            selectMarkerById(spot.getId());
        }
    }

    /**
     * Does nothing when the name is empty, the id is null, or the views are not yet set. A new id
     * reloads everything, while the same id only reselects HomeActivity.areaId. For example, going
     * from 131 to another id removes the old markers, moves the camera to the new city by
     * geocoding, and redraws markers from a fresh summary request.
     */
    public void cityHasChanged(String city ,Long cityId) {
        if (isNotEmpty(city) && cityId != null && cityNameText != null) {
            cityNameText.setText(city);
            cityName = city;

            if (!cityId.equals(this.cityId)) {
                // Markers are removed from the map before markerScenicMap is cleared below; after
                // the clear they can no longer be reached from here.
                for (Marker marker : markerScenicMap.keySet()) {
                    marker.remove();
                }
                geocodeSearch = new GeocodeSearch(getActivity());
                geocodeSearch.setOnGeocodeSearchListener(this);
                // The city name serves as both the address and the city limit of the query, and
                // onGeocodeSearched centers the map on the result.
                GeocodeQuery query = new GeocodeQuery(city, city);
                geocodeSearch.getFromLocationNameAsyn(query);
                // cityId is updated before requestAreaSummary, which reads it.
                this.cityId = cityId;
                scenicSpots.clear();
                markerScenicMap.clear();
                requestAreaSummary();
            } else {
                if (getActivity() instanceof HomeActivity) {
                    selectMarkerById(((HomeActivity) getActivity()).areaId);
                }

            }
        }
    }

    /**
     * An id of 0 means no area is chosen and leaves the current window alone. Otherwise the map is
     * scanned for the first marker whose spot has this id: a match opens its window and becomes
     * selectedMarker, and no match closes the current window.
     */
    private void selectMarkerById(Long id) {
        if (id != 0L && markerScenicMap != null && !markerScenicMap.isEmpty()) {
            Iterator entries = markerScenicMap.entrySet().iterator();
            Marker selectedMarker = null;
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                ScenicSpot spot = (ScenicSpot) entry.getValue();
                if (id.equals(spot.getId())) {
                    selectedMarker = (Marker) entry.getKey();
                    break;
                }
            }
            if (selectedMarker != null) {
                this.selectedMarker = selectedMarker;
                this.selectedMarker.showInfoWindow();
            } else {
                if (this.selectedMarker != null) {
                    this.selectedMarker.hideInfoWindow();
                }
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (selectedMarker != null) {
            setMarkerClickBoolean(false, selectedMarker);
            selectedMarker.hideInfoWindow();
        }
    }

    /**
     * Shows the notice only while showLocationNotice is set and the fragment is attached. A single
     * dialog is reused, set up again before each show, and never shown twice at once.
     */
    final void showLocationNoticeDialog() {
        if (showLocationNotice && isAdded()) {
            if (noticeDialog == null) {
                noticeDialog = new ConfirmDialog(getActivity());
            }
            if (!noticeDialog.isShowing()) {
                noticeDialog.setTitle("\u6e29\u99a8\u63d0\u793a");
                noticeDialog.setContent(getString(R.string.location_notice));
                // Outside taps do not close it, so one of the two buttons has to be chosen.
                noticeDialog.setCanceledOnTouchOutside(false);
                noticeDialog.setLeftButton("\u53d6\u6d88", new NoticeCancelClickListener(this));
                noticeDialog.setRightButton("\u7acb\u5373\u5f00\u542f", new NoticeConfirmClickListener(this));
                noticeDialog.show();
            }
        }
    }

    /**
     * The map page's handler. Nothing sends it messages, so it does nothing.
     */
    static class MapHandler extends Handler {

        MapHandler(MapFragment fragment) {
        }
    }

    /**
     * Location progress: 0 locating started (the location icon is not clickable yet), 1 located,
     * 3 location failed (asks to turn location on when needed).
     */
    static class LocationProgressHandler extends Handler {

        private final MapFragment fragment;

        LocationProgressHandler(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void handleMessage(Message msg) {
            // For example, a tap on the icon with no fix sets shouldRelocate, and startLocation
            // sends 0. The first failure then sends 3, which clears shouldRelocate and shows the
            // notice, while later failures only restore focus.
            switch (msg.what) {
                case 0:
                    fragment.setLocationImageClick(false);
                    break;
                case 1:
                    fragment.setLocationImageClick(true);
                    // A fix clears shouldRelocate, so later failures stay silent until a
                    // relocation is asked for again.
                    fragment.shouldRelocate = false;
                    break;
                case 3:
                    fragment.setLocationImageClick(true);
                    if (fragment.shouldRelocate) {
                        fragment.shouldRelocate = false;
                        fragment.showLocationNoticeDialog();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The city's scenic areas: marks them on the map.
     */
    static class AreaSummaryListener implements RequestListener<String> {

        private final MapFragment fragment;

        AreaSummaryListener(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(String data) {
            // The reply is ignored unless the fragment is still attached and the root code is 200.
            // Only then is the data field parsed as a ScenicSpot array.
            RootBean bean = JSON.parseObject(data, RootBean.class);
            if (!fragment.isAdded() || bean == null || bean.getCode() == null || bean.getCode() != 200) {
                return;
            }
            List<ScenicSpot> spots = JSON.parseArray(bean.getData(), ScenicSpot.class);
            // The shared list is emptied even when parsing yields null, so a null data array draws
            // no markers.
            fragment.scenicSpots.clear();
            if (spots != null) {
                fragment.scenicSpots.addAll(spots);
            }
            fragment.addScenicMarkers();
        }

        @Override
        public void onError(String msg) {
            // The toast needs the activity, so nothing is shown once the fragment is detached.
            if (fragment.isAdded()) {
                ToastUtil.customToast(fragment.getActivity(), msg);
            }
        }
    }

    /**
     * The keyboard's search key: looks up the typed destination in the current city and moves the
     * map there.
     */
    static class SearchEditorActionListener implements TextView.OnEditorActionListener {

        private final MapFragment fragment;

        SearchEditorActionListener(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reads the search box itself rather than v, and runs for every editor action, not
            // only the search key.
            String keyword = fragment.searchEditText.getText().toString().trim();
            if (keyword.length() > 0) {
                GeocodeSearch search = new GeocodeSearch(fragment.getActivity());
                search.setOnGeocodeSearchListener(fragment);
                // The query is limited to cityName, and the fragment's onGeocodeSearched receives
                // the result.
                search.getFromLocationNameAsyn(new GeocodeQuery(keyword, fragment.cityName));
            }
            // Returning true marks the action as handled, so the editor's default action does not
            // run.
            return true;
        }
    }

    /**
     * Shows the clear button while there is text.
     */
    static class SearchTextWatcher implements TextWatcher {

        private final MapFragment fragment;

        SearchTextWatcher(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reacts to every edit, including the clearing done by the cancel button, which
            // therefore hides itself.
            fragment.searchCancelView.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A tap on the info window's scenic name opens the scenic detail.
     */
    static class ScenicTitleClickListener implements View.OnClickListener {

        private final MapFragment fragment;
        private final ScenicSpot scenicSpot;

        ScenicTitleClickListener(MapFragment fragment, ScenicSpot scenicSpot, View infoWindow) {
            this.fragment = fragment;
            this.scenicSpot = scenicSpot;
        }

        @Override
        public void onClick(View v) {
            // Uses the spot captured when the window was built; the window view itself is not
            // kept.
            fragment.getOpenScenicDetail(scenicSpot.getId(), scenicSpot.getSname());
        }
    }

    /**
     * A tap on the info window's picture opens the scenic detail.
     */
    static class ScenicImageClickListener extends ScenicTitleClickListener {

        /**
         * Does the same as a title tap; only the constructor's argument order differs.
         */
        ScenicImageClickListener(MapFragment fragment, View infoWindow, ScenicSpot scenicSpot) {
            super(fragment, scenicSpot, infoWindow);
        }
    }

    /**
     * Navigation in the window of a scenic area without a guide: hides the window, then offers the
     * map apps.
     */
    static class NoPicNextClickListener implements View.OnClickListener {

        private final MapFragment fragment;
        private final View infoWindow;
        private final Marker marker;

        NoPicNextClickListener(MapFragment fragment, View infoWindow, Marker marker) {
            this.fragment = fragment;
            this.infoWindow = infoWindow;
            this.marker = marker;
        }

        @Override
        public void onClick(View v) {
            // The window is hidden first. showMapAppChooser shows it again only when no map app is
            // installed.
            infoWindow.setVisibility(View.INVISIBLE);
            fragment.showMapAppChooser(marker, infoWindow);
        }
    }

    /**
     * Navigation in the window of a scenic area with a guide: hides the window, then offers the
     * map apps.
     */
    static class ScenicNextClickListener extends NoPicNextClickListener {

        ScenicNextClickListener(MapFragment fragment, View infoWindow, Marker marker) {
            super(fragment, infoWindow, marker);
        }
    }

    /**
     * Plays or pauses the scenic area's audio guide. The playing button is kept in
     * MyApplication.playingView, its tag being the scenic area's id.
     */
    static class PlayAudioClickListener implements View.OnClickListener {

        private final MapFragment fragment;
        private final ScenicSpot scenicSpot;
        private final CheckedTextView playView;

        PlayAudioClickListener(MapFragment fragment, ScenicSpot scenicSpot, CheckedTextView playView) {
            this.fragment = fragment;
            this.scenicSpot = scenicSpot;
            this.playView = playView;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(fragment.getActivity(), PlayMusicService.class);
            // A null playingView counts as nothing playing.
            Long playingId = MyApplication.playingView == null ? null : (Long) MyApplication.playingView.getTag();
            // For example, with spot 7 playing, a tap on spot 7's button sends pause and clears
            // playingView. A tap on spot 9's button instead sends play for 9, and 9's button
            // becomes playingView.
            if (scenicSpot.getId() != null && scenicSpot.getId().equals(playingId)) {
                intent.putExtra("action", "pause");
                MyApplication.playingView = null;
                playView.setCompoundDrawablesWithIntrinsicBounds(null,
                        fragment.getResources().getDrawable(R.drawable.broadcast_icon_nor), null, null);
            } else {
                intent.putExtra("action", "play");
                // The service receives the full audio address, the display name and the spot id.
                intent.putExtra("mp3Url", "http://cdn.example/" + scenicSpot.getAudioUrl());
                intent.putExtra("playName", scenicSpot.getSname());
                intent.putExtra("id", scenicSpot.getId());
                // renderHaveScenicPic and this listener compare spot ids against this tag.
                playView.setTag(scenicSpot.getId());
                MyApplication.playingView = playView;
                playView.setCompoundDrawablesWithIntrinsicBounds(null,
                        fragment.getResources().getDrawable(R.drawable.broadcast_icon_stop_nor), null, null);
            }
            // The service is started for both play and pause, and the action extra tells it which
            // one.
            fragment.getActivity().startService(intent);
        }
    }

    /**
     * Amap chosen for navigation.
     */
    static class AmapNaviClickListener implements View.OnClickListener {

        private final MapFragment fragment;
        private final ImageView selectedFlag;
        private final ImageView otherFlag;
        private final Marker marker;
        private final AlertDialog dialog;

        AmapNaviClickListener(MapFragment fragment, ImageView selectedFlag, ImageView otherFlag, Marker marker,
                              AlertDialog dialog) {
            this.fragment = fragment;
            this.selectedFlag = selectedFlag;
            this.otherFlag = otherFlag;
            this.marker = marker;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The chosen app's flag is shown and the other is hidden before the dialog closes.
            selectedFlag.setVisibility(View.VISIBLE);
            otherFlag.setVisibility(View.INVISIBLE);
            dialog.dismiss();
            startNavi(fragment, marker);
        }

        /**
         * BaiduNaviClickListener overrides this hook; here it opens AMap navigation to the marker.
         */
        void startNavi(MapFragment fragment, Marker marker) {
            fragment.startAMapNavi(marker);
        }
    }

    /**
     * Baidu Map chosen for navigation.
     */
    static class BaiduNaviClickListener extends AmapNaviClickListener {

        BaiduNaviClickListener(MapFragment fragment, ImageView selectedFlag, ImageView otherFlag, Marker marker,
                               AlertDialog dialog) {
            super(fragment, selectedFlag, otherFlag, marker, dialog);
        }

        @Override
        void startNavi(MapFragment fragment, Marker marker) {
            fragment.skipToActivity(marker);
        }
    }

    /**
     * The location notice's cancel: no more notices this time.
     */
    static class NoticeCancelClickListener implements OnDialogClickListener {

        private final MapFragment fragment;

        NoticeCancelClickListener(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Only stops the notice; locating itself is left running.
            fragment.showLocationNotice = false;
        }
    }

    /**
     * The location notice's confirm: opens the system's location settings.
     */
    static class NoticeConfirmClickListener implements OnDialogClickListener {

        private final MapFragment fragment;

        NoticeConfirmClickListener(MapFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Only opens the system settings. Locating is not restarted here, so a new attempt
            // comes from the location icon.
            fragment.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }

}
