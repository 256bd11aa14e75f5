/*
 * Searches objects within one spot, given by the "spotId" intent extra, and pages the results into
 * a pull-up-to-load list. queryObjects requests pageSize items starting at pageIndex * pageSize.
 * It replaces items on page 0, appends on later pages and turns off pull-up once a page comes back
 * short. The search key restarts paging with a new keyword and pulling up advances one page.
 * Tapping an item returns its name under Constants.ROMAUNT with RESULT_UPDATE_ROMAUNT.
 */
package com.melritix.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.RomauntAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.util.Constants;
import com.melritix.util.LoadingDialog;
import com.melritix.util.LoadingDialog.CancelCallBack;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.NormalEmptyView.OnClickRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.CallBack;
import com.sdk.api.client.core.ResponseData;
import com.sdk.api.client.core.bean.area.spot.ObjectSummary;

import java.util.ArrayList;
import java.util.List;

public class SearchRomauntActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {

	private LinearLayout searchContainer;
	EditText searchEdit;
	ImageView clearButton;
	private ImageView backButton;
	
	private CheckedTextView noResultPic;
	private TextView noResultTitle;
	View noResultView;
	PullToRefreshListView listView;
	NormalEmptyView emptyView;

	/**
	 * Starts empty, so the first query from initData runs with no keyword filter text.
	 */
	String keyword = "";
	InputMethodManager inputMethodManager;

	/**
	 * Defaults to 0 when the launch intent has no "spotId" extra.
	 */
	private Long spotId;
	/**
	 * Zero-based page number; the request offset is pageIndex * pageSize, so page 2 with a page
	 * size of 10 starts at 20.
	 */
	int pageIndex = 0;
	private long pageSize = 10;

	/**
	 * The same list the adapter holds, changed in place and followed by notifyDataSetChanged.
	 */
	List<ObjectSummary> items;

	RomauntAdapter adapter;
	com.lidroid.xutils.http.HttpHandler<String> queryRequest;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_back:
			finish();
			break;

		case R.id.top_et_cancel:
			searchEdit.setText("");
			break;
		}
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_search_romaunt;
	}

	/**
	 * Binds the search bar, back and clear icons, and the lists. It limits the list to pull-up
	 * loading and sets up the no-result view. Only the footer labels are set, because the proxy is
	 * asked for the end layout alone.
	 */
	@Override
	protected void initView() {
		searchContainer = (LinearLayout) findView(R.id.top_search_contain);
		searchContainer.setVisibility(View.VISIBLE);
		searchEdit = (EditText) findView(R.id.top_search_et);
		searchEdit.setHint("搜索景物");
		backButton = (ImageView) findView(R.id.home_top_back);
		backButton.setVisibility(View.VISIBLE);
		clearButton = (ImageView) findView(R.id.top_et_cancel);
		listView = (PullToRefreshListView) findView(R.id.search_romaunt_listview);
		listView.setMode(Mode.PULL_UP_TO_REFRESH);
		emptyView = (NormalEmptyView) findView(R.id.search_romaunt_nonet);
		noResultView = findView(R.id.search_romaunt_noresult);
		noResultPic = (CheckedTextView) findView(R.id.noresult_pic);
		noResultTitle = (TextView) findView(R.id.noresult_tv_title);
		Drawable drawable = getResources().getDrawable(R.drawable.img_nosearch);
		noResultPic.setCompoundDrawablesWithIntrinsicBounds(null,drawable,null,null);
		noResultPic.setText("");
		noResultTitle.setText("小驴发动了所有驴亲戚\n没找到任何蛛丝马迹～");

		listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
		listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
	}

	/**
	 * Creates the adapter over items and loads page 0 at once with the empty keyword.
	 */
	@Override
	protected void initData() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		spotId = getIntent().getLongExtra("spotId", 0L);
		items = new ArrayList<>();
		adapter = new RomauntAdapter(this, items);
		listView.setAdapter(adapter);
		queryObjects(keyword);
	}

	@Override
	protected void onDestroy() {
		if (inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(
					searchEdit.getWindowToken(), 0);
		}
		super.onDestroy();
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView, int i,
							KeyEvent keyEvent) {
						if (i == EditorInfo.IME_ACTION_SEARCH) { // 判断是否是搜索键
							keyword = searchEdit.getText().toString().trim();
							if (keyword.isEmpty()) {
								return true;
							}

							// A new keyword starts again from page 0, so the success callback
							// replaces items instead of appending. Pull-up loading is turned
							// back on in case an earlier search disabled it.
							pageIndex = 0;
							listView.setMode(Mode.PULL_UP_TO_REFRESH);
							queryObjects(keyword);
							return true;
						}
						return false;
					}
				});

		searchEdit.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence cs, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			public void afterTextChanged(Editable arg0) {
				String s = searchEdit.getText().toString().trim();
				if (s.isEmpty()) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});

		// An item without a name is ignored; otherwise the name goes back on the launch intent and
		// the activity finishes.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
									long l) {
				// The pull-to-refresh list has a header row, so adapter position i maps to items[i
				// - 1]; the header itself (i == 0) picks nothing.
				if(items != null && i > 0 && items.size() > i - 1){
					ObjectSummary item = items.get(i - 1);
					if(item.getName() != null) {
						Intent result = getIntent();
						result.putExtra(Constants.ROMAUNT, item.getName());
						setResult(Constants.RESULT_UPDATE_ROMAUNT, result);
						finish();
					}
				}
			}
		});

		// The empty view only appears after a page 0 failure, so retry reloads page 0 with the
		// current keyword.
		emptyView.setOnClickRefreshListener(new OnClickRefreshListener() {

			@Override
			public void onClickRefresh() {
				queryObjects(keyword);
			}
		});
	}

	/**
	 * Hides the no-result view, shows a cancelable loading dialog wired to queryRequest, and
	 * requests one page for spotId and the keyword.
	 */
	private void queryObjects(String keyword) {
		noResultView.setVisibility(View.GONE);
		LoadingDialog.show(this, true, false, new CancelCallBack() {

			@Override
			public void onCancel() {
				if (queryRequest != null) {
					queryRequest.cancel();
				}
			}
		});
		queryRequest = AreaApi.queryObjectSummary(null, null,
				spotId, keyword, pageIndex * pageSize, pageSize, new CallBack<List<ObjectSummary>>() {

					@Override
					public void onDataSuccess(ResponseData<List<ObjectSummary>> arg0) {
						LoadingDialog.hide();
						// On page 0 the list is swapped for the empty view, typed as network error
						// for a null response, load failure for RESULT_FAILED, and no data for a
						// null body. On later pages the footer shows the no-more label and the
						// pull spinner is stopped.
						if (arg0 == null
								|| arg0.getResultDesc() == null || arg0.getResultCode().equals(Constants.RESULT_FAILED)) {
							if (pageIndex == 0) {
								listView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
								if(arg0 == null) {
									emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
								}else if(arg0.getResultCode().equals(Constants.RESULT_FAILED)){
									emptyView.setEmptyType(NormalEmptyView.TYPE_LOAD_FAILED);
								}else{
									emptyView.setEmptyType(NormalEmptyView.TYPE_NO_DATA);
								}

							} else {
								pageIndex--;
								listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据啦～");
								listView.onRefreshComplete();
							}
							return;
						}

						List<ObjectSummary> list = arg0.getResultDesc();
						// An empty first page shows the no-result view and hides the list, without
						// clearing items from an earlier search.
						if (pageIndex == 0) {
							if(list.size() > 0){
								emptyView.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								items.clear();
								items.addAll(list);
								adapter.notifyDataSetChanged();
							}else{
								noResultView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}else{
							if(list.size() >0){
								items.addAll(list);
								adapter.notifyDataSetChanged();
							}else{
								listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("没有更多数据啦～");
							}
						}

						// Pull-up is disabled when nothing is loaded or a page comes back short.
						// With pageSize 10, a page of 7 stops further loading, while a full page
						// of 10 keeps pull-up on even if it was the last.
						if (items.size() == 0 || list.size() < pageSize) {
							listView.setMode(Mode.DISABLED);
						}
						// Ends the pull spinner for a successful page on both the first and later
						// pages.
						listView.onRefreshComplete();
					}

				});
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number moves forward before the request and goes back on failure, so
		// pulling again retries that page.
		pageIndex++;
		queryObjects(keyword);
	}
}
