/*
 * Shows the about screen: it sets the title, appends the installed version name to a label, and
 * closes when the back arrow is tapped.
 */
package com.melritix.Activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.Base.BaseActivity;
import com.melritix.R;

/**
 * 关于页面：应用图标、名称和当前版本
 */
public class AboutActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView tv_titletext;
	private TextView currentVersion;

	@Override
	protected int showLayoutView() {
		return R.layout.mine_setting_about;
	}

	@Override
	protected void setUpView() {
		iv_back = (ImageView) getViewById(R.id.iv_back);
		tv_titletext = (TextView) getViewById(R.id.tv_titletext);
		currentVersion = (TextView) getViewById(R.id.mine_set_currentversion);
	}

	@Override
	protected void fillData() {
		tv_titletext.setText(R.string.set_about);
		try {
			// Reads this package's own versionName. For example, a label "Version " with
			// versionName "2.1" displays "Version 2.1". If the lookup fails, the label keeps its
			// layout text.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			currentVersion.setText(getString(R.string.set_currentversion) + versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_back) {
			finish();
		}
	}
}
