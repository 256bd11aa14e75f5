/*
 * Shows a paged list of scenic spots for the selected city, with keyword search and pull-up
 * loading of further pages. Every load goes through loadScenics, which cancels the previous
 * request and asks AreaApi for pageSize items at offset pageSize * pageIndex. AreaSummaryCallback
 * then appends the page, or shows the no-result or no-network view. The listeners are static
 * nested classes that share the fragment's fields: scenicList is what the adapter shows,
 * scenicListBackup and pendingReset let a search be undone, and pageIndex is stepped back when a
 * later page comes back empty or fails. initData and initListeners both use the views found in
 * initView.
 */
package com.melritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.bean.area.scenic.ScenicSpot;
import com.melritix.R;
import com.melritix.activity.HomeActivity;
import com.melritix.activity.MessageManageActivity;
import com.melritix.activity.SelectCityActivity;
import com.melritix.adapter.ScenicListAdapter;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseFragment;
import com.melritix.util.BadgeFormatter;
import com.melritix.util.LoadingDialog;
import com.melritix.view.NormalEmptyView;
import com.sdk.api.client.core.DownloadListener;
import com.sdk.api.client.core.DownloadTask;
import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 景点 -- 主页
 *
 */
public class ScenicFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private LinearLayout topLeftContainer;
    private ImageView messageButton;
    private TextView messageBadge;
    private LinearLayout searchContainer;
    EditText searchEditText;
    ImageView cancelButton;
    private ImageView mapButton;
    PullToRefreshListView scenicListView;
    View noResultView;
    NormalEmptyView noNetView;
    private TextView cityNameText;
    ScenicListAdapter scenicAdapter;
    /**
     * The list handed to the adapter; the fragment clears or refills it and then calls
     * notifyDataSetChanged so the rows follow.
     */
    List<ScenicSpot> scenicList;
    /**
     * Copy of scenicList taken when a search starts, put back when the search text is cleared or
     * the city changes.
     */
    List<ScenicSpot> scenicListBackup;
    /**
     * The latest area request; each new load cancels the one stored here before replacing it, so
     * the dialog, onDestroy and the next load only cancel the newest request.
     */
    DownloadTask<String> pendingRequest;
    InputMethodManager inputMethodManager;

    boolean unusedFlag;

    /**
     * True from the first keyword search until the search is undone; while true, scenicListBackup
     * holds the pre-search list and later searches do not overwrite it.
     */
    boolean pendingReset;

    private ImageView placeholderImage;
    private CheckedTextView noResultPic;
    private TextView noResultTitle;

    Long cityId;   // 当前选中城市的ID
    private String cityName;// 选中城市名称

    Long totalCount = 0L;   // 默认为0

    /**
     * Zero-based page of the list; the request offset is pageSize * pageIndex, so page 2 with size
     * 10 asks for items from 20.
     */
    int pageIndex = 0;      // 默认为0

    private Long pageSize = 10L;    // 默认10

    /**
     * Search term sent with every load; empty while no search is active.
     */
    String keyword = "";
    String sortOrder = "";

    /**
     * 初始化View
     */
    @Override
    protected void initView() {

        topLeftContainer = (LinearLayout) findViewInRoot(R.id.home_top_left_contain);

        messageButton = (ImageView) findViewInRoot(R.id.home_top_list);
        messageBadge = (TextView) findViewInRoot(R.id.top_red2);
        messageButton.setVisibility(View.VISIBLE);
        messageButton.setImageResource(R.drawable.selector_message);

        searchContainer = (LinearLayout) findViewInRoot(R.id.top_search_contain);
        searchContainer.setVisibility(View.VISIBLE);
        searchEditText = (EditText) findViewInRoot(R.id.top_search_et);
        topLeftContainer.setVisibility(View.VISIBLE);
        cancelButton = (ImageView) findViewInRoot(R.id.top_et_cancel);

        mapButton = (ImageView) findViewInRoot(R.id.home_top_shake);
        mapButton.setVisibility(View.VISIBLE);
        mapButton.setImageResource(R.drawable.selector_map);

        scenicListView = (PullToRefreshListView) findViewInRoot(R.id.scenic_listview);
        // Only pulling up at the end of the list triggers onRefresh, which loads the next page;
        // there is no pull-down reload.
        scenicListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);

        cityNameText = (TextView) findViewInRoot(R.id.home_top_left_tv);

        noNetView = (NormalEmptyView) findViewInRoot(R.id.scenic_nonet);
        noResultView = findViewInRoot(R.id.scenic_noresult);
        noResultPic = (CheckedTextView) findViewInRoot(R.id.noresult_pic);
        noResultTitle = (TextView) findViewInRoot(R.id.noresult_tv_title);

        // The no-result view is set up as a search-miss picture with a message instead of a
        // caption.
        noResultPic.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.img_nosearch), null, null);
        noResultPic.setText("");
        noResultTitle.setText("小驴发动了所有驴亲戚\n没找到任何蛛丝马迹～");
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // The arguments bundle is read without a null check, so the fragment must be created with
        // one.
        Bundle args = getArguments();
        //提供有效cityId时使用它
        Long cityIdx = args.getLong("cityId", 0);
        // A city id of 0 counts as no city, leaving cityId null.
        if (cityIdx != 0) cityId = cityIdx;

        String argCityName = args.getString("cityName");
        if (argCityName != null && !argCityName.isEmpty()) {
            cityName = argCityName;
            cityNameText.setText(cityName);
        }

        // getLoadingLayoutProxy(false, true) targets only the end loading layout, the one shown
        // during pull-up.
        scenicListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        scenicListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
        scenicListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");

        scenicList = new ArrayList<>();
        scenicListBackup = new ArrayList<>();
        // The adapter must exist before the first load, because the response callback appends to
        // it.
        scenicAdapter = new ScenicListAdapter(scenicList, getActivity());
        scenicListView.setAdapter(scenicAdapter);
        // Without a usable city id the first page is requested with a null city.
        if(cityId != null && cityId != 0L)
            loadScenics(cityId, null, null, keyword);
        else
            loadScenics(null, null, null, keyword);
    }


    @Override
    public void onResume() {

        // Re-read on every resume so a count changed while another screen was shown is reflected
        // here.
        if (MyApplication.unreadMessageCount != 0) {
            messageBadge.setVisibility(View.VISIBLE);
            messageBadge.setText(BadgeFormatter.format(MyApplication.unreadMessageCount));
        } else {
            messageBadge.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * 初始化监听器
     */
    @Override
    protected void initListeners() {

        // The fragment itself handles these four clicks in onClick, dispatching on the view id.
        topLeftContainer.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        scenicListView.setOnRefreshListener(this);

        searchEditText.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchEditText.addTextChangedListener(new SearchTextWatcher(this));

        scenicListView.setOnItemClickListener(new ScenicItemClickListener(this));


        noNetView.setOnClickRefreshListener(new NoNetRefreshListener(this));
    }

    /**
     * 设置LayoutId
     */
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_scenic;
    }

    /**
     * 城市更新的响应事件
     *
     * @param newCityName 新城市名称
     * @param cityId    新城市ID
     */
    public void cityHasChanged(String newCityName, Long cityId) {
        // Undo an active search first. setText runs SearchTextWatcher while pendingReset is still
        // true, so the watcher also cancels the pending request and clears keyword; the lines
        // below then restore the backup list once more.
        if (pendingReset) {
            searchEditText.setText("");
            pendingReset = false;

            pageIndex = 0;
            scenicList.clear();
            scenicList.addAll(scenicListBackup);
            scenicAdapter.notifyDataSetChanged();
        }
        // Reload only for a new, different city. The Long values are compared by subtraction,
        // which unboxes them, so two distinct Long objects both holding 5 count as the same city;
        // a null id changes nothing.
        if (cityId != null && (this.cityId == null || this.cityId - cityId != 0)) {
            cityNameText.setText(newCityName);
            scenicList.clear();
            scenicAdapter.notifyDataSetChanged();
            this.cityId = cityId;
            // Resetting to page 0 before loading makes loadScenics show the blocking loading
            // dialog.
            pageIndex = 0;
            loadScenics(cityId, null, null, keyword);
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels any request still pending when the fragment is destroyed, since its callback
        // works on this fragment's views.
        if (pendingRequest != null)
            pendingRequest.cancel();
        super.onDestroy();
    }

    /**
     * 加载景点(区域)
     *
     * @param cityId    非缺省时，有效
     * @param longitude 非缺省时，有效
     * @param latitude  非缺省时，有效
     * @param keyword   关键字，非缺省时，有效
     */
    final void loadScenics(Long cityId, Double longitude, Double latitude, String keyword) {

        // Only the first page gets the blocking dialog; later pages show the pull-up footer
        // instead. Cancelling the dialog cancels the request through LoadingDialogCallback.
        if (pageIndex == 0)
            LoadingDialog.show(getActivity(), true, false, new LoadingDialogCallback(this));

        if (pendingRequest != null)
            pendingRequest.cancel();
        // Offset is pageSize * pageIndex, e.g. 10 * 3 = 30 for the fourth page; every caller here
        // passes null coordinates.
        pendingRequest = AreaApi.queryAreaSummary(cityId, null, longitude, latitude, null,
                null, keyword, pageSize * pageIndex, pageSize, new AreaSummaryCallback(this));

    }

    /**
     * 上拉加载
     *
     * @param refreshView 触发刷新的列表
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Advance before loading; AreaSummaryCallback steps pageIndex back if the page is empty or
        // fails, so the next pull asks for the same page again. E.g. pageIndex 1 becomes 2 and
        // requests offset 20; an empty reply returns it to 1.
        pageIndex++;
        loadScenics(cityId, null, null, keyword);
        noResultView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.home_top_left_contain:
                intent = new Intent(getActivity(), SelectCityActivity.class);
                // Started through the host activity with request code 0, so the chosen city comes
                // back to the activity, not to this fragment.
                getActivity().startActivityForResult(intent, 0);
                break;
            case R.id.home_top_list:
                intent = new Intent(getActivity(), MessageManageActivity.class);
                startActivity(intent);
                break;
            case R.id.top_et_cancel:
                searchEditText.setText("");
                break;
            case R.id.home_top_shake:
                // Hide the keyboard before leaving for the map tab.
                if (inputMethodManager != null)
                    inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                // The host must be a HomeActivity, since it is cast without a check; both the
                // shown tab and its button are switched to the same index.
                HomeActivity activity = (HomeActivity) getActivity();
                activity.setTabSelection(2);
                activity.setTabbutton(2);
                break;
            default:
                break;
        }
        // The base class still sees every click after the cases above.
        super.onClick(v);
    }

    /**
     * 景区列表的一页：追加到列表；第一页为空时显示"没有结果"；没有网络时显示重试
     */
    static class AreaSummaryCallback implements DownloadListener<String> {

        private final ScenicFragment fragment;

        AreaSummaryCallback(ScenicFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStart(DownloadTask<String> task) {
        }

        @Override
        public void onSucceeded(DownloadTask<String> task) {
            // Both the first-page dialog and the pull-up footer are closed whatever the result.
            LoadingDialog.dismiss();
            fragment.scenicListView.onRefreshComplete();
            fragment.noNetView.setVisibility(View.GONE);
            // The response body arrives in the task tag as a JSON array; a null or empty result
            // counts as no items.
            List<ScenicSpot> page = JSON.parseArray(task.getTag(), ScenicSpot.class);
            if (page != null && page.size() > 0) {
                fragment.scenicAdapter.addData(page);
                fragment.scenicAdapter.notifyDataSetChanged();
            } else if (fragment.pageIndex == 0) {
                fragment.noResultView.setVisibility(View.VISIBLE);
            } else {
                // 没有下一页了，下次上拉还从这一页取
                fragment.pageIndex--;
            }
        }

        @Override
        public void onFailed(int errorCode, DownloadTask<String> task) {
            LoadingDialog.dismiss();
            fragment.scenicListView.onRefreshComplete();
            // Step back the page that failed so the next pull retries it; page 0 stays at 0.
            if (fragment.pageIndex > 0) {
                fragment.pageIndex--;
            }
            // Rows already shown stay visible; the retry view appears only when nothing is listed.
            if (fragment.scenicList.isEmpty()) {
                fragment.noNetView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onStopped(DownloadTask<String> task) {
            // Only clears the loading indicators; the list and pageIndex are left as they are.
            LoadingDialog.dismiss();
            fragment.scenicListView.onRefreshComplete();
        }
    }

    /**
     * 加载对话框被取消时，取消这次请求
     */
    static class LoadingDialogCallback implements DialogInterface.OnCancelListener {

        private final ScenicFragment fragment;

        LoadingDialogCallback(ScenicFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancels whatever request is current when the dialog is cancelled, which is the
            // newest one since each load replaces pendingRequest.
            if (fragment.pendingRequest != null) {
                fragment.pendingRequest.cancel();
            }
        }
    }

    /**
     * 键盘上的搜索：按关键字重新加载列表（先保存搜索前的列表，回到这个选项卡时恢复）
     */
    static class SearchEditorActionListener implements TextView.OnEditorActionListener {

        private final ScenicFragment fragment;

        SearchEditorActionListener(ScenicFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            String text = fragment.searchEditText.getText().toString().trim();
            // Blank or whitespace-only input is consumed without searching.
            if (text.isEmpty()) {
                return true;
            }
            if (fragment.inputMethodManager != null) {
                fragment.inputMethodManager.hideSoftInputFromWindow(fragment.searchEditText.getWindowToken(), 0);
            }
            // Back up only on the first search of a series, so a second search does not overwrite
            // the pre-search list with the first search's results.
            if (!fragment.pendingReset) {
                fragment.scenicListBackup.clear();
                fragment.scenicListBackup.addAll(fragment.scenicList);
                fragment.pendingReset = true;
            }
            fragment.keyword = text;
            // Start the keyword results from page 0 on an empty list, which also shows the loading
            // dialog.
            fragment.pageIndex = 0;
            fragment.scenicList.clear();
            fragment.scenicAdapter.notifyDataSetChanged();
            fragment.noResultView.setVisibility(View.GONE);
            fragment.loadScenics(fragment.cityId, null, null, fragment.keyword);
            // Returning true consumes the action whatever actionId the keyboard sent.
            return true;
        }
    }

    /**
     * 有文字时显示清除按钮；文字清空后回到搜索前的列表
     */
    static class SearchTextWatcher implements TextWatcher {

        private final ScenicFragment fragment;

        SearchTextWatcher(ScenicFragment fragment) {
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
            // The clear button is visible exactly while the box holds text.
            fragment.cancelButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            // Emptying the box undoes a search only if one is active; deleting text that was never
            // searched changes nothing else.
            if (s.length() == 0 && fragment.pendingReset) {
                fragment.pendingReset = false;
                // Cancel the search request before restoring, since its callback appends to the
                // adapter.
                if (fragment.pendingRequest != null) {
                    fragment.pendingRequest.cancel();
                }
                fragment.keyword = "";
                fragment.pageIndex = 0;
                fragment.scenicList.clear();
                fragment.scenicList.addAll(fragment.scenicListBackup);
                fragment.scenicAdapter.notifyDataSetChanged();
                fragment.noResultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 点击景区：打开景区详情
     */
    static class ScenicItemClickListener implements AdapterView.OnItemClickListener {

        private final ScenicFragment fragment;

        ScenicItemClickListener(ScenicFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Items are fetched through the parent rather than scenicList, so header rows of the
            // pull-to-refresh list shift positions correctly; any item that is not a ScenicSpot is
            // ignored.
            Object item = parent.getItemAtPosition(position);
            if (item instanceof ScenicSpot) {
                ScenicSpot spot = (ScenicSpot) item;
                fragment.getOpenScenicDetail(spot.getId(), spot.getSname());
            }
        }
    }

    /**
     * 没有网络时点击重试：从第一页重新加载
     */
    static class NoNetRefreshListener implements View.OnClickListener {

        private final ScenicFragment fragment;

        NoNetRefreshListener(ScenicFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.noNetView.setVisibility(View.GONE);
            // Retry from the first page with the current city and keyword; pageIndex 0 brings back
            // the loading dialog.
            fragment.pageIndex = 0;
            fragment.scenicList.clear();
            fragment.scenicAdapter.notifyDataSetChanged();
            fragment.loadScenics(fragment.cityId, null, null, fragment.keyword);
        }
    }
}
