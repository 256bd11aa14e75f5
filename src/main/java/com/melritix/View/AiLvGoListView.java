/*
 * Combines a pull-to-refresh list and an empty-state view into one paged list widget. The caller
 * supplies the backing List, the adapter and a RefreshCallback. Each pull or refresh() asks the
 * callback for a page, and the caller hands the fetched page back through
 * notifyDataSetChanged(List). That method appends the page, advances pageIndex, and switches
 * between list, empty view and pull modes. The refreshing flag set when a request starts decides
 * whether the next delivered page replaces or extends the list.
 */
package com.melritix.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.melritix.R;
import com.melritix.util.LoadingDialog;
import com.melritix.util.NetworkUtil;
import com.melritix.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sdk.api.client.core.DownloadTask;

import java.lang.reflect.Field;
import java.util.List;

public class AiLvGoListView extends LinearLayout implements OnClickListener, OnRefreshListener2<ListView> {

    public PullToRefreshListView refreshListView;
    /**
     * True when the pending request is a reload from page 0 and false for a load-more;
     * notifyDataSetChanged(List) reads it to decide whether to clear the list first.
     */
    protected boolean refreshing;
    /**
     * Index of the next page to request; reset to 0 on a reload and raised by one for each
     * non-empty page delivered.
     */
    public long pageIndex = 0;
    /**
     * A delivered page with at least this many items enables load-more; with -1, load-more is
     * never enabled.
     */
    public long pageSize = 10;//-1:not limit
    private boolean showModel = false;
    /**
     * When false, even a full page leaves only pull-from-start enabled.
     */
    private boolean canLoadMore = true;
    private boolean showLoading = true;
    private NormalEmptyView emptyView;
    private BaseAdapter adapter;
    private RefreshCallback listener;
    private Context context;
    /**
     * Backing data; notifyDataSetChanged(List) does nothing until setList supplies it.
     */
    private List list;
    /**
     * Request cancelled when the loading dialog is cancelled; set through addHandler.
     */
    DownloadTask<String> handler;


    /**
     * The shown code calls only onPullDownToRefresh, passing 0 for a reload and the current
     * pageIndex for a load-more.
     */
    public interface RefreshCallback {
        public void onPullDownToRefresh(long pageIndex);

        public void onPullUpToRefresh(long pageIndex);
    }


    private View footerView;

    public AiLvGoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }


    /**
     * The inflated layout must contain a PullToRefreshListView with id list_view and a
     * NormalEmptyView with id empty_view. The labels are set on the end-side loading proxy (start
     * false, end true), and setShowModel(true) starts with the list visible.
     */
    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.ailvgo_listview_layout, this);
        refreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        emptyView = (NormalEmptyView) findViewById(R.id.empty_view);
        refreshListView.setOnRefreshListener(this);
        emptyView.setOnClickListener(this);

        refreshListView.setHeaderLayout(new PullHeaderLayout(context));
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
        setShowModel(true);
    }

    /**
     * 加载数据,刷新展示LOADING view
     */
    public void refresh() {
        refresh(true);
    }

    /**
     * showLoading only controls the dialog; the reload runs either way, with a null refresh view
     * that onPullDownToRefresh never reads.
     */
    public void refresh(boolean showLoading) {
        this.showLoading = showLoading;
        if (this.showLoading) {
            showDialog(context);
        }
        onPullDownToRefresh(null);
    }

    /* 通过反射将当前模式设为下拉,然后开始刷新 */
    public void refreshUpAnim() {
        try {
            // Any of the three reflection failures is only printed, and setRefreshing still runs
            // afterwards in whatever mode is current.
            Field declaredField = PullToRefreshBase.class.getDeclaredField("y");
            declaredField.setAccessible(true);
            declaredField.set(refreshListView, Mode.PULL_FROM_START);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        refreshListView.setRefreshing();
    }

    /**
     * 结束刷新并关闭加载对话框
     */
    public void onRefreshComplete() {
        refreshListView.onRefreshComplete();
        dismissDialog();
    }

    /**
     * Expects one call per finished request. With pageSize 10, a reload delivering 10 items clears
     * the list, adds them, sets pageIndex to 1 and enables Mode.BOTH if canLoadMore. A load-more
     * then delivering 4 items raises pageIndex to 2 and leaves only pull-from-start.
     */
    public void notifyDataSetChanged(List list) {
        // Without a backing list nothing is updated, not even the pull mode.
        if(this.list == null) return;
        if (refreshing) {
            pageIndex = 0;
            this.list.clear();
        }

        /* 获取成功 将数据添加到List */
        if (list != null && list.size() != 0) {
            this.list.addAll(list);
        }

        /* 更新ListView的数据 */
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (refreshing) {
                // After a reload the list scrolls back to its first row.
                getListView().setSelection(0);
            }
        }

        if (this.list.size() != 0) {
            refreshListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // If rows exist but this page was empty, pageIndex stays the same, so the next
            // load-more asks for the same page again, and a toast is shown.
            if (list != null && list.size() != 0) {
                pageIndex += 1;
            } else {
                ToastUtil.customToast(context, "暂无数据");
            }

        } else {
            // Nothing to show at all: the list is hidden and the empty view is put in state 3.
            setEmptyType(3);
        }

        /* 判断是不是最后一页 */
        if (pageSize != -1 && list != null && list.size() >= pageSize) {
            //有加载更多
            if (canLoadMore) {
                refreshListView.setMode(Mode.BOTH);
            } else {
                refreshListView.setMode(Mode.PULL_FROM_START);
            }
        } else {
            refreshListView.setMode(Mode.PULL_FROM_START);
        }
    }

    /**
     * Only redraws the adapter; paging, emptiness and pull mode are left unchanged.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showDialog(Context context) {
        try {
            // Cancelling the dialog runs ListViewCallback; exceptions from showing it are printed
            // and ignored.
            LoadingDialog.show(context, true, false, new ListViewCallback(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissDialog() {
        LoadingDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view:
                // Without a network a toast is shown, but the refresh still goes ahead and
                // onPullDownToRefresh then handles the missing network.
                if (!NetworkUtil.isOpenNetwork(context)) {
                    ToastUtil.customToast(context, "网络不给力");
                }
                // With showModel false, the empty view is reset to state 1 and the list reloads
                // without a dialog; with true, it reloads with the dialog.
                if (!showModel) {
                    emptyView.setEmptyType(1);
                    refresh(false);
                } else {
                    refresh();
                }
                break;
        }

    }


    public void addHandler(DownloadTask<String> handler) {
        this.handler = handler;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (listener != null) {
            if (!NetworkUtil.isOpenNetwork(context)) {
                // When the list is hidden, the empty view switches to state 4; otherwise the
                // visible list keeps its rows and only a toast is shown.
                if (!refreshListView.isShown()) {
                    setEmptyType(4);
                } else {
                    ToastUtil.customToast(context, "网络不给力");
                }
                // Posted to run on a later pass of the UI loop, where it ends the refresh and
                // dismisses any loading dialog.
                post(new EmptyStateRunnable(this));
            } else {
                // Marks the request as a reload so the next delivered page replaces the list.
                refreshing = true;
                pageIndex = 0;
                listener.onPullDownToRefresh(pageIndex);
            }
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        if (listener != null) {
            if (!NetworkUtil.isOpenNetwork(context)) {
                // Offers the network settings dialog, then ends the pull state through
                // closeDialog.
                NetworkUtil.createDialogToSettingNetWork(context, null);
                closeDialog();
            } else {
                // A load-more keeps the existing rows and requests the next unloaded page.
                refreshing = false;
                listener.onPullDownToRefresh(pageIndex);
            }
        }
    }

    public void closeDialog() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the UI thread.
        new Handler().post(new CloseDialogRunnable(this));
    }


    /**
     * 设置EmptyView状态
     *
     * @param emptyType 状态
     */
    public void setEmptyType(int emptyType) {
        // Once hidden, the list is shown again only by notifyDataSetChanged delivering rows or by
        // setShowModel(true).
        refreshListView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setEmptyType(emptyType);
    }

    /**
     * 设置模式<br/>
     * false: 显示EmptyView,点击时不弹出加载对话框直接刷新<br/>
     * true: 显示列表,点击EmptyView时弹出加载对话框并刷新<br/>
     */
    public void setShowModel(boolean showModel) {
        this.showModel = showModel;
        if (!showModel) {
            setEmptyType(1);
        } else {
            refreshListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void setListener(RefreshCallback listener) {
        // The listener is stored before refresh(), so the pull-down it triggers can call back.
        this.listener = listener;
        refresh();
    }


    /**
     * Also stored so that notifyDataSetChanged can notify it.
     */
    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        refreshListView.setAdapter(adapter);
    }

    /**
     * 添加fotter到ListView
     */
    public void addFotter(View view) {
        // Kept so setFotterVisible can toggle it; only the footer added most recently is tracked.
        this.footerView = view;
        ((ListView) refreshListView.getRefreshableView()).addFooterView(footerView, null, false);
    }

    /**
     * 设置fotter是否可见
     */
    public void setFotterVisible(boolean isVisible) {
        if (footerView != null) {
            if (isVisible) {
                footerView.setVisibility(VISIBLE);
            } else {
                footerView.setVisibility(GONE);
            }
        }
    }

    public void setPageSize(long pageSize) {
        this.pageSize = pageSize;
    }

    public void setList(List list) {
        // notifyDataSetChanged(List) changes this instance in place and then notifies the adapter,
        // so the adapter shows the change only if it reads this same list.
        this.list = list;
    }

    public List getList(){
        return list;
    }

    public PullToRefreshListView getRefreshListView() {
        return refreshListView;
    }

    public ListView getListView() {
        return refreshListView != null ? refreshListView.getRefreshableView() : null;
    }

    public boolean isRefresh() {
        return refreshing;
    }

    public boolean isCanLoadMore() {
        return canLoadMore;
    }


    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    public NormalEmptyView getEmptyView() {
        return emptyView;
    }

    /**
     * 加载对话框被取消时：取消正在进行的请求，结束刷新状态
     */
    static class ListViewCallback implements android.content.DialogInterface.OnCancelListener {
        private final AiLvGoListView listView;

        ListViewCallback(AiLvGoListView listView) {
            this.listView = listView;
        }

        @Override
        public void onCancel(android.content.DialogInterface dialog) {
            // Cancelling reaches only a request registered through addHandler.
            if (listView.handler != null) {
                listView.handler.cancel();
            }
            // Ends the pull animation directly, without calling dismissDialog.
            listView.refreshListView.onRefreshComplete();
        }
    }

    /**
     * 没有网络时：结束刷新状态
     */
    static class EmptyStateRunnable implements Runnable {
        private final AiLvGoListView listView;

        EmptyStateRunnable(AiLvGoListView listView) {
            this.listView = listView;
        }

        @Override
        public void run() {
            // onRefreshComplete also dismisses the LoadingDialog.
            listView.onRefreshComplete();
        }
    }

    /**
     * 上拉加载时没有网络（closeDialog）：结束刷新状态
     */
    static class CloseDialogRunnable extends EmptyStateRunnable {

        /**
         * Adds no behaviour of its own: it ends the refresh just as its parent does.
         */
        CloseDialogRunnable(AiLvGoListView listView) {
            super(listView);
        }
    }

}
