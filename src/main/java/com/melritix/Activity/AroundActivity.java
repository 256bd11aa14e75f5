/*
 * Lists nearby merchants for the city in the cityName extra and reloads them whenever the category
 * or sort changes. The category comes from a dropdown whose four rows map by position onto TYPES.
 * The sort toggles between distance and score. getMerchants reads both fields together with the
 * device position stored in preferences. Each response replaces the merchant list, and tapping a
 * merchant opens a map search for its name in WebActivity.
 */
package com.melritix.Activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melritix.Adapter.MerchantAdapter;
import com.melritix.Base.BaseActivity;
import com.melritix.R;
import com.melritix.entity.Circum;
import com.melritix.util.PrefsUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 附近：titlename（标题）、cityName（城市名）；城市的周边商家，按类别（全部/美食/住宿/购物）筛选，
 * 按距离或评分排序，点一家打开它的附近搜索页（WebActivity，type=around）
 */
public class AroundActivity extends BaseActivity {
	/**
	 * Indexed like the four dropdown rows. The null first entry means all categories and makes
	 * getMerchants leave out the type parameter.
	 */
	private static final String[] TYPES = { null, "restaurant", "hotel", "shop" };
	private ImageView iv_back;
	private TextView tv_title, tv_type, tv_sort;
	private ListView listView;
	private PopupWindow typePopup;
	private List<Circum> merchants = new ArrayList<Circum>();
	private MerchantAdapter adapter;
	private String cityName;
	private String type;
	/**
	 * Only "distance" and "score" are used. It starts at distance and flips on each tap of the
	 * sort control, which then refetches.
	 */
	private String sort = "distance";

	@Override
	protected int showLayoutView() {
		return R.layout.activity_around;
	}

	@Override
	protected void setUpView() {
		iv_back = (ImageView) getViewById(R.id.iv_back);
		tv_title = (TextView) getViewById(R.id.tv_titletext);
		tv_type = (TextView) getViewById(R.id.type);
		tv_sort = (TextView) getViewById(R.id.sort);
		listView = (ListView) getViewById(R.id.lvjing_around_list);
	}

	@Override
	protected void fillData() {
		tv_title.setText(getIntent().getStringExtra("titlename"));
		cityName = getIntent().getStringExtra("cityName");
		adapter = new MerchantAdapter(merchants, this);
		listView.setAdapter(adapter);
		getMerchants();
	}

	@Override
	protected void setListener() {
		iv_back.setOnClickListener(this);
		getViewById(R.id.lvjing_around_type).setOnClickListener(this);
		getViewById(R.id.lvjing_around_sort).setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(AroundActivity.this, WebActivity.class);
				// The query carries the merchant name and the stored position as
				// longitude,latitude, falling back to 0,0 when no position has been saved.
				intent.putExtra("urlvalue", "http://m.amap.com/?k=" + merchants.get(position).getName() + "&user_loc="
						+ PrefsUtil.getString("gpsLongitude", "0") + "," + PrefsUtil.getString("gpsLatitude", "0"));
				intent.putExtra("webtype", merchants.get(position).getName());
				intent.putExtra("type", "around");
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.lvjing_around_type:
			showTypePopup(v);
			break;
		case R.id.lvjing_around_sort:
			sort = sort.equals("distance") ? "score" : "distance";
			tv_sort.setText(sort.equals("distance") ? R.string.around_sort_distance : R.string.around_sort_score);
			getMerchants();
			break;
		// Clicks on the dropdown rows land here, since their ids are not among the cases above.
		// The matching row index picks the type, and the row's own text becomes the category
		// label.
		default:
			// 类别弹窗的四项：全部、美食、住宿、购物
			int[] ids = { R.id.popup_zhoubian_text1, R.id.popup_zhoubian_text2, R.id.popup_zhoubian_text3,
					R.id.popup_zhoubian_text4 };
			for (int i = 0; i < ids.length; i++) {
				if (v.getId() == ids[i]) {
					type = TYPES[i];
					tv_type.setText(((TextView) v).getText());
					typePopup.dismiss();
					getMerchants();
				}
			}
			break;
		}
	}

	private void showTypePopup(View anchor) {
		View view = View.inflate(this, R.layout.popupwindow_zhoubian_type, null);
		view.findViewById(R.id.popup_zhoubian_text1).setOnClickListener(this);
		view.findViewById(R.id.popup_zhoubian_text2).setOnClickListener(this);
		view.findViewById(R.id.popup_zhoubian_text3).setOnClickListener(this);
		view.findViewById(R.id.popup_zhoubian_text4).setOnClickListener(this);
		// A new popup is built on every open, as wide as the anchor. Passing true makes it
		// focusable while it is shown.
		typePopup = new PopupWindow(view, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		typePopup.showAsDropDown(anchor);
	}

	private void getMerchants() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityName", cityName);
		if (type != null) {
			params.addQueryStringParameter("type", type);
		}
		params.addQueryStringParameter("sort", sort);
		// Both coordinates are sent as the saved strings, or "0" when absent.
		params.addQueryStringParameter("latitude", PrefsUtil.getString("gpsLatitude", "0"));
		params.addQueryStringParameter("longitude", PrefsUtil.getString("gpsLongitude", "0"));
		new HttpUtils().send(HttpRequest.HttpMethod.GET,
				"http://api.travel.example/ailv3/index.php/app/LvView/aroundlist", params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						Toast.makeText(AroundActivity.this, "请检查网络设置，加载数据失败！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject object = new JSONObject(responseInfo.result);
							// The list is cleared before the status check, so a response whose
							// status is not ok empties the list and shows the server's msg
							// instead.
							merchants.clear();
							if ("ok".equals(object.getString("status"))) {
								List<Circum> list = new Gson().fromJson(object.getJSONArray("msg").toString(),
										new TypeToken<List<Circum>>() {
										}.getType());
								merchants.addAll(list);
								// An ok response with no merchants still empties the list, and it
								// also shows a toast.
								if (list.isEmpty()) {
									Toast.makeText(AroundActivity.this, "附近暂无商家", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(AroundActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
