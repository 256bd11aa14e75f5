/*
 * Searches the server for one kind of travel content, chosen by the "type" intent extra, and shows
 * the results in a pull-up-to-load list. The kinds are city guides, area guides, time-travel photo
 * items, scenic spots in list or map rows, and spot summaries for any other non-empty type.
 * initData binds the matching list and adapter and requests page zero. The search key and the
 * refresh button restart at page zero through loadNetData(true), and pulling up fetches the next
 * page through loadNetData(false). Every loader shares pageIndex, currentRequest and the no-result
 * and empty views, and asks for pageSize rows at offset pageIndex * pageSize.
 */
package com.melritix.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.area.guide.AreaGuideSummary;
import com.sdk.api.client.core.bean.area.guide.AreaGuideSummaryRootBean;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpotSummaryRootBean;
import com.sdk.api.client.core.bean.area.spot.SpotSummary;
import com.sdk.api.client.core.bean.area.spot.SpotSummaryRootBean;
import com.sdk.api.client.core.bean.city.guide.CityGuideSummary;
import com.sdk.api.client.core.bean.city.guide.CityGuideSummaryRootBean;
import com.sdk.api.client.core.bean.travel.photo.HomePhotoItem;
import com.sdk.api.client.core.bean.travel.photo.HomePhotoItemRootBean;
import com.melritix.R;
import com.melritix.adapter.AreaStrategyAdapter;
import com.melritix.adapter.ScenicListAdapter;
import com.melritix.adapter.ScenicMapAdapter;
import com.melritix.adapter.SpotSummaryAdapter;
import com.melritix.adapter.StrategyAdapter;
import com.melritix.adapter.TimeTravelAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.util.CommonUtil;
import com.melritix.util.LoadingDialog;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.NormalEmptyView.OnClickRefreshListener;
import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the pull-to-refresh listener itself; since the list only allows pulling up, onRefresh
 * acts as "load more".
 */
public class SearchScenicSpotActivity extends BaseActivity  implements PullToRefreshBase.OnRefreshListener<ListView>{
	
	/**
	 * Values of the "type" extra for the scenic list and its map-row variant; both share
	 * scenicList, scenicAdapter and loadScenicSummary.
	 */
	public static final String SCENIC_TYPE = "scenic";
	public static final String SCENIC_MAP_TYPE= "scenic_map" ;
	
	PullToRefreshListView listView;
	/**
	 * Last request started by any loader; the empty view's refresh cancels it before starting over
	 * at page zero.
	 */
	com.lidroid.xutils.http.HttpHandler<String> currentRequest;
	/**
	 * Stays null unless the caller passed a non-zero "id" extra; the map button opens the area map
	 * only when it is set.
	 */
	private Long areaId = null;
	/**
	 * Keyword sent with every page request; replaced by the trimmed box text when the search key
	 * is pressed.
	 */
	String keyword = null;	
	List<ScenicSpot> scenicList;
	List<SpotSummary> defaultList;
	List<CityGuideSummary> strategyList;
	List<AreaGuideSummary> areaStrategyList;
	List<HomePhotoItem> timeTravelList;
	ScenicListAdapter scenicAdapter;
	SpotSummaryAdapter defaultAdapter;
	StrategyAdapter strategyAdapter;
	AreaStrategyAdapter areaStrategyAdapter;
	TimeTravelAdapter timeTravelAdapter;
	NormalEmptyView emptyView;
	View noResultView;
	/**
	 * The "type" extra; initData and loadNetData both branch on it with the same string-to-loader
	 * mapping, so the two must change together.
	 */
	private String type;

	/**
	 * Zero-based number of the next page. It is advanced only after a page returns rows and reset
	 * to 0 for a new search or refresh, so the response to page zero replaces the list instead of
	 * extending it.
	 */
	int pageIndex = 0;
	/**
	 * Rows per request; with pageIndex 3 a request asks for 10 rows starting at offset 30.
	 */
	private Long pageSize = 10l;
	/**
	 * Result count from the first page of the current search, kept only when the response carries
	 * one.
	 */
	Long totalCount = 0l;
	private CheckedTextView noResultPic;
	private TextView noResultTitle;
	
	private ImageView backButton;
	private ImageView mapButton;
	InputMethodManager inputMethodManager;	
	ImageView clearButton;
	EditText searchEditText;	
	private LinearLayout searchContainer;	

	/**
	 * Starts this screen. The extra keys must match those read in initData; an areaId of 0 means
	 * no area, because initData leaves areaId null for 0.
	 */
	public static final void skipToSearchScenicSpotActivity(Context context,String type,long areaId,String keyword){
		Intent intent=new Intent(context, SearchScenicSpotActivity.class);
		intent.putExtra("type",type);
		intent.putExtra("id", areaId);
		intent.putExtra("keyword", keyword);
		context.startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_back:
			finish();
			break;
		// Tapping the map icon does nothing when no area id came in.
		case R.id.home_top_shake://地图模式
			if(this.areaId != null){
		    	Intent intent = new Intent(SearchScenicSpotActivity.this, AreaMapActivity.class);
		    	intent.putExtra("areaName", "");
		    	intent.putExtra("areaID", this.areaId);
				startActivity(intent);
			}
			break;
		case R.id.top_et_cancel:
			// Emptying the box also hides the clear button through the text watcher set in
			// initListeners.
			this.searchEditText.setText("");
			break;

		}
	}

	@Override
	protected void initView() {
		this.searchContainer = (LinearLayout) this.findView(R.id.top_search_contain);
		this.searchContainer.setVisibility(View.VISIBLE);
		this.searchEditText = (EditText) this.findView(R.id.top_search_et);
		this.backButton = (ImageView) this.findView(R.id.home_top_back);
		this.backButton.setVisibility(View.VISIBLE);

		// The map icon gets its image here, but only initData's default branch makes it visible.
		mapButton = (ImageView) findView(R.id.home_top_shake);
		mapButton.setImageResource(R.drawable.selector_map);
		
		clearButton = (ImageView) findView(R.id.top_et_cancel);
		listView = (PullToRefreshListView) findView(R.id.search_scenicspot_listview);
		// Only pulling up is enabled, so onRefresh always loads the next page rather than
		// reloading the first.
		listView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		emptyView = (NormalEmptyView) findView(R.id.search_scenicspot_nonet);
		noResultView = findView(R.id.search_scenicspot_noresult);
		noResultPic = (CheckedTextView) findView(R.id.noresult_pic);
		noResultTitle = (TextView) findView(R.id.noresult_tv_title);
		noResultPic.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.img_nosearch), null, null);
		noResultPic.setText("");
		noResultTitle.setText("小驴发动了所有驴亲戚\n没找到任何蛛丝马迹～");
	}

	@Override
	protected void initData() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		scenicList = new ArrayList<ScenicSpot>();
		defaultList = new ArrayList<SpotSummary>();
		strategyList = new ArrayList<CityGuideSummary>(); // 城市攻略
		areaStrategyList = new ArrayList<AreaGuideSummary>(); // 区域攻略
		timeTravelList = new ArrayList<HomePhotoItem>(); // 时光游记
		Long id = getIntent().getLongExtra("id", 0L);
		type = getIntent().getStringExtra("type");
		keyword = getIntent().getStringExtra("keyword");
		// Prefill the box and place the caret after the last character so the user can keep
		// typing.
		if(keyword != null && !keyword.isEmpty()){
			searchEditText.setText(keyword);
			Editable etext = searchEditText.getText();
			Selection.setSelection(etext, etext.length());
		}
		
		// 0 表示未传入区域，保持 null
		if(id != null && id.longValue() != 0L){
			areaId = id;
		}
		// The (false, true) proxy selects the end loading layout, which is the one pull-up shows.
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
 
		// When type is null or empty, no adapter is bound and nothing is requested, here or later
		// in loadNetData.
		if(type != null && !type.isEmpty()){
			if (type.equals("strategy")) {
				strategyAdapter = new StrategyAdapter(strategyList, this); // 城市攻略
				listView.setAdapter(strategyAdapter);
				loadCityGuideSummary(areaId, keyword);
		} else if (type.equals("areaStrategy")) {
			areaStrategyAdapter = new AreaStrategyAdapter(areaStrategyList, this); // 区域攻略
			listView.setAdapter(areaStrategyAdapter);
			loadAreaGuideSummary(null, areaId, keyword);
		} else if (type.equals("tourtime")) {
			timeTravelAdapter = new TimeTravelAdapter(timeTravelList, this); // 时光游记
			listView.setAdapter(timeTravelAdapter);
			loadTimeTravelSummary(null, null, null, keyword);
		} else if (type.equals(SCENIC_TYPE)) {
			scenicAdapter = new ScenicListAdapter(scenicList,this);
			listView.setAdapter(scenicAdapter);
			loadScenicSummary(areaId, null, null, keyword);
		} else if (type.equals(SCENIC_MAP_TYPE)) {
			// ScenicMapAdapter is stored in the ScenicListAdapter field, so the map variant reuses
			// the scenic list, loader and paging unchanged.
			scenicAdapter = new ScenicMapAdapter(scenicList,this);
			listView.setAdapter(scenicAdapter);
			loadScenicSummary(areaId, null, null, keyword);
		}else{
			// The map button is shown only in this branch, and only when the caller did not set
			// the boolean "flag" extra.
			if (!getIntent().getBooleanExtra("flag", false))
				mapButton.setVisibility(View.VISIBLE);
			defaultAdapter = new SpotSummaryAdapter(defaultList,this);
			listView.setAdapter(defaultAdapter);
			// The area id goes into the provinceId slot of the spot query; the city slot is left
			// null.
			loadSpotSummary(areaId, null, keyword);
		 }
	   }
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		searchEditText.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// Only the keyboard's search action starts a search. Example: "  a b " becomes
				// keyword "a b" with its inner space kept, while "   " trims to empty and is
				// rejected.
				if (actionId == EditorInfo.IME_ACTION_SEARCH){
					keyword = searchEditText.getText().toString().trim();
					String noEmpty = keyword.replace(" ", "");
					if(TextUtils.isEmpty(noEmpty)){
						// Writing back the space-free, empty text clears stray blanks from the box
						// before the toast asks for a valid keyword.
						searchEditText.setText(noEmpty);
						CommonUtil.ShowToast(SearchScenicSpotActivity.this, "请您输入有效的关键字");
						return false;
					} 
					// Back to page zero so the new results replace the old ones.
					pageIndex = 0;					
					loadNetData(true);//搜索的时候也会刷新
				}
				return false;
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// The clear button follows the raw text length, so a box holding only spaces still
				// shows it.
				if (s.length() > 0) {//有输入时才显示清除按钮
						clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
		});
		emptyView.setOnClickRefreshListener(new OnClickRefreshListener() {
			@Override
			public void onClickRefresh() {
				if (currentRequest != null)
					currentRequest.cancel();
				// Paging restarts at zero and the list is emptied, so the retry behaves like a
				// fresh search with the current keyword.
				pageIndex = 0;
				loadNetData(true);
			}
		});
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_search_scenicspot;
	}

	@Override
	protected void onDestroy() {
		// Hides the soft keyboard tied to the search box's window before the activity goes away.
		if (this.inputMethodManager != null) {
			this.inputMethodManager.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
		}
		super.onDestroy();
	}

	/**
	 * Re-requests the current type with the current keyword and pageIndex. With clear true, the
	 * list is emptied and the adapter notified before the request, so old rows vanish while the
	 * dialog shows. With clear false, rows stay and the next page is appended. Callers reset
	 * pageIndex themselves before a clear.
	 */
	final void loadNetData(boolean clear){
		com.lidroid.xutils.util.LogUtils.e("loadNetData");
		 if(type != null && !type.isEmpty()){
			if(type.equals("strategy")){
				if(clear){
					strategyList.clear();
					strategyAdapter.notifyDataSetChanged();
				}
				loadCityGuideSummary(areaId,keyword);
			}else if(type.equals("areaStrategy")){
				if(clear){
					areaStrategyList.clear();
					areaStrategyAdapter.notifyDataSetChanged();
				}
				loadAreaGuideSummary(null, areaId, keyword);
			}else if(type.equals("tourtime")){
				if(clear){
					timeTravelList.clear();
					timeTravelAdapter.notifyDataSetChanged();
				}
				loadTimeTravelSummary(null, null, null, keyword);
			}else if(type.equals(SCENIC_TYPE) || type.equals(SCENIC_MAP_TYPE)){
				if(clear){
					scenicList.clear();
					scenicAdapter.notifyDataSetChanged();
				}
				loadScenicSummary(areaId,null, null, keyword);
			}else{
				if(clear){
					defaultList.clear();
					defaultAdapter.notifyDataSetChanged();
				}
				loadSpotSummary(areaId,null, keyword);
			}	
		}
	}
	
	/**
	 * Loads one page of scenic spots, and every loader in this class follows the same steps. It
	 * hides the no-result view, shows a loading dialog and requests pageSize rows at offset
	 * pageIndex * pageSize. On success it parses with fastjson, replaces the list on page zero or
	 * appends otherwise, and picks which of the no-result or empty views to show.
	 */
	private void loadScenicSummary(Long provinceId, Double latitude, Double longitude, String keyword) {
		this.noResultView.setVisibility(View.GONE);
		// Cancelling the loading dialog closes the whole screen, not just the request.
		LoadingDialog.show(this, true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}

		});
		// provinceId carries the activity's areaId, and the unnamed nulls are filters this search
		// does not use; pageIndex 2 gives offset 20 with 10 rows.
		this.currentRequest = AreaApi.queryAreaSummary(provinceId, 
				null, 
				latitude, 
				longitude, 
				null, 
				null, 
				keyword, 
				this.pageIndex * this.pageSize, 
				this.pageSize, 
				new RequestListener<String>() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				if ((data != null) && (!data.isEmpty())) {
					ScenicSpotSummaryRootBean bean = JSON.parseObject(data, ScenicSpotSummaryRootBean.class);
					if (bean.getCode().intValue() == 200) {
						List<ScenicSpot> list = JSON.parseArray(bean.getData(), ScenicSpot.class);
						// Page zero replaces the list: it is cleared first so rows from an earlier
						// search are not kept, and the total count is recorded.
						if (SearchScenicSpotActivity.this.pageIndex == 0){
							SearchScenicSpotActivity.this.scenicList.clear();
							ScenicSpotSummaryRootBean result = JSON.parseObject(data, ScenicSpotSummaryRootBean.class);
							if((result != null) && (result.getCount() != null))
								SearchScenicSpotActivity.this.totalCount = result.getCount();
						}
						if(list != null && list.size() > 0){
							scenicAdapter.addData(list);
							scenicAdapter.notifyDataSetChanged();
							// pageIndex moves only when rows arrive, so pulling up after an empty
							// page asks for the same offset again.
							pageIndex++;
						}else{//说明是没有数据
							// An empty later page just means no more rows; only an empty first
							// page shows the no-result view.
							if(SearchScenicSpotActivity.this.pageIndex == 0){
								noResultView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// A non-200 code on a later page leaves the shown rows untouched.
						if(SearchScenicSpotActivity.this.pageIndex == 0){
							noResultView.setVisibility(View.VISIBLE);
						}
					}
					// Any non-empty body, even with a non-200 code, hides the network-error view;
					// only a null or empty body or onError shows it.
					emptyView.setEmptyType(NormalEmptyView.TYPE_HIDDEN);
				} else {
					emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
				}
			}
			@Override
			public void onError(String msg) {
				LoadingDialog.dismiss();
				emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
			}
		});
	}
	/**
	 * Same flow as loadScenicSummary against the spot summary query, with results going to
	 * defaultList through defaultAdapter; callers pass the area id as provinceId with cityId null.
	 */
	private void loadSpotSummary(Long provinceId, Long cityId, String keyword) {
		this.noResultView.setVisibility(View.GONE);
		LoadingDialog.show(this, true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		this.currentRequest = AreaApi.querySpotSummary(provinceId, cityId, null, null, keyword, this.pageIndex * this.pageSize, this.pageSize, new RequestListener<String>() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				if ((data != null) && (!data.isEmpty())) {
					SpotSummaryRootBean bean = JSON.parseObject(data, SpotSummaryRootBean.class);
					if (bean.getCode().intValue() == 200) {
						List<SpotSummary> list = JSON.parseArray(bean.getData(),SpotSummary.class);
						if (SearchScenicSpotActivity.this.pageIndex == 0){
							SearchScenicSpotActivity.this.defaultList.clear();
							SpotSummaryRootBean result = JSON.parseObject(data, SpotSummaryRootBean.class);
							if((result != null) && (result.getCount() != null))
								SearchScenicSpotActivity.this.totalCount = result.getCount();
						}
						if(list != null && list.size() > 0){
							defaultAdapter.addData(list);
							defaultAdapter.notifyDataSetChanged();
							pageIndex++;
						}else{
							if(SearchScenicSpotActivity.this.pageIndex == 0){
								noResultView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if(SearchScenicSpotActivity.this.pageIndex == 0){
							noResultView.setVisibility(View.VISIBLE);
						}
					}
					emptyView.setEmptyType(NormalEmptyView.TYPE_HIDDEN);
				} else {
					emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
				}
			}
			@Override
			public void onError(String msg) {
				LoadingDialog.dismiss();
				emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
			}
		});
	}

	/**
	 * 城市攻略
	 * 
	 * @param cityId
	 *            - 市Id
	 * @param keyword
	 *            - 关键字
	 */
	private void loadCityGuideSummary(Long cityId, String keyword) {
		// Same flow as loadScenicSummary, filling strategyList; callers pass the activity's areaId
		// as cityId.
		this.noResultView.setVisibility(View.GONE);
		LoadingDialog.show(this, true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		this.currentRequest = AreaApi.queryCityGuideSummary(cityId, keyword, this.pageIndex * this.pageSize, this.pageSize, new RequestListener<String>() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				if ((data != null) && (!data.isEmpty())) {
					CityGuideSummaryRootBean bean = JSON.parseObject(data, CityGuideSummaryRootBean.class);
					if (bean.getCode().intValue() == 200) {
						List<CityGuideSummary> list = JSON.parseArray(bean.getData(), CityGuideSummary.class);
						if (SearchScenicSpotActivity.this.pageIndex == 0) {
							SearchScenicSpotActivity.this.strategyList.clear();
							CityGuideSummaryRootBean result = JSON.parseObject(data,CityGuideSummaryRootBean.class);
							if ((result != null) && (result.getCount() != null))
								SearchScenicSpotActivity.this.totalCount = result.getCount();
						}
						if (list != null && list.size() > 0) {
							strategyAdapter.addData(list);
							strategyAdapter.notifyDataSetChanged();
							pageIndex++;
						} else {
							if (SearchScenicSpotActivity.this.pageIndex == 0) {
								noResultView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (SearchScenicSpotActivity.this.pageIndex == 0) {
							noResultView.setVisibility(View.VISIBLE);
						}
					}
					emptyView.setEmptyType(NormalEmptyView.TYPE_HIDDEN);
				} else {
					emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
				}
			}

			@Override
			public void onError(String msg) {
				LoadingDialog.dismiss();
				emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
			}
		});

	}

	/**
	 * 区域攻略
	 * 
	 * @param cityId
	 *            - 市Id
	 * @param areaId
	 *            - 区域Id
	 * @param keyword
	 *            - 关键字
	 */
	private void loadAreaGuideSummary(Long cityId, Long areaId, String keyword) {
		// Same flow as loadScenicSummary, filling areaStrategyList; callers pass cityId null and
		// the activity's areaId.
		this.noResultView.setVisibility(View.GONE);
		LoadingDialog.show(this, true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		this.currentRequest = AreaApi.queryAreaGuideSummary(cityId, areaId, keyword, this.pageIndex * this.pageSize, this.pageSize, new RequestListener<String>() {

			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				if ((data != null) && (!data.isEmpty())) {
					AreaGuideSummaryRootBean bean = JSON.parseObject(data, AreaGuideSummaryRootBean.class);
					if (bean.getCode().intValue() == 200) {
						List<AreaGuideSummary> list = JSON.parseArray(bean.getData(), AreaGuideSummary.class);
						if (SearchScenicSpotActivity.this.pageIndex == 0) {
							SearchScenicSpotActivity.this.areaStrategyList.clear();
							AreaGuideSummaryRootBean result = JSON.parseObject(data, AreaGuideSummaryRootBean.class);
							if ((result != null) && (result.getCount() != null))
								SearchScenicSpotActivity.this.totalCount = result.getCount();
						}
						if (list != null && list.size() > 0) {
							areaStrategyAdapter.addData(list);
							areaStrategyAdapter.notifyDataSetChanged();
							pageIndex++;
						} else {
							if (SearchScenicSpotActivity.this.pageIndex == 0) {
								noResultView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if (SearchScenicSpotActivity.this.pageIndex == 0) {
							noResultView.setVisibility(View.VISIBLE);
						}
					}
					emptyView.setEmptyType(NormalEmptyView.TYPE_HIDDEN);
				} else {
					emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
				}
			}

			@Override
			public void onError(String msg) {
				LoadingDialog.dismiss();
				emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
			}
		});

	}

	/**
	 * 时光游记
	 * 
	 * @param keyword
	 *            - 关键字
	 */
	private void loadTimeTravelSummary(Long playIncomeType, Long areaId, Long dayCount, String keyword) {
		// Same flow as loadScenicSummary, filling timeTravelList; callers pass only the keyword,
		// so these results are not narrowed by area.
		this.noResultView.setVisibility(View.GONE);
		LoadingDialog.show(this, true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		this.currentRequest = AreaApi.queryTimeTravelSummary(playIncomeType, areaId, dayCount, null, keyword, null, null, null, this.pageIndex * this.pageSize, this.pageSize, new RequestListener<String>() {
			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				if ((data != null) && (!data.isEmpty())) {
					HomePhotoItemRootBean bean = JSON.parseObject(data, HomePhotoItemRootBean.class);
					if (bean.getCode().intValue() == 200) {
						List<HomePhotoItem> list = JSON.parseArray(bean.getData(), HomePhotoItem.class);
						if (SearchScenicSpotActivity.this.pageIndex == 0) {
							SearchScenicSpotActivity.this.timeTravelList.clear();
							HomePhotoItemRootBean result = JSON.parseObject(data, HomePhotoItemRootBean.class);
							if ((result != null) && (result.getCount() != null))
								SearchScenicSpotActivity.this.totalCount = result.getCount();
						}
						if (list != null && list.size() > 0) {
							timeTravelAdapter.addData(list);
							timeTravelAdapter.notifyDataSetChanged();
							pageIndex++;
						} else {
							if(SearchScenicSpotActivity.this.pageIndex == 0){
								noResultView.setVisibility(View.VISIBLE);
							}
						}
					} else {
						if(SearchScenicSpotActivity.this.pageIndex == 0){
							noResultView.setVisibility(View.VISIBLE);
						}
					}
					emptyView.setEmptyType(NormalEmptyView.TYPE_HIDDEN);
				} else {
					emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
				}
			}

			@Override
			public void onError(String msg) {
				LoadingDialog.dismiss();
				emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
			}
		});
	}
	/**
	 * Pull-up loads the next page (pageIndex was advanced when the last page's rows arrived).
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// clear is false, so the shown rows stay and the next page, at the already advanced
		// pageIndex, is appended.
		loadNetData(false);
		// 加载中由对话框显示，上拉的提示随即收起，下次还能上拉
		listView.onRefreshComplete();
	}
}
