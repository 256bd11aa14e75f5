/*
 * Lets the user pick a province, a city and a district from three chained spinners, then hands the
 * combined text back to the caller as the activity result. All choices come from one string array
 * resource that is parsed on demand. fillData fills the province spinner and cascades through
 * showCities and showDistricts, and the selection listeners repeat that cascade whenever an upper
 * choice changes. The confirm button reads the three current selections, while back finishes
 * without setting a result.
 */
package com.melritix.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melritix.Base.BaseActivity;
import com.melritix.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：依次选省、市、区，确定后把地区（如“浙江省 杭州市 西湖区”）以"area"返回给个人信息页面
 */
public class SelectAreaActivity extends BaseActivity {

	private ImageView iv_back;
	private TextView iv_add;
	private Spinner spinner1;
	private Spinner spinner2;
	private Spinner spinner3;
	/**
	 * 地区数据：每项为 省|市:区,区;市:区,区
	 */
	private String[] regions;

	@Override
	protected int showLayoutView() {
		return R.layout.selectarea;
	}

	@Override
	protected void setUpView() {
		iv_back = (ImageView) getViewById(R.id.iv_back);
		iv_add = (TextView) getViewById(R.id.iv_add);
		spinner1 = (Spinner) getViewById(R.id.spinner1);
		spinner2 = (Spinner) getViewById(R.id.spinner2);
		spinner3 = (Spinner) getViewById(R.id.spinner3);
	}

	@Override
	protected void fillData() {
		// Every entry must contain a '|', and each city part must contain a ':'; otherwise indexOf
		// returns -1 and substring throws.
		regions = getResources().getStringArray(R.array.select_area_regions);
		List<String> provinces = new ArrayList<String>();
		for (String region : regions) {
			// The province name is the text before the first '|', so "P|C1:D1,D2;C2:D3" yields
			// "P".
			provinces.add(region.substring(0, region.indexOf('|')));
		}
		spinner1.setAdapter(adapter(provinces));
		// Starts the cascade from the first province so the city and district spinners are not
		// empty on first display.
		showCities(0);
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		// 换了省，市跟着换；换了市，区跟着换
		spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showCities(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Reads the province from spinner1 at callback time, so the city index is matched
				// against the cities of the province selected now.
				showDistricts(spinner1.getSelectedItemPosition(), position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_add:
			String province = (String) spinner1.getSelectedItem();
			String city = (String) spinner2.getSelectedItem();
			String district = (String) spinner3.getSelectedItem();
			// 直辖市的省和市同名，只写一次
			String area = province.equals(city) ? province + " " + district : province + " " + city + " " + district;
			Intent intent = new Intent();
			intent.putExtra("area", area);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 某省的各个市，形如 市:区,区
	 */
	private String[] cities(int province) {
		String region = regions[province];
		// Takes everything after the '|' and splits it on ';', so "P|C1:D1,D2;C2:D3" gives
		// ["C1:D1,D2", "C2:D3"]; split drops trailing empty pieces.
		return region.substring(region.indexOf('|') + 1).split(";");
	}

	private void showCities(int province) {
		List<String> names = new ArrayList<String>();
		for (String city : cities(province)) {
			names.add(city.substring(0, city.indexOf(':')));
		}
		spinner2.setAdapter(adapter(names));
		// Resets the districts to the first city of the new province, because the old district
		// list belonged to another province.
		showDistricts(province, 0);
	}

	private void showDistricts(int province, int city) {
		String[] cities = cities(province);
		// Guards against a city index left over from another province, such as index 2 when this
		// province has only two cities; the district spinner then keeps its old contents.
		if (city >= cities.length) {
			return;
		}
		// Takes the text after the ':' and splits it on ',', so "C1:D1,D2" gives districts D1 and
		// D2.
		String districts = cities[city].substring(cities[city].indexOf(':') + 1);
		List<String> names = new ArrayList<String>();
		for (String district : districts.split(",")) {
			names.add(district);
		}
		spinner3.setAdapter(adapter(names));
	}

	private ArrayAdapter<String> adapter(List<String> items) {
		// Each call builds a new adapter over the given list, so setting it on a spinner replaces
		// that spinner's old items and selection.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}
}
