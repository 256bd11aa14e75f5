/*
 * Shows a status message from an inflated layout and switches it between hidden, load-failed,
 * no-data and network-error states, each setting the text and whether the container is clickable.
 * Registering a refresh listener attaches it to the inner refresh view and forces the
 * network-error state.
 */
package com.melritix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;

/**
 * 通用界面空数据空页面
 */
public class NormalEmptyView extends RelativeLayout {

	/** 默认隐藏 */
	public static final int TYPE_HIDDEN = 1;
	/** 加载失败 */
	public static final int TYPE_LOAD_FAILED = 2;
	/** 暂无数据 */
	public static final int TYPE_NO_DATA = 3;
	/** 网络异常 */
	public static final int TYPE_NETWORK_ERROR = 4;

	private int emptyType;

	public TextView emptyTextView;
	private ProgressBar loadingBar;
	private TextView refreshView;
	
	private String noDataText = "暂无数据，点击刷新";
	private String hiddenText = "";
	private String loadFailedText = "加载失败，点击重新加载";
	private String networkErrorText = "网络哥也去旅行了";

	public NormalEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflates into this view, so the findViewById calls below find the layout's children.
		LayoutInflater.from(context).inflate(R.layout.normal_empty, this);

		emptyTextView = findViewById(R.id.tv_empty_text);
		loadingBar = findViewById(R.id.pb_empty_loading);
		refreshView = findViewById(R.id.tv_refresh);

		setEmptyType(TYPE_HIDDEN);
	}

	/**
	 * Every case also hides the loading bar; an unmatched type changes nothing on screen but is
	 * still stored in emptyType.
	 */
	public void setEmptyType(int type) {
		switch (type) {
		case TYPE_HIDDEN:
			emptyTextView.setText(hiddenText);
			loadingBar.setVisibility(GONE);
			setClickable(false);
			break;
		case TYPE_LOAD_FAILED:
			emptyTextView.setText(loadFailedText);
			loadingBar.setVisibility(GONE);
			setClickable(true);
			break;
		case TYPE_NO_DATA:
			emptyTextView.setText(noDataText);
			loadingBar.setVisibility(GONE);
			setClickable(true);
			break;
		case TYPE_NETWORK_ERROR:
			emptyTextView.setText(networkErrorText);
			loadingBar.setVisibility(GONE);
			setClickable(true);
			break;
		}
		emptyType = type;
	}
	
	public int getEmptyType(){
		return emptyType;
	}

	public void setEmptyStr(String string) {
		// Only stored; the new text appears on the next setEmptyType(TYPE_NO_DATA).
		this.noDataText = string;
	}
	
	public void setOnClickRefreshListener(View.OnClickListener listener) {
		// Registering a listener always switches to the network-error message, whatever state was
		// set before.
		setEmptyType(TYPE_NETWORK_ERROR);
		refreshView.setOnClickListener(listener);
	}

	/**
	 * 刷新回调：点击刷新时调用 onClickRefresh()
	 */
	public void setOnClickRefreshListener(final OnClickRefreshListener listener) {
		setOnClickRefreshListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickRefresh();
			}
		});
	}

	/**
	 * 点击刷新的回调
	 */
	public interface OnClickRefreshListener {
		void onClickRefresh();
	}
}
