/*
 * Lists messages stored through DbHelper in a pull-to-refresh list and lets the user open one,
 * delete one by long click, or clear them all. One List object, list, is handed to
 * PullMessageAdapter in fillData. Every later reload clears it and refills it in place before
 * notifyDataSetChanged, so the adapter keeps reading the same object. onResume and onRefresh load
 * it in reversed database order, and row positions are turned into indices counted from the end.
 * After each change, noMessageLayout is shown only when the list is empty.
 */
package com.melritix.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melritix.Adapter.PullMessageAdapter;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.Utils.DbHelper;
import com.melritix.entity.Message;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.DbException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 我的消息界面
 */
public class PushMessageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemLongClickListener {

	private ImageView iv_back;
	private TextView tv_title, tv_clear;
	private PullToRefreshListView listView;
	private PullMessageAdapter adapter;
	/**
	 * Backs the adapter as the same object, so contents change through clear, add and remove
	 * rather than by assigning a new list.
	 */
	private List<Message> list;
	private LinearLayout noMessageLayout;
	
	@Override
	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		
		case R.id.tv_clear:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("确定要删除消息列表？");
			// 确定
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Deletes every message now held in list, then reloads from the database
						// instead of assuming it is empty. If deleteAll throws DbException, list
						// is left untouched and the error is only logged.
						DbHelper.getInstance().deleteAll(list);
						list.clear();
						list.addAll(DbHelper.findAllMessages());
						if (list == null) 
							list = new ArrayList<Message>();
						if (list.size() == 0) 
							noMessageLayout.setVisibility(View.VISIBLE);
						else 
							noMessageLayout.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			});
			// 取消
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.show();
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void setUpView() {
		listView = (PullToRefreshListView) getViewById(R.id.mine_pullmessage_listview);
		iv_back = (ImageView) getViewById(R.id.iv_back);
		tv_title = (TextView) getViewById(R.id.tv_titletext);
		tv_clear = (TextView) getViewById(R.id.tv_clear);
		tv_clear.setVisibility(View.VISIBLE);
		noMessageLayout = (LinearLayout) getViewById(R.id.mine_pullmessage_none);
	}

	@Override
	protected void fillData() {
		MobclickAgent.onEvent(this, "PushMessageActivity");
		tv_title.setText("我的消息");
		tv_clear.setText("清除列表");
		listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		listView.setOnRefreshListener(this);

		// Loaded in database order here; onResume and onRefresh reload it reversed.
		list = DbHelper.findAllMessages();;
		if (list == null) 
			list = new ArrayList<Message>();
		if (list.size() == 0) 
			noMessageLayout.setVisibility(View.VISIBLE);
		else 
			noMessageLayout.setVisibility(View.GONE);
		
		adapter = new PullMessageAdapter(this, list);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Copies the results back to front, so the last database row becomes index 0: rows A,
			// B, C end up as C, B, A.
			list.clear();
			List<Message> tempList = new ArrayList<Message>();
			tempList = DbHelper.findAllMessages();
			if(tempList != null && tempList.size() > 0){
				for(int i = 0; i < tempList.size(); i++){
					list.add(tempList.get(tempList.size() - i - 1));
				}
			}
			
			if (list == null) 
				list = new ArrayList<Message>();
			if (list.size() == 0) 
				noMessageLayout.setVisibility(View.VISIBLE);
			else 
				noMessageLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		tv_clear.setOnClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(this);
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_pushmessage;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row position is counted from the end of list: with five messages, position 1 gives
		// index 4 and position 5 gives index 0. The message is marked read and saved before it is
		// passed to MessageDetail.
		Message itemMessage = list.get(list.size() - position);
		itemMessage.setIs_read(1);
		DbHelper.saveDataToDb(itemMessage);
		Intent detailIntent = new Intent(this,
				MessageDetail.class);
		detailIntent.putExtra("Message", itemMessage);
		startActivity(detailIntent);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		list.clear();
		list.addAll(DbHelper.findAllMessages());
		// Reversing the fresh load gives the same order that onResume builds.
		Collections.reverse(list);

		if (list == null) 
			list = new ArrayList<Message>();
		if (list.size() == 0) 
			noMessageLayout.setVisibility(View.VISIBLE);
		else 
			noMessageLayout.setVisibility(View.GONE);
		
		// The adapter is refreshed now; the end of the pull animation runs one second later, on the
		// list view's thread.
		adapter.notifyDataSetChanged();
		listView.postDelayed(new Runnable() {
			public void run() {
				listView.onRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, final long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("确定要删除这条消息？");
		// 确定
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Uses the same end-counted index as onItemClick. The database row is deleted
					// first, and a DbException skips the removal from list, so list and database
					// stay matched.
					DbHelper.getInstance().delete(list.get(list.size() - position));
					list.remove(list.size() - position);
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (list.size() == 0) 
					noMessageLayout.setVisibility(View.VISIBLE);
				else 
					noMessageLayout.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		});
		// 取消
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		builder.show();
		
		// Returning true consumes the long click, so no item click is delivered for it.
		return true;
	}
}
