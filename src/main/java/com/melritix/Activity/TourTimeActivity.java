package com.melritix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.TourTimeAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.util.LoadingDialog;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.PullHeaderLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.bean.travel.photo.HomePhotoItem;

import java.util.ArrayList;
import java.util.List;

public class TourTimeActivity extends BaseActivity implements OnRefreshListener2<ListView>{
	private TextView titleView;
	private ImageView backButton;
	List<HomePhotoItem> timeTravelList;
	NormalEmptyView emptyView;
	PullToRefreshListView listView;
	TourTimeAdapter adapter;
	/**
	 * Holds the handle of the most recent request. Each new load overwrites it.
	 */
	com.lidroid.xutils.http.HttpHandler<String> request;
	int page=0;
	/**
	 * pageSize is a Long, so page * pageSize is computed as a long offset. For example, page 3
	 * gives an offset of 30.
	 */
	private Long pageSize=10l;
	Long travelId;
	/**筛选：区域id*/
	private Long filterRegionId;
	/**筛选：城市id*/
	private Long filterCityId;
	/**筛选：开始天数*/
	private Long filterDayStart;
	/**筛选：结束天数*/
	private Long filterDayEnd;

	@Override
	protected int showLayoutView() {
		return R.layout.activity_tourtime;
	}
	
	@Override
	protected void initView() {
		titleView=(TextView)findView(R.id.home_top_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.home_tourtime);
		
		backButton=(ImageView)findView(R.id.home_top_back);
		backButton.setVisibility(View.VISIBLE);
		listView=(PullToRefreshListView)findView(R.id.tourtime_listview);
		listView.setHeaderLayout(new PullHeaderLayout(TourTimeActivity.this));
		emptyView=(NormalEmptyView)findView(R.id.tourtime_nonet);
		
	}
	
	@Override
	protected void initData() {
		
		timeTravelList = new ArrayList<HomePhotoItem>();
		adapter=new TourTimeAdapter(this,timeTravelList);
		// BOTH enables pulling down to refresh and pulling up to load more.
		listView.setMode(Mode.BOTH);
		listView.setAdapter(adapter);
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
		
		loadTimeTravel(null,true);
	}
	

	@Override
	protected void initListeners(){
		backButton.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new TourTimeItemClickListener(this));
		emptyView.setOnClickRefreshListener(new TourTimeRefreshListener(this));
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.home_top_back:
			finish();
			break;
		}
	}

	private void loadTimeTravel(String region, Boolean showLocationDistance) {

		// A loading dialog is shown for every load, including pull refreshes. It is cancelable
		// through LoadingCancelListener.
		LoadingDialog.show(TourTimeActivity.this, true, false,
				new LoadingCancelListener(this));

		request = AreaApi.queryTimeTravelSummary(filterRegionId, filterCityId, filterDayStart, filterDayEnd, region, showLocationDistance, null, null,
				page * pageSize, pageSize, new TimeTravelCallback(this));
	}
	
	//下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Only the page number is reset here. The list is not cleared in this method.
		page=0;
		loadTimeTravel(null,true);
	}

	//上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		loadTimeTravel(null,true);
	}

}
