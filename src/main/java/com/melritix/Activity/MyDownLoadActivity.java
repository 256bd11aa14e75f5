/*
 * Downloads screen that lists the stored audio packs from DownloadDao, with an edit mode for
 * selecting and deleting them. The edit button swaps itself for a cancel button, shows the
 * selection panel and switches the adapter into editing, and cancel reverses each of those steps.
 * editMode is shared with ItemClickListener, which opens AreaMapActivity for a tapped pack only
 * outside edit mode. Deleting asks for confirmation first; ConfirmDeleteListener then removes each
 * pack's files, its directory and its DownloadDao record. allSelect, cancelSelect and initDelete
 * are public methods that set the select-all icon and the delete button state.
 */
package com.melritix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melritix.R;
import com.melritix.adapter.MyDownloadAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.dialog.ConfirmDialog;
import com.melritix.dialog.OnDialogClickListener;
import com.melritix.model.MyDownload;
import com.melritix.util.DownloadDao;
import com.melritix.util.StorageUtil;
import com.melritix.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.List;

/**
 * 我的下载页面
 */
public class MyDownLoadActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	
	private ImageView backButton;	//返回按钮
	private TextView titleView;	//标题view
	ImageView editButton;	//缓存编辑按钮
	TextView cancelButton;	//消息编辑取消按钮
	PullToRefreshListView listView;	//列表View
	RelativeLayout selectPanel;	//面板
	private ImageView allSelectButton;	//全选按钮
	private TextView multiDeleteButton;	//批量删除按钮
	/**
	 * Mirrors the select-all icon; the click handler, allSelect and cancelSelect always change the
	 * two together.
	 */
	private boolean allSelected;	//是否是全选模式
	MyDownloadAdapter adapter;	//适配器
	List<MyDownload> downloads;	//缓存列表数据
	boolean editMode = false; //是否是编辑模式

//	---------------------------父类方法重写----------------------------------------
	
	@Override
	protected int showLayoutView() {
		return R.layout.activity_mydownload;
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		editButton = (ImageView) findView(R.id.home_top_feedback);
		cancelButton = (TextView) findView(R.id.home_top_right_tv);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		editButton.setVisibility(View.VISIBLE);
		titleView.setText(R.string.mine_download);
		cancelButton.setText(R.string.cancel);
		editButton.setImageResource(R.drawable.selector_mydownload_cancel);
		listView = (PullToRefreshListView) findView(R.id.myDownLoad_listview);
		selectPanel = (RelativeLayout) findView(R.id.myDownLoad_select_panel);
		allSelectButton = (ImageView) findView(R.id.myDownLoad_allSelect);
		multiDeleteButton = (TextView) findView(R.id.myDownLoad_multiDelete);
		// Pulling is disabled from the start, and onRefresh only ends the indicator because there
		// is nothing to reload.
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
	 //自定义label
        listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
        listView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
        listView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");
	}

	@Override
	protected void initData() {
		downloads =  DownloadDao.queryAllMyDownload();
		// When the query returns null no adapter is set; the select-all and delete handlers check
		// adapter before using it.
		if(downloads!=null){
			adapter = new MyDownloadAdapter(this,downloads);
			listView.setAdapter(adapter);
		}

	}
	
	
	@Override
	protected void initListener() {
		backButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		allSelectButton.setOnClickListener(this);
		multiDeleteButton.setOnClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(new ItemClickListener(this));
	}
	
	
//	---------------------------事件处理----------------------------------------
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
			
			case R.id.home_top_back:	//返回按钮
					finish();
					break;
			case R.id.myDownLoad_allSelect:	//全选按钮
				// Select-all toggles, and the icon and the adapter always receive the new state
				// together. Example: the first tap selects everything and the second clears it.
				if (allSelected) {
					allSelected = false;
					allSelectButton.setImageResource(R.drawable.icon_unelect);
					if (adapter != null) {
						adapter.setAllSelected(false);
					}	
				} else {
					allSelected = true;
					allSelectButton.setImageResource(R.drawable.icon_right);
					if (adapter != null) {
						adapter.setAllSelected(true);
					}
				}	
			break;
			case R.id.myDownLoad_multiDelete:	//批量删除按钮
				if (adapter != null) {
					List<MyDownload> deleteList = adapter.getSelectList();
					// A null or empty selection shows a toast; otherwise the confirmation dialog
					// opens and the method returns.
					if (deleteList != null && deleteList.size() > 0) {
						confirmDelete(deleteList);
						return;
					} else {
						ToastUtil.TextToast(this, "请选择删除的景区", Toast.LENGTH_SHORT);
					}
				}
				break;
			case R.id.home_top_feedback:	//缓存编辑按钮
				// Entering edit mode turns pull-to-refresh off and passes editor flag 1 and this
				// activity to the adapter; cancel passes 0.
				editButton.setVisibility(View.GONE);
				cancelButton.setVisibility(View.VISIBLE);
				selectPanel.setVisibility(View.VISIBLE);
				listView.setPullToRefreshEnabled(false);
				editMode = true;
				adapter.setEditor(1, this);
				break;
			case R.id.home_top_right_tv:	//取消按钮
				selectPanel.setVisibility(View.GONE);
				cancelButton.setVisibility(View.GONE);
				editButton.setVisibility(View.VISIBLE);
				listView.setPullToRefreshEnabled(true);
				editMode = false;
				adapter.setEditor(0, this);
				break;
		}
		
	}
	

	/**
	 * 删除确认弹窗
	 */
	private void confirmDelete(List<MyDownload> deleteList) {
		
		ConfirmDialog dialog = new ConfirmDialog(this);
		dialog.setTitle("删除所选项?");
		dialog.setContent("点击\"确定\"删除所选内容");
		dialog.setLeftButton("取消", null);
		// The left button has no listener; only the right one deletes, using the selection
		// captured now.
		dialog.setRightButton("确定", new ConfirmDeleteListener(this, deleteList));
		dialog.show();
		
	}
	
	public void allSelect(){
		allSelected = true;
		allSelectButton.setImageResource(R.drawable.icon_right);
	}
	
	public void cancelSelect(){
		allSelected = false;
		allSelectButton.setImageResource(R.drawable.icon_unelect);	
	}
	/**
	 * 设置是否可删除
	 * @param mode 是否可以删除
	 */
	public void initDelete(boolean mode){
		// true enables the delete button and colours it red; false disables it and greys it out.
		if(mode){
			multiDeleteButton.setEnabled(true);
			multiDeleteButton.setTextColor(getResources().getColor(R.color.light_red));
			
		}else{
			multiDeleteButton.setEnabled(false);
			multiDeleteButton.setTextColor(getResources().getColor(R.color.light_grey));
		}
	}
		
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		listView.onRefreshComplete();
	}

	/**
	 * 点击一个音频包：非编辑状态下打开该景区的导览地图（在编辑状态下由选择框选择）
	 */
	static class ItemClickListener implements AdapterView.OnItemClickListener {

		private final MyDownLoadActivity activity;

		ItemClickListener(MyDownLoadActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Object item = parent.getItemAtPosition(position);
			// Taps are ignored in edit mode and on rows whose item is not a MyDownload.
			if (activity.editMode || !(item instanceof MyDownload)) {
				return;
			}
			MyDownload download = (MyDownload) item;
			Intent intent = new Intent(activity, AreaMapActivity.class);
			// The area id is put in as a Long under "areaID", next to the area name.
			intent.putExtra("areaID", Long.valueOf(download.getAreaId()));
			intent.putExtra("areaName", download.getAreaName());
			activity.startActivity(intent);
		}
	}

	/**
	 * 确认删除：删除所选音频包的音频文件和记录，刷新列表
	 */
	static class ConfirmDeleteListener implements OnDialogClickListener {

		private final MyDownLoadActivity activity;
		private final List<MyDownload> deleteList;

		ConfirmDeleteListener(MyDownLoadActivity activity, List<MyDownload> deleteList) {
			this.activity = activity;
			this.deleteList = deleteList;
		}

		@Override
		public void onClick(View v) {
			String mp3Dir = StorageUtil.getDirResource() + "mp3" + File.separator;
			for (MyDownload download : deleteList) {
				// 音频包目录里的文件，以及播放用的同名文件
				File dir = download.getPath() == null ? null : new File(download.getPath());
				// A null path, or a path that listFiles cannot read as a directory, gives no
				// files, so nothing is deleted there; the directory delete and the record removal
				// still run.
				File[] files = dir == null ? null : dir.listFiles();
				if (files != null) {
					for (File file : files) {
						new File(mp3Dir + file.getName()).delete();
						file.delete();
					}
				}
				// The files go first because File.delete does not remove a directory that still
				// has entries.
				if (dir != null) {
					dir.delete();
				}
				// The record is removed whatever happened to the files, since the delete results
				// are not checked.
				DownloadDao.delMyDownload(download.getAreaId());
			}
			// The deleted packs are removed from the activity's list, then select-all is cleared
			// on the adapter.
			activity.downloads.removeAll(deleteList);
			activity.adapter.setAllSelected(false);
		}
	}

}
