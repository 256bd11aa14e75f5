/*
 * Fixes the order in which an Activity subclass is set up. onCreate sets the layout, then finds
 * views, then attaches listeners, then fills data. Each step relies on the one before: views exist
 * only after setContentView, and data is filled after listeners are attached.
 */
package com.melritix.Base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Activity的基类：onCreate中依次设置布局、初始化控件、设置监听、填充数据
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run first; before this, setUpView's findViewById calls would return null.
		setContentView(showLayoutView());
		setUpView();
		setListener();
		fillData();
	}

	/**
	 * 获取布局中的控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getViewById(int id) {
		// The cast is unchecked, so asking for the wrong view type fails with ClassCastException
		// where the result is assigned, not here.
		return (T) findViewById(id);
	}
}
