/*
 * Shows a city picker and returns the choice to the caller. fillData shows the currentCity extra,
 * binds an adapter to names and fetches the city tree. Each city in each group is appended to
 * cities and, at the same index, its row text to names. Tapping a row returns that city's name and
 * id, tapping the current-city row returns only its text, and the letter bar scrolls to the first
 * city with the touched initial. Both choice paths end in choose, which sets RESULT_OK and
 * finishes.
 */
package com.melritix.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.view.MyLetterListView;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.city.summary.CityGroup;
import com.sdk.api.client.core.bean.city.summary.CitySummary;
import com.sdk.api.client.core.bean.city.summary.CityTreeRootBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市列表：currentCity（当前城市）；按首字母排列的城市，右侧字母条跳到该字母的城市，
 * 选中的城市以 cityName、cityId 返回给调用者（点当前城市只返回 cityName）
 */
public class CityListActivity extends BaseActivity {
	private ImageView iv_back;
	private TextView tv_title, tv_current;
	private View currentLayout;
	private ListView listView;
	private MyLetterListView letterListView;
	/**
	 * Kept parallel to names: index i in both lists is the same city, which is why a row position
	 * can be used directly as an index here.
	 */
	private List<CitySummary> cities = new ArrayList<CitySummary>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected int showLayoutView() {
		return R.layout.city_list;
	}

	@Override
	protected void setUpView() {
		iv_back = (ImageView) getViewById(R.id.iv_back);
		tv_title = (TextView) getViewById(R.id.tv_titletext);
		tv_current = (TextView) getViewById(R.id.citylist_location_city);
		currentLayout = getViewById(R.id.city_layout);
		listView = (ListView) getViewById(R.id.city_list);
		letterListView = (MyLetterListView) getViewById(R.id.cityLetterListView);
	}

	@Override
	protected void fillData() {
		tv_title.setText(R.string.citylist_title);
		tv_current.setText(getIntent().getStringExtra("currentCity"));
		adapter = new ArrayAdapter<String>(this, R.layout.city_list_item, names);
		listView.setAdapter(adapter);
		AreaApi.queryCityTree(null, new RequestListener<String>() {
			@Override
			public void onSuccess(String data) {
				CityTreeRootBean bean = JSON.parseObject(data, CityTreeRootBean.class);
				// A parsed body with any code other than 200 shows the server message and leaves
				// the list untouched.
				if (bean.getCode() != 200) {
					Toast.makeText(CityListActivity.this, bean.getMessage(), Toast.LENGTH_SHORT).show();
					return;
				}
				for (CityGroup group : JSON.parseArray(bean.getData(), CityGroup.class)) {
					for (CitySummary city : group.getSummaryList()) {
						cities.add(city);
						// Row text is the initial, four spaces, then the name.
						names.add(city.getInitial() + "    " + city.getName());
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(String msg) {
				Toast.makeText(CityListActivity.this, "请检查网络设置，加载数据失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		currentLayout.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes cities because rows and cities were appended together
				// in the same loop.
				choose(cities.get(position).getName(), cities.get(position).getId());
			}
		});
		letterListView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String letter) {
				// Selects the first city, in load order, whose initial equals the letter exactly;
				// with no match the list stays where it is.
				for (int i = 0; i < cities.size(); i++) {
					if (letter.equals(cities.get(i).getInitial())) {
						listView.setSelection(i);
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.city_layout:
			// The current city has no id here, so choose adds only cityName.
			choose(tv_current.getText().toString(), null);
			break;
		}
	}

	private void choose(String cityName, Long cityId) {
		Intent data = new Intent();
		data.putExtra("cityName", cityName);
		// cityId is put as a primitive long only when present, so a caller can tell the
		// current-city choice by the missing extra.
		if (cityId != null) {
			data.putExtra("cityId", cityId.longValue());
		}
		setResult(RESULT_OK, data);
		finish();
	}
}
