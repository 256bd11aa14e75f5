/*
 * Runs a three-page introduction in a ViewPager, updating the page dots, captions and buttons on
 * each page change, and reports the app launch to AreaApi when data is initialised. Skip and enter
 * take the same path: they store the "isFristStep" flag, open LoginActivity with a "guide" extra
 * and finish this screen. The launch reply's showTime and cacheTime strings are kept in
 * SystemPara.
 */
package com.melritix.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.base.BaseActivity;
import com.melritix.util.PrefsUtil;
import com.melritix.util.SystemPara;
import com.lidroid.xutils.util.LogUtils;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.HttpResultInfo;
import com.sdk.api.client.core.OnHttpResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity {

	private ViewPager viewPager;
	private List<View> pages;

	ImageView firstPoint;
	ImageView secondPoint;
	ImageView point3View;

	TextView description;
	TextView description2;

	LinearLayout pointLayout;
	RelativeLayout enterButton;
	private ImageView skipButton;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both cases do the same thing; the preference is written before the activity switch and
		// finish.
		case R.id.guide_skip:
			PrefsUtil.putBoolean("isFristStep", true);
			Intent intent = new Intent(GuidePageActivity.this, LoginActivity.class);
			intent.putExtra("guide", true);
			startActivity(intent);
			finish();
			break;
		case R.id.guide_enter:
			PrefsUtil.putBoolean("isFristStep", true);
			Intent intent2 = new Intent(GuidePageActivity.this, LoginActivity.class);
			intent2.putExtra("guide", true);
			startActivity(intent2);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		viewPager = (ViewPager) findView(R.id.guidepage_viewPager);
		firstPoint = (ImageView) findView(R.id.point1);
		secondPoint = (ImageView) findView(R.id.point2);
		point3View = (ImageView) findView(R.id.point3);
		enterButton = (RelativeLayout) findView(R.id.guide_enter);

		skipButton = (ImageView) findView(R.id.guide_skip);

		description = (TextView) findView(R.id.guide_description);
		description2 = (TextView) findView(R.id.guide_description2);

		pointLayout = (LinearLayout) findView(R.id.guide_point);
	}

	@Override
	protected void initData() {
		// The launch report is sent before the pages are built; its reply arrives later through
		// the callback and never touches the pager.
		reportLaunch();

		// The three page views are inflated once and reused; the list must be filled before
		// setAdapter because getCount reads its size.
		pages = new ArrayList<View>();
		View mPage0 = getLayoutInflater().inflate(R.layout.guidepage1, null);
		View mPage1 = getLayoutInflater().inflate(R.layout.guidepage2, null);
		View mPage2 = getLayoutInflater().inflate(R.layout.guidepage3, null);
		pages.add(mPage0);
		pages.add(mPage1);
		pages.add(mPage2);

		PageAdapter adapter = new PageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				LogUtils.e("onPageSelected_index:" + index);
				// Pages 0 and 1 show the dots, their own caption and skip; page 2 hides the dots,
				// captions and skip and shows only the enter button.
				switch (index) {
				case 0:
					firstPoint.setBackgroundResource(R.drawable.guidepage_point_selected);
					secondPoint.setBackgroundResource(R.drawable.guidepage_point);
					point3View.setBackgroundResource(R.drawable.guidepage_point);
					description.setVisibility(View.VISIBLE);
					description2.setVisibility(View.GONE);
					pointLayout.setVisibility(View.VISIBLE);
					skipButton.setVisibility(View.VISIBLE);
					enterButton.setVisibility(View.GONE);
					break;
				case 1:
					firstPoint.setBackgroundResource(R.drawable.guidepage_point);
					secondPoint.setBackgroundResource(R.drawable.guidepage_point_selected);
					point3View.setBackgroundResource(R.drawable.guidepage_point);
					description.setVisibility(View.GONE);
					description2.setVisibility(View.VISIBLE);
					pointLayout.setVisibility(View.VISIBLE);
					skipButton.setVisibility(View.VISIBLE);
					enterButton.setVisibility(View.GONE);
					break;
				case 2:
					firstPoint.setBackgroundResource(R.drawable.guidepage_point);
					secondPoint.setBackgroundResource(R.drawable.guidepage_point);
					point3View.setBackgroundResource(R.drawable.guidepage_point_selected);
					description.setVisibility(View.GONE);
					description2.setVisibility(View.GONE);
					pointLayout.setVisibility(View.GONE);
					skipButton.setVisibility(View.GONE);
					enterButton.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Serves the stored page views directly: instantiateItem adds the view at index 0 and returns
	 * it as the key, which is why isViewFromObject compares by identity, and destroyItem removes
	 * the same view by position.
	 */
	class PageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pages.get(arg1));
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pages.get(arg1), 0);
			return pages.get(arg1);
		}
	}

	@Override
	protected void initListeners() {
		skipButton.setOnClickListener(this);
		enterButton.setOnClickListener(this);
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_guidepage;
	}

	@Override
	protected void onResume() {
		isShowMessageView(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onMessageListener(WindowManager.LayoutParams messageLayoutParam) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Sends the launch report with null arguments. Only a successful reply is read; a failed
	 * request is ignored.
	 */
	private void reportLaunch() {

		AreaApi.reportLaunchApp(null, null, new OnHttpResult() {

			@Override
			public void onResult(boolean success, String msg, HttpResultInfo info) {
				LogUtils.e("onResult");
				if (success) {
					LogUtils.e("reportLaunch_success");
					try {
						String result = info.getDataString();
						LogUtils.e("result:" + result);
						JSONObject startJson = new JSONObject(result);
						// getString throws if either key is absent, and both are read before
						// either is stored, so SystemPara receives both values or neither; the
						// exception is only printed.
						String showTime = startJson.getString("showTime");
						String cacheTime = startJson.getString("cacheTime");
						LogUtils.e("showTime:" + showTime);
						LogUtils.e("cacheTime:" + cacheTime);
						SystemPara.setShowTime(showTime);
						SystemPara.setCacheTime(cacheTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
