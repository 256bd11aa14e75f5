/*
 * Message screen that loads tourist messages from AreaApi.queryTouristMessage into a
 * pull-to-refresh list, ten at a time. page counts from 0 and becomes the request offset
 * page*pageSize. Pull-down resets page and clears the list, pull-up advances it, and
 * MessageListCallback appends each result or steps page back after a failure or an empty page.
 * When the first page arrives for a user with a stored token, the highest message id in it is
 * reported through readMessage, and ReadMessageCallback stores the unread count the server returns
 * in MyApplication. Without a network only the empty view is shown, and tapping it runs initData
 * again.
 */
package com.melritix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melritix.R;
import com.melritix.adapter.MessageAdapter;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseActivity;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.PullHeaderLayout;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.RootBean;
import com.sdk.api.client.core.bean.message.TouristMessage;
import com.sdk.api.client.core.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息管理页面
 */
public class MessageManageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	
	private ImageView backButton;	//返回按钮
	private TextView titleView;	//标题view
	private NormalEmptyView emptyView;	//空布局
	PullToRefreshListView listView;	//消息列表View
	List<TouristMessage> messages;	//消息数据
	MessageAdapter adapter;	//消息 适配器
	private String token;
	/**
	 * Zero-based page index; MessageListCallback only decrements it while it is above 0.
	 */
	long page = 0;	//页码
	private final long pageSize = 10;	//每页数据大小
	
//	---------------------------父类方法重写----------------------------------------
	
	@Override
	protected int showLayoutView() {
		return R.layout.activity_message_manage;
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.message);
		emptyView = (NormalEmptyView) findView(R.id.empty_view);
		listView = (PullToRefreshListView) findView(R.id.message_listView);
		 //设置下拉刷新header
		listView.setHeaderLayout(new PullHeaderLayout(this));
			        //自定义label
			        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
			        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
			        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
		
	}

	@Override
	protected void initData() {
		emptyView.setOnClickRefreshListener(new RefreshClickListener(this));
		if(!NetworkUtil.isOpenNetwork(this)){
			// Offline, the list, adapter and token are not set up; only the empty view shows until
			// RefreshClickListener calls initData again.
			setEmptyState(true);
		}else{
			showNetDialog();
			setEmptyState(false);
			token = PrefsUtil.getString("token", "");
			// Each initData call makes a new list and adapter, so a retry from the empty view
			// starts from a blank list.
			messages=new ArrayList<TouristMessage>();
			adapter = new MessageAdapter(this, messages);
			listView.setAdapter(adapter);
			loadMessages();
		}
	}
	
	
	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		listView.setOnRefreshListener(this);
	}
	
	
//	---------------------------事件处理----------------------------------------
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			
			case R.id.home_top_back:	//返回按钮
					finish();
					break;
			
		}
		
	}
	
	//--------------------------------------获取消息--------------------------------
	/**
	 * 获取消息
	 */
	final void loadMessages() {
		if (!"".equals(token) && token != null)
			AreaApi.setToken(token);
		// The offset is counted in messages, not pages. Example: page 2 sends offset 20 with limit
		// 10.
		AreaApi.queryTouristMessage(null, null, null, page * pageSize, pageSize, new MessageListCallback(this));
	}
	
	/**
	 * 已阅消息
	 */
	private void readMessage(Long  maxId) {
		if (!"".equals(token) && token != null)
			AreaApi.setToken(token);
		Logger.e("最大消息id："+maxId);
		AreaApi.readTouristMessage(maxId ,new ReadMessageCallback(MessageManageActivity.this));
		
	}
	
	@Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The rows are cleared and the adapter notified before the request, so the first page
        // replaces the old rows instead of joining them.
        page = 0;
        messages.clear();
        adapter.notifyDataSetChanged();
        loadMessages();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page is advanced before the request; MessageListCallback steps it back when the load
        // fails or the page is empty, so the next pull-up asks for the same page again.
        page++;
        loadMessages();
    }

	
	/**
	 * 设置空状态，正常状态
	 * @param empty	空状态是否显示
	 */
	final void setEmptyState(boolean empty) {
		if (empty) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * 消息列表的结果：追加这一页；登录用户看到第一页时，把其中最大的消息id报为已读。
	 * 失败时提示原因，列表为空则显示空页面。
	 */
	static class MessageListCallback implements RequestListener<String> {
		private final MessageManageActivity activity;

		MessageListCallback(MessageManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String data) {
			activity.dismissNetDialog();
			// The loading dialog and the refresh indicator are closed first, so they end whatever
			// the result; a failed code is handed to onError with the server message.
			activity.listView.onRefreshComplete();
			RootBean bean = JSON.parseObject(data, RootBean.class);
			if (bean == null || bean.getCode() == null || bean.getCode() != 200) {
				onError(bean == null ? null : bean.getMessage());
				return;
			}
			List<TouristMessage> list = JSON.parseArray(bean.getData(), TouristMessage.class);
			// An empty page after the first one means the end of the list. Example: with 25
			// messages, page 3 (offset 30) returns nothing, page drops back to 2 and the toast
			// appears.
			if (list == null || list.isEmpty()) {
				if (activity.page > 0) {
					activity.page--;
					ToastUtil.customToast(activity, "没有更多消息了");
				}
			} else {
				activity.messages.addAll(list);
			}
			activity.adapter.notifyDataSetChanged();
			// Emptiness is judged on the whole list, not on this page, so the no-data view only
			// appears when nothing at all has loaded.
			if (activity.messages.isEmpty()) {
				activity.emptyView.setEmptyType(NormalEmptyView.TYPE_NO_DATA);
				activity.setEmptyState(true);
				return;
			}
			activity.setEmptyState(false);
			// Only a non-empty first page with a stored token triggers the read report; later
			// pages and tourist sessions report nothing. Example: ids 7, 12 and 9 report 12.
			if (list != null && !list.isEmpty() && activity.page == 0 && activity.token != null && !"".equals(activity.token)) {
				Long maxId = null;
				for (TouristMessage message : list) {
					if (maxId == null || message.getId() > maxId) {
						maxId = message.getId();
					}
				}
				activity.readMessage(maxId);
			}
		}

		@Override
		public void onError(String msg) {
			activity.dismissNetDialog();
			activity.listView.onRefreshComplete();
			// Only a failed pull-up moves page back; a failed first page leaves page at 0.
			if (activity.page > 0) {
				activity.page--;
			}
			ToastUtil.customToast(activity, msg == null ? RequestListener.DEFAULT_FAILED_MESSAGE : msg);
			// Rows that are already loaded stay visible after a failed load; the empty view only
			// replaces an empty list.
			if (activity.messages.isEmpty()) {
				activity.setEmptyState(true);
			}
		}
	}

	// 已读上报的结果：服务器返回剩下的未读消息数，红点跟着它
	static class ReadMessageCallback implements RequestListener<String> {
		private final MessageManageActivity activity;

		ReadMessageCallback(MessageManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(String data) {
			RootBean bean = JSON.parseObject(data, RootBean.class);
			if (bean != null && bean.getCode() != null && bean.getCode() == 200 && bean.getData() != null) {
				// data is read as a decimal integer and replaces the app-wide unread count.
				MyApplication.unreadMessageCount = Integer.parseInt(bean.getData());
			} else if (bean != null) {
				Logger.e("已读上报失败：" + bean.getMessage());
			}
		}

		@Override
		public void onError(String msg) {
			Logger.e("已读上报失败：" + msg);
		}
	}

	// 空页面点击刷新：重新检查网络，从第一页加载
	static class RefreshClickListener implements View.OnClickListener {
		private final MessageManageActivity activity;

		RefreshClickListener(MessageManageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// page is reset before initData so that the reload starts from the first page.
			activity.page = 0;
			activity.initData();
		}
	}
}
