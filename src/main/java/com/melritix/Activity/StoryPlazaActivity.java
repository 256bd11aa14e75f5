/*
 * Shows an area's story summaries as a paged pull-to-refresh list. The area id comes from the
 * intent. page and pageSize become the request offset page*pageSize. Pulling down resets page to 0
 * and clears the list; pulling up moves to the next page. StorySummaryCallback parses the JSON
 * reply into the shared stories list, which the adapter displays. On failure the callback steps
 * page back so the same page is asked for again. The empty view appears when there is no network
 * at start or when the list is empty after a reply, and tapping it reloads from page 0. Tapping a
 * row opens WebViewActivity for that story.
 */
package com.melritix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.StoryPlazaAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.util.CommonUtil;
import com.melritix.util.NetworkUtil;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.PullHeaderLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alibaba.fastjson.JSON;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.area.story.StorySummary;

import java.util.ArrayList;
import java.util.List;

public class StoryPlazaActivity extends BaseActivity implements OnRefreshListener2<ListView>{
	
	private ImageView backButton;
	private TextView titleView;
	private long areaId;
	PullToRefreshListView listView;
	/**
	 * This is the same list instance given to StoryPlazaAdapter. All changes are made in place and
	 * followed by notifyDataSetChanged; the list is never reassigned.
	 */
	List<StorySummary> stories;
	StoryPlazaAdapter adapter;
	private NormalEmptyView emptyView;
	
	/**
	 * Zero-based page index; for example page 2 requests offset 20 with 10 items.
	 */
	private long page = 0;
	private final long pageSize = 10;
	
	@Override
	protected int showLayoutView() {
		return R.layout.activity_toplevel_experience;
	}

	@Override
	protected void initView() {
		backButton=(ImageView)findView(R.id.home_top_back);
		titleView=(TextView)findView(R.id.home_top_title);
		emptyView=(NormalEmptyView)findView(R.id.empty_view);
		listView = (PullToRefreshListView) findView(R.id.toplevelExperience_listView);
		
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		listView.setHeaderLayout(new PullHeaderLayout(this));
		// The (false, true) proxy only changes the labels at the pull-up end; the header uses
		// PullHeaderLayout.
		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
	}

	@Override
	protected void initData() {
		emptyView.setOnClickRefreshListener(new EmptyRefreshListener(this));
		titleView.setText(R.string.story_plaza);
		areaId = getIntent().getLongExtra("areaId", 0);
		stories = new ArrayList<StorySummary>();
		adapter = new StoryPlazaAdapter(this,stories);
		listView.setAdapter(adapter);
		// With no network no request is made; the empty view's refresh click is the way to retry.
		if(!NetworkUtil.isOpenNetwork(this)){
			showEmptyView(true);
		}else{
			showEmptyView(false);
			showNetDialog();
			loadStories();
		}
	}

	/**
	 * Shows exactly one of the list and the empty view.
	 */
	final void showEmptyView(boolean b) {
		if(b){
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new StoryItemClickListener2(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_back:
			finish();
			break;
		}
	}

	final void loadStories() {
		AreaApi.queryAreaStorySummary(areaId, page * pageSize, pageSize, new StorySummaryCallback(this));
	}

	//下拉刷新
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Clearing here empties the screen at once; the callback clears again on a page-0 reply,
		// so stale rows never mix in.
		page = 0;
		stories.clear();
		adapter.notifyDataSetChanged();
		loadStories();
	}

	//上拉加载更多
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is advanced before the request; onError steps it back if the load fails.
		page += 1;
		loadStories();
	}

	/**
	 * 无网络页面的重新加载：有网络时从第一页重新读取
	 */
	static class EmptyRefreshListener implements View.OnClickListener {
		private final StoryPlazaActivity activity;

		EmptyRefreshListener(StoryPlazaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Without a network the tap does nothing and the empty view stays.
			if (!NetworkUtil.isOpenNetwork(activity)) {
				return;
			}
			activity.showEmptyView(false);
			activity.showNetDialog();
			activity.page = 0;
			activity.stories.clear();
			activity.adapter.notifyDataSetChanged();
			activity.loadStories();
		}
	}

	/**
	 * 一页故事：第一页替换列表，之后的页追加；失败时列表为空就显示无网络页面
	 */
	static class StorySummaryCallback implements RequestListener<String> {
		private final StoryPlazaActivity activity;

		StorySummaryCallback(StoryPlazaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String data) {
			StoryPlazaActivity a = activity;
			a.dismissNetDialog();
			a.listView.onRefreshComplete();
			// A null or empty body counts as a failure and reports the default message.
			RootBean bean = data == null || data.isEmpty() ? null : JSON.parseObject(data, RootBean.class);
			if (bean == null || bean.getCode() == null || bean.getCode().intValue() != 200) {
				onError(bean == null ? RequestListener.DEFAULT_FAILED_MESSAGE : bean.getMessage());
				return;
			}
			List<StorySummary> list = JSON.parseArray(bean.getData(), StorySummary.class);
			// Page 0 replaces the list; any later page is appended.
			if (a.page == 0) {
				a.stories.clear();
			}
			if (list != null) {
				a.stories.addAll(list);
			}
			a.adapter.notifyDataSetChanged();
			// A successful reply that leaves the list empty shows the no-data state rather than
			// the network-error state.
			if (a.stories.isEmpty()) {
				a.showEmptyView(true);
				a.emptyView.setEmptyType(NormalEmptyView.TYPE_NO_DATA);
			}
		}

		@Override
		public void onError(String msg) {
			StoryPlazaActivity a = activity;
			// For example, a failed page 3 sets page back to 2, so the next pull-up requests page
			// 3 again. Page 0 stays at 0.
			if (a.page > 0) {
				a.page -= 1;
			}
			a.dismissNetDialog();
			a.listView.onRefreshComplete();
			// The full-page error appears only when nothing is listed; otherwise a toast keeps the
			// rows already loaded.
			if (a.stories.isEmpty()) {
				a.showEmptyView(true);
				a.emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
			} else {
				CommonUtil.ShowToast(a, msg);
			}
		}
	}

	/**
	 * 点一个故事：打开故事的页面（列表第一行是下拉的头部）
	 */
	static class StoryItemClickListener2 implements AdapterView.OnItemClickListener {
		private final StoryPlazaActivity activity;

		StoryItemClickListener2(StoryPlazaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row 0 is the pull header, so position 1 maps to stories[0]. The header tap gives
			// index -1 and is ignored.
			int index = position - 1;
			if (index < 0 || index >= activity.stories.size()) {
				return;
			}
			StorySummary story = activity.stories.get(index);
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("type", "correlationStory");
			intent.putExtra("id", story.getId());
			intent.putExtra("title", story.getTitle());
			intent.putExtra("shareTitle", story.getTitle());
			intent.putExtra("sharePic", story.getImage());
			intent.putExtra("shareContent", story.getSummary());
			activity.startActivity(intent);
		}
	}
}
