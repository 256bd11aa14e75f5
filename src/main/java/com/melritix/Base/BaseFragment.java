/*
 * Gives Fragment subclasses the same setup order as BaseActivity. The layout is inflated in
 * onCreateView and kept as rootView. Views, listeners and data are set up in onActivityCreated,
 * once the view exists.
 */
package com.melritix.Base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment的基类：onCreateView加载布局，onActivityCreated中依次初始化控件、设置监听、填充数据
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Set only in onCreateView, so getViewById called before then throws NullPointerException.
	 */
	private View rootView;

	/**
	 * 显示的布局ID
	 */
	protected abstract int showLayoutView();

	/**
	 * 初始化控件
	 */
	protected abstract void setUpView();

	/**
	 * 填充数据
	 */
	protected abstract void fillData();

	/**
	 * 设置监听
	 */
	protected abstract void setListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(showLayoutView(), container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView has returned, so getViewById inside setUpView finds views in
		// rootView.
		setUpView();
		setListener();
		fillData();
	}

	/**
	 * An empty default, so subclasses that handle no clicks need not override it.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * 获取布局中的控件
	 */
	public View getViewById(int id) {
		// Searches only this fragment's own view tree, not the activity's.
		return rootView.findViewById(id);
	}
}
