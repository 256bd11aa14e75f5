/*
 * Static screen that shows the shared title bar with the back button and the mine_event title,
 * loads no data, and closes when back is tapped.
 */
package com.melritix.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.base.BaseActivity;

/**
 * 我的活动页面
 */
public class MineActivitiesActivity extends BaseActivity {
	
	private ImageView backButton;	//返回按钮
	private TextView titleView;	//标题view

//	---------------------------父类方法重写----------------------------------------
	
	@Override
	protected int showLayoutView() {
		return R.layout.activity_mineactivities;
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.mine_event);
		
	}

	@Override
	protected void initData() {
		
	}
	
	
	@Override
	protected void initListener() {
		
		backButton.setOnClickListener(this);
	}
	
	
//	---------------------------事件处理----------------------------------------
	
	@Override
	public void onClick(View v) {
		
		// Only the back button is registered in initListener, so it is the one view whose click
		// this handler acts on.
		switch(v.getId()){
			
			case R.id.home_top_back:	//返回按钮
					finish();
					break;
			
		}
		
	}

}
