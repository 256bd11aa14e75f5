/*
 * Base fragment that inflates the layout from getLayoutId, then, once the activity exists, runs
 * initView, initListeners, initListener and initData in that order. With setSaveView(true) the
 * inflated root survives view recreation and the hooks run only the first time. Otherwise both the
 * inflation and the hooks repeat each time the view is rebuilt. It also offers the shared list
 * loader, the loading dialog and navigation to spot and area detail pages by class name.
 */
package com.melritix.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melritix.util.LoadingDialog;
import com.melritix.util.NetDataLoader;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment的基类
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	protected abstract int getLayoutId();

	protected abstract void initView();

	protected abstract void initData();

	protected void initListeners() {
	}

	/**
	 * 设置监听器（ScenicDetailFragment重写这个方法，与initListeners()一起调用）
	 */
	protected void initListener() {
	}

	/**
	 * Kept between onCreateView calls when saveView is true, so findViewInRoot keeps returning the
	 * same views.
	 */
	private View rootView;
	private boolean saveView;
	/**
	 * Set on the first init pass and consulted only when saveView is true.
	 */
	private boolean viewInited;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// setSaveView must be called before the first onCreateView to have any effect, for example
		// right after construction.
		if (saveView) {
			if (rootView == null) {
				rootView = inflater.inflate(getLayoutId(), container, false);
			}
		} else {
			rootView = inflater.inflate(getLayoutId(), container, false);
		}

		return rootView;
	}

	public void setSaveView(boolean save) {
		saveView = save;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With saveView false the hooks run on every call. With saveView true they run only once,
		// because viewInited stays true alongside the saved root.
		if (!saveView || !viewInited) {
			viewInited = true;
			initView();
			initListeners();
			initListener();
			initData();
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}

	/**
	 * 获取组建
	 */
	protected <T extends View> T findView(int id) {
		// Searches the whole activity hierarchy, so it can also find views outside this fragment.
		// It needs getActivity to be non-null.
		return (T) getActivity().findViewById(id);
	}

	protected <T extends View> T findViewInRoot(int id) {
		// Needs onCreateView to have run first, because rootView is null before that.
		return (T)rootView.findViewById(id);
	}

	public boolean isNotEmpty(String str) {
		return !TextUtils.isEmpty(str);
	}

	/**
	 * 获取网络解析List
	 */
	public List parserToList(Context context, String url, Class cla) {
		String parseData = "";
		// An empty url or empty response yields this empty list, never null.
		List objList = new ArrayList<>();
		if (isNotEmpty(url)) {
			parseData = NetDataLoader.getNetData(url, context);
			if (isNotEmpty(parseData)) {
				objList = JSON.parseArray(parseData, cla);
			}
		}
		return objList;
	}

	/**
	 * 显示加载对话框
	 */
	public void showNetDialog() {
		// Cancelling the dialog routes through FragmentNetDialogCallback, which calls
		// dismissNetDialog.
		LoadingDialog.show(getActivity(), true, false, new FragmentNetDialogCallback(this));
	}

	/**
	 * 关闭加载对话框
	 */
	public void dismissNetDialog() {
		LoadingDialog.dismiss();
	}

	/**
	 * 跳转景点详情（按类名指定页面，基类不依赖子类所在页面的代码）
	 */
	public void getOpenSpotDetail(Long spotId) {
		Intent intent = new Intent();
		intent.setClassName(getActivity(), "com.melritix.activity.ScenicSpotsDetailActivity");
		intent.putExtra("spotId", spotId);
		startActivity(intent);
	}

	/**
	 * 跳转景区详情
	 */
	public void getOpenScenicDetail(Long areaId, String areaName) {
		Intent intent = new Intent();
		intent.setClassName(getActivity(), "com.melritix.activity.ScenicDetailActivity");
		intent.putExtra("areaId", areaId);
		intent.putExtra("areaName", areaName);
		startActivity(intent);
	}

	/**
	 * 加载对话框被取消时关闭它
	 */
	static class FragmentNetDialogCallback implements DialogInterface.OnCancelListener {

		private final BaseFragment fragment;

		FragmentNetDialogCallback(BaseFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			fragment.dismissNetDialog();
		}
	}

}
