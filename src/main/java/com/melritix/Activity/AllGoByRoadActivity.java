/*
 * Shows a grid of visited places, either the signed-in user's own or another user's. initData
 * picks the source from the type extra. "otherPeople" loads the user given by the userId extra
 * through AreaApi. Anything else, including a missing extra, loads the current user's list through
 * ApiClient. Each load installs a new adapter on the grid and toggles the empty text.
 */
package com.melritix.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.LatestAreaAdapter;
import com.melritix.adapter.RoadTakenAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.sdk.api.client.core.ApiClient;
import com.sdk.api.client.core.ApiHttpHandler;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.ICallback;
import com.sdk.api.client.core.bean.area.scenic.AreaListResult;
import com.sdk.api.client.core.bean.area.scenic.LatestArea;

import java.util.ArrayList;
import java.util.List;

/**
 * 去过的所有地方：type为"mine"时是我去过的（需要登录），"otherPeople"时是userId这个用户去过的
 */
public class AllGoByRoadActivity extends BaseActivity {

	private ImageView backButton;
	private TextView titleView;
	GridView areaGrid;
	TextView emptyView;

	@Override
	protected int showLayoutView() {
		return R.layout.activity_all_go_by_road;
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		titleView = (TextView) findView(R.id.home_top_title);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		areaGrid = (GridView) findView(R.id.allGoByRoad_grid);
		emptyView = (TextView) findView(R.id.allGoByRoad_empty);
	}

	@Override
	protected void initData() {
		if ("otherPeople".equals(getIntent().getStringExtra("type"))) {
			titleView.setText("TA去过的地方");
			// A missing userId extra is passed as -1.
			loadHisAreas(getIntent().getLongExtra("userId", -1L));
		} else {
			titleView.setText("我去过的地方");
			loadMyAreas();
		}
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.home_top_back) {
			finish();
		}
	}

	private void loadMyAreas() {
		// The stored token, or an empty string when none is saved, is set before the call so that
		// the request is made as the current user.
		ApiClient.setToken(PrefsUtil.getString("token", ""));
		ApiClient.queryMyLatestArea(null, new ApiHttpHandler<AreaListResult>() {
			@Override
			public void onSuccess(AreaListResult info) {
				if (info != null && info.getIsSuccess()) {
					areaGrid.setAdapter(new RoadTakenAdapter(AllGoByRoadActivity.this, info.getDtoList()));
					showEmpty(info.getDtoList().isEmpty());
				} else {
					// A null result is reported as a network problem. A result that is not
					// successful is reported as an expired login.
					ToastUtil.customToast(AllGoByRoadActivity.this, info == null ? "网络异常，请稍后重试" : "登录已过期，请重新登录");
				}
			}
		});
	}

	private void loadHisAreas(long userId) {
		AreaApi.queryHisLatestArea(userId, null, new ICallback<List<LatestArea>>() {
			@Override
			public void onSuccess(int resultCode, List<LatestArea> data) {
				// Only result code 100 updates the grid; any other code in onSuccess leaves the
				// screen as it was.
				if (resultCode == 100) {
					if (data == null) {
						// A null list is treated as empty, so the grid is cleared and the empty
						// text is shown.
						data = new ArrayList<LatestArea>();
					}
					areaGrid.setAdapter(new LatestAreaAdapter(AllGoByRoadActivity.this, data));
					showEmpty(data.isEmpty());
				}
			}

			@Override
			public void onFail(int errCode, String errMsg) {
				ToastUtil.customToast(AllGoByRoadActivity.this, errMsg);
			}
		});
	}

	final void showEmpty(boolean empty) {
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
	}
}
