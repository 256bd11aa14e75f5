/*
 * Lets the user pick a location and returns its name, latitude, longitude and POI id to the
 * caller. On start it shows stored recent addresses and runs an AMap POI search around the
 * coordinates saved in PrefsUtil. Each of these fills a group in the shared groupTitles and
 * childPois lists that PoiGroupAdapter shows. Typing requests AMap input tips for a second list.
 * Picking a tip or a POI sets RESULT_RETURN_LOCATION, saves the place as an AddressRecord and
 * finishes, while the header row returns RESULT_DISMISS_LOCATION instead.
 */
package com.melritix.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.PoiGroupAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.model.AddressRecord;
import com.melritix.util.Constants;
import com.melritix.util.DownloadDao;
import com.melritix.util.PrefsUtil;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 *	我在哪搜索
 *
 */
public class SearchMyLocation extends BaseActivity implements PoiSearch.OnPoiSearchListener {

    private LinearLayout leftContainer;
    private ImageView leftIcon;
    private TextView  leftText;
    private TextView  titleText;
    private ExpandableListView resultList;
    /**
     * Index g here names the POI list at index g of childPois; both lists only grow, one entry per
     * added group.
     */
    private List<String> groupTitles;
    List<List<PoiItem>> childPois;
    PoiGroupAdapter poiAdapter;
    LocationTipAdapter tipAdapter;

    /**
     * The same list instance that tipAdapter holds; requestInputTips clears and refills it in
     * place so the adapter sees the change.
     */
    List<Tip> tips;
    ListView tipList;

    EditText searchEdit;
    ImageView cancelButton;
    InputMethodManager inputMethodManager;
    Intent launchIntent;

    /**
     * The left top text closes without setting a result; the clear icon only empties the text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_top_left_tv: {
                finish();
                break;
            }
        case R.id.search_mylocation_cancel:
            searchEdit.setText("");
            break;
        }
    }

    /**
     * Binds the top bar to show a cancel label instead of the left icon, with the iamhere title,
     * and binds the edit box, clear icon and both lists.
     */
    @Override
    protected void initView() {
        leftContainer = (LinearLayout)findView(R.id.home_top_left_contain);
        leftContainer.setVisibility(View.VISIBLE);
        leftIcon 		= (ImageView)findView(R.id.home_top_left_icon);
        leftIcon.setVisibility(View.GONE);
        leftText 		= (TextView)findView(R.id.home_top_left_tv);
        titleText		= (TextView)findView(R.id.home_top_title);
        titleText.setVisibility(View.VISIBLE);
        leftText.setVisibility(View.VISIBLE);
        leftText.setText(R.string.cancel);
        leftText.setTextColor(getResources().getColor(R.color.theme_text_color));
        titleText.setText(R.string.iamhere);

        searchEdit = (EditText)findView(R.id.search_mylocation_et);
        cancelButton = (ImageView)findView(R.id.search_mylocation_cancel);
        resultList = (ExpandableListView)findView(R.id.search_mylocation_expandablelistView);
        tipList    = (ListView)findView(R.id.search_mylocation_listView);
    }

    /**
     * Reads the saved coordinates, defaulting each to "0", and starts the asynchronous nearby
     * search. Its result is handled in onPoiSearched, which uses groupTitles, childPois and
     * poiAdapter created further down. The tip list and the grouped list get their adapters before
     * any data is added.
     */
    @Override
    protected void initData() {
        inputMethodManager=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        launchIntent = getIntent();
        String latitude = PrefsUtil.getString("latitude", "0");
        String longitude = PrefsUtil.getString("longitude", "0");
        if(latitude != null && longitude != null) {
            searchNearby(latitude, longitude);
        }
        tips = new ArrayList<Tip>();
        tipAdapter = new LocationTipAdapter(tips, this);
        tipList.setAdapter(tipAdapter);
        groupTitles = new ArrayList<String>();
        childPois = new ArrayList<List<PoiItem>>();
        poiAdapter = new PoiGroupAdapter(groupTitles, childPois, this);
        resultList.setAdapter(poiAdapter);
        // A header row built from the child item layout lets the user hide the location. Tapping
        // it sets RESULT_DISMISS_LOCATION with no data and finishes.
        View header = View.inflate(this, R.layout.mylocation_child_item, null);
        TextView text = (TextView)header.findViewById(R.id.mylocation_child_tv);
        text.setText("不显示定位");
        text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(Constants.RESULT_DISMISS_LOCATION);
                SearchMyLocation.this.finish();
            }

        });
        resultList.addHeaderView(header);
        loadRecentAddresses();
    }

    /**
     * Turns each stored AddressRecord into a PoiItem by parsing its latitude and longitude strings
     * with Double.parseDouble. When any exist, they are added as one group titled 最近使用 and every
     * group is expanded. Text that is not a number makes parseDouble throw NumberFormatException
     * here.
     */
    private void loadRecentAddresses() {
        List<AddressRecord> list = DownloadDao.queryAllAddressSearch();

        if (list != null && list.size() > 0) {

            List<PoiItem> item = new ArrayList<>();
            for (AddressRecord address : list)
            {
                LatLonPoint point = new LatLonPoint(Double.parseDouble(address.getLatitude()), Double.parseDouble(address.getLongitude()));
                item.add(new PoiItem(address.getId(), point, address.getName(), ""));
            }
            groupTitles.add("最近使用");
            childPois.add(item);
            poiAdapter.notifyDataSetChanged();
            for (int i = 0; i < poiAdapter.getGroupCount(); i++) {
                resultList.expandGroup(i);
            }
        }
    }

    @Override
    protected void initListeners() {
        leftText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // The search key only hides the keyboard; tips are already requested as the user
                // types.
                if(i == EditorInfo.IME_ACTION_SEARCH){ //判断是否是搜索键

                    //隐藏软键盘
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    }
                    return  true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Blank text hides the clear icon and requests nothing. Any other change shows the
            // icon and requests tips for the trimmed text, one request per change.
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                String s = cs.toString().trim();
                if (s.isEmpty()) {
                    cancelButton.setVisibility(View.GONE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    requestInputTips(s);
                }
            }
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }
            public void afterTextChanged(Editable arg0) {
            }
        });

        tipList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                if (tips != null && tips.size() > index - 1) {
                    Tip tip = tips.get(index);
                    // Only tips with both a POI id and a point are used; other tips are ignored.
                    if (tip.getPoiID() != null && tip.getPoint() != null) {
                        LatLonPoint pt = tip.getPoint();
                        Intent result = new Intent();
                        // Builds the same extras as a POI pick, turning coordinates into strings
                        // by concatenation, so 39.9 becomes "39.9". It then saves an AddressRecord
                        // stamped with the current time before finishing.
                        result.putExtra(Constants.RESULT, tip.getName());
                        result.putExtra(Constants.RESULT_INTENT_LATITUDE, pt.getLatitude() + "");
                        result.putExtra(Constants.RESULT_INTENT_LONGITUDE, pt.getLongitude()+"");
                        result.putExtra(Constants.PARENT_ID, tip.getPoiID());
                        setResult(Constants.RESULT_RETURN_LOCATION,result);

                        AddressRecord address = new AddressRecord(tip.getPoiID(), tip.getName(),
                                pt.getLatitude()+"", pt.getLongitude()+"", System.currentTimeMillis());
                        address.insert();
                        finish();
                    }
                }
            }

        });

        // The checks on both indexes keep a stale position from throwing, and a POI without a
        // point is ignored. The method returns false in every case, so the list still does its
        // default click handling.
        resultList.setOnChildClickListener(new OnChildClickListener(){
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                if (childPois != null && childPois.size() > groupPosition && childPois.get(groupPosition) != null &&
                        childPois.get(groupPosition).size() > childPosition) {
                    PoiItem poi = childPois.get(groupPosition).get(childPosition);
                    String name = poi.getTitle();
                    String poiId = poi.getPoiId();
                    LatLonPoint pt = poi.getLatLonPoint();
                    if (pt != null) {
                        Intent result = new Intent();
                        result.putExtra(Constants.RESULT, name);
                        result.putExtra(Constants.RESULT_INTENT_LATITUDE, pt.getLatitude()+"");
                        result.putExtra(Constants.RESULT_INTENT_LONGITUDE,pt.getLongitude()+"");
                        result.putExtra(Constants.PARENT_ID, poiId);
                        setResult(Constants.RESULT_RETURN_LOCATION,result);

                        AddressRecord address = new AddressRecord(poiId, name,
                                pt.getLatitude()+"", pt.getLongitude()+"", System.currentTimeMillis());
                        address.insert();
                        finish();
                    }
                }

                return false;
            }
        });
    }

    @Override
    protected int showLayoutView() {
        return R.layout.activity_search_mylocation;
    }

    /**
     * The keyboard is hidden while the edit box's window token is still valid, before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        //隐藏软键盘
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }
        super.onDestroy();
    }

    /**
     * 开始进行poi搜索
     */
    private void searchNearby(String latitude, String longitude) {
        // Parses the saved coordinates and queries up to 20 POIs of the listed categories within a
        // 2000 meter circle around them, with the city argument fixed to 北京. This activity
        // receives the results as listener in onPoiSearched. With the default "0" values the
        // circle is centred at latitude 0, longitude 0.
        Double lat = Double.parseDouble(latitude);
        Double lng = Double.parseDouble(longitude);
        PoiSearch.Query query = new PoiSearch.Query("", "商务住宅|风景名胜|地名地址信息", "北京");
        query.setPageSize(20);
        PoiSearch poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(lat, lng), 2000));

        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();

    }

    /**
     * Creates a new Inputtips for each call. On success it replaces the contents of tips and
     * refreshes the list, while any other error code leaves the previous tips shown. A thrown
     * AMapException is only printed.
     */
    private void requestInputTips(String keyword){
        Inputtips tips = new Inputtips(this, new Inputtips.InputtipsListener() {
            @Override
            public void onGetInputtips(List<Tip> data, int error) {
                if (error == AMapException.CODE_AMAP_SUCCESS) {
                    SearchMyLocation.this.tips.clear();
                    SearchMyLocation.this.tips.addAll(data);
                    tipAdapter.notifyDataSetChanged();
                }

            }
        });
        try {
            tips.requestInputtips(keyword,"");
        } catch (AMapException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // On success with at least one POI, a 附近地点 group is appended after any groups already
        // present, and all groups are expanded again.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            List<PoiItem> poiItem = poiResult.getPois();
            if(poiItem != null && poiItem.size() > 0){
                groupTitles.add("附近地点");
                childPois.add(poiItem);
                poiAdapter.notifyDataSetChanged();
                for (int i = 0; i < poiAdapter.getGroupCount(); i++) {
                    resultList.expandGroup(i);
                }
            }
        }
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    /**
     * Shows each Tip's name with the child item layout, reusing rows through a ViewHolder kept in
     * the view tag. It holds the activity's tips list itself, so changes there appear after
     * notifyDataSetChanged. A tip with a null name keeps whatever text the reused row already had.
     */
    class LocationTipAdapter extends BaseAdapter {
        private List<Tip> tips;
        private LayoutInflater inflater;

        public LocationTipAdapter(List<Tip> tips, Context context) {
            this.tips = tips;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return this.tips.size();
        }

        @Override
        public Object getItem(int i) {
            return this.tips.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.mylocation_child_item, null);
                viewHolder = new ViewHolder();
                viewHolder.nameText = (TextView)view .findViewById(R.id.mylocation_child_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)view.getTag();
            }

            Tip tip = tips.get(i);
            String name = tip.getName();
            if (name != null) {
                viewHolder.nameText.setText(name);
            }

            return view;
        }

        class ViewHolder
        {
            TextView nameText;
        }
    }
}
