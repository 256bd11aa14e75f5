/*
 * Lists time-travel photo entries in a pull-to-refresh list that pages in both directions. Each
 * load passes the four filter fields, a region, the distance flag and the offset page*pageSize to
 * AreaApi.queryTimeTravelSummary. It shows a cancelable LoadingDialog and keeps the returned
 * handle in request so cancelling can stop it. TimeTravelCallback replaces the list on page 0 and
 * appends later pages. When a later page is empty or the request fails, it steps page back. The
 * empty view appears whenever the list ends up empty, and tapping it reloads from page 0. Tapping
 * an entry opens WebViewActivity.
 */
package com.melritix.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.TourTimeAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.util.LoadingDialog;
import com.melritix.util.ToastUtil;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.PullHeaderLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alibaba.fastjson.JSON;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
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
	 * Holds the handle of the most recent request; each load overwrites it, and
	 * LoadingCancelListener uses it to cancel.
	 */
	com.lidroid.xutils.http.HttpHandler<String> request;
	/**
	 * page is an int and pageSize a Long, so the offset page*pageSize is computed as a Long; page
	 * 1 gives offset 10.
	 */
	int page=0;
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
		// BOTH enables pull-down refresh and pull-up loading, which map to the two
		// OnRefreshListener2 methods.
		listView.setMode(Mode.BOTH);
		listView.setAdapter(adapter);
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
		
		// The first load asks for page 0 with no region and the distance flag set.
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

		// The dialog's cancel listener stops this request through the request field.
		LoadingDialog.show(TourTimeActivity.this, true, false,
				new LoadingCancelListener(this));

		// The filter fields are sent as they are, and the two nulls after the distance flag are
		// passed to the API as is.
		request = AreaApi.queryTimeTravelSummary(filterRegionId, filterCityId, filterDayStart, filterDayEnd, region, showLocationDistance, null, null,
				page * pageSize, pageSize, new TimeTravelCallback(this));
	}
	
	//下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is not cleared here. Old rows stay on screen until a successful page-0 reply
		// replaces them.
		page=0;
		loadTimeTravel(null,true);
	}

	//上拉加载
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request; the callback steps it back when the page is
		// empty or the request fails.
		page++;
		loadTimeTravel(null,true);
	}

	/**
	 * 时光游记列表的结果：第0页替换列表，之后的页追加；没有更多时退回页码并提示。
	 * 失败时提示原因，列表为空则显示可刷新的空页面。
	 */
	static class TimeTravelCallback implements RequestListener<String> {
		private final TourTimeActivity activity;

		TimeTravelCallback(TourTimeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String data) {
			LoadingDialog.dismiss();
			activity.listView.onRefreshComplete();
			RootBean bean = JSON.parseObject(data, RootBean.class);
			// Anything other than a parsed body with code 200 goes to onError; an unparsed body
			// gives a null message there.
			if (bean == null || bean.getCode() == null || bean.getCode() != 200) {
				onError(bean == null ? null : bean.getMessage());
				return;
			}
			List<HomePhotoItem> items = JSON.parseArray(bean.getData(), HomePhotoItem.class);
			if (activity.page == 0) {
				activity.timeTravelList.clear();
			}
			// For example, an empty page 3 sets page back to 2 and shows the "no more" toast, so
			// the next pull-up asks for page 3 again. An empty page 0 shows no toast; the list
			// simply stays empty.
			if (items == null || items.isEmpty()) {
				if (activity.page > 0) {
					activity.page--;
					ToastUtil.customToast(activity, "没有更多内容了");
				}
			} else {
				activity.timeTravelList.addAll(items);
			}
			activity.adapter.notifyDataSetChanged();
			// The empty view's visibility follows whether the list has any entries after every
			// successful reply.
			if (activity.timeTravelList.isEmpty()) {
				activity.emptyView.setEmptyType(NormalEmptyView.TYPE_NO_DATA);
				activity.emptyView.setVisibility(View.VISIBLE);
			} else {
				activity.emptyView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onError(String msg) {
			LoadingDialog.dismiss();
			activity.listView.onRefreshComplete();
			if (activity.page > 0) {
				activity.page--;
			}
			// A null message, as from an unparsed body, falls back to the default failure text.
			ToastUtil.customToast(activity, msg == null ? RequestListener.DEFAULT_FAILED_MESSAGE : msg);
			// The network-error page appears only when nothing is listed, so rows already loaded
			// stay visible after a failed page.
			if (activity.timeTravelList.isEmpty()) {
				activity.emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
				activity.emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	// 取消加载对话框：取消这次请求
	static class LoadingCancelListener implements DialogInterface.OnCancelListener {
		private final TourTimeActivity activity;

		LoadingCancelListener(TourTimeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// The dialog is shown before request is assigned, so this field can still be null; it
			// can also hold a request that has already finished.
			if (activity.request != null) {
				activity.request.cancel();
			}
			// This stops the pull indicator, which no callback will stop once the request is
			// cancelled.
			activity.listView.onRefreshComplete();
		}
	}

	// 空页面点击刷新：从第一页重新加载
	static class TourTimeRefreshListener implements View.OnClickListener {
		private final TourTimeActivity activity;

		TourTimeRefreshListener(TourTimeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The empty view is hidden before reloading page 0; the callback shows it again if the
			// list is still empty.
			activity.emptyView.setVisibility(View.GONE);
			activity.page = 0;
			activity.loadTimeTravel(null, true);
		}
	}

	// 点击一条时光游记：打开它的网页（发布者本人打开时分享键换成编辑）
	static class TourTimeItemClickListener implements AdapterView.OnItemClickListener {
		private final TourTimeActivity activity;

		TourTimeItemClickListener(TourTimeActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The item is looked up through the parent's adapter rather than by index into
			// timeTravelList, so the header row, or anything that is not a HomePhotoItem, is
			// ignored.
			Object item = parent.getItemAtPosition(position);
			if (!(item instanceof HomePhotoItem)) {
				return;
			}
			HomePhotoItem photo = (HomePhotoItem) item;
			// The opened entry's id is stored in travelId before the web page is launched.
			activity.travelId = photo.getId();
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("type", "tourTime");
			intent.putExtra("id", photo.getId());
			intent.putExtra("userId", photo.getUserId());
			intent.putExtra("title", photo.getTitle());
			intent.putExtra("shareTitle", photo.getTitle());
			intent.putExtra("sharePic", photo.getImage());
			intent.putExtra("shareContent", photo.getContent());
			activity.startActivity(intent);
		}
	}
}
