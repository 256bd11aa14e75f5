/*
 * Lets the user pick a city and returns it to the caller as "cityId" and "cityName" extras on the
 * launching intent, with result code 1. The full city list comes from a cached cityList.json file
 * when it has content. Otherwise it comes from the server city tree, which is then saved to that
 * file, while hot city tags are requested from the server on every start. CityListAdapter groups
 * rows by initial and feeds the letter side bar, whose touches jump the list and flash the letter
 * in a floating overlay. Typing filters the loaded list by name into a separate search panel.
 */
package com.melritix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.RequestListener;
import com.sdk.api.client.core.bean.city.summary.CityGroup;
import com.sdk.api.client.core.bean.city.summary.CitySearchItem;
import com.sdk.api.client.core.bean.city.summary.CitySummary;
import com.sdk.api.client.core.bean.city.summary.CityTreeRootBean;
import com.sdk.api.client.core.bean.city.summary.HotCityRootBean;
import com.melritix.R;
import com.melritix.adapter.CitySearchAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.util.CommonUtil;
import com.melritix.util.LoadingDialog;
import com.melritix.util.PrefsUtil;
import com.melritix.util.StorageUtil;
import com.melritix.view.MyLetterListView;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.TagAdapter;
import com.melritix.view.TagFlowLayout;
import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 选择城市
 */
public class SelectCityActivity extends BaseActivity {
	private MyLetterListView letterListView;					// 选择字母控件
	private LinearLayout myLocationLayout;						// 我的地址
	LinearLayout locationLayout;								// 定位
	ListView cityListView;									// 主页面城市列表
	private ImageView backButton;								// 返回按钮
	ImageView clearButton;										// 编辑框清空按钮
	private TextView rightText;									// 右侧标题
	private TextView titleText;									// 标题
	private TextView locationCityText;							// 定位城市
	private TagFlowLayout tagFlowLayout;						// 热门城市
	private Long currentCityId = null;							// 当前所选城市
	private final Long hotCityCount = 9L;						// 热门城市个数
	private TextView overlayText;								// Overlay 中显示内容
	View headerView;											// 热门城市Header
	EditText searchEditText;									// 主页编辑框
	View noResultView;											// 无结果
	LinearLayout searchPanel;									// 搜索面板
	private ListView searchListView;							// 搜索列表

	/**
	 * Overwritten in initData by the stored cityId and cityName when present; the my-location row
	 * returns these values.
	 */
	private Long locationCityId = 131l;							// 定位城市ID-默认北京
	private String locationCityName = "北京市";					// 定位城市名称-默认北京
	/**
	 * Maps each initial to the row of its first city; rebuilt by
	 * CityListAdapter.notifyDataSetChanged.
	 */
	private HashMap<String, Integer> initialPositions;			// 字母-位置映射
	/**
	 * One entry per list row, holding the initial only on the first row of each group and null
	 * elsewhere.
	 */
	private String[] initialLetters;							// 字母列表
	/**
	 * This no-op handler is replaced by a plain Handler in initData before any task is posted.
	 */
	private Handler handler = new Handler() {					// 显示一段时间 handler
		@Override
		public void handleMessage(Message msg) {

		}
	};
	/**
	 * Hides the overlay letter; posted 1500 ms after each letter touch.
	 */
	private HideOverlayRunnable hideOverlayTask;				// 隐藏按钮 task
	NormalEmptyView emptyView;									// 空白页
	CitySearchAdapter searchAdapter;							// 搜索适配器
	/**
	 * Backing list of searchAdapter; refilled by CitySearchWatcher on each text change.
	 */
	ArrayList<CitySummary> searchResults;	// 结果列表
	InputMethodManager inputMethodManager;						// 隐藏键盘

	List<CitySummary> cityList;									// 城市列表（A-Z分组）
	List<CitySearchItem> searchCityList;						// 搜索城市列表
	com.lidroid.xutils.http.HttpHandler<String> cityTreeRequest;						// 查询城市树
	/**
	 * The launching intent itself, so the result carries the caller's extras plus cityId and
	 * cityName.
	 */
	Intent resultIntent;										// 返回 Intent
	private CityListAdapter cityListAdapter;					// 城市列表适配器

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_top_back:
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
			}
			finish();
			break;
		// Emptying the box makes CitySearchWatcher hide the search panel and this button.
		case R.id.selectcity_et_cancel:
			searchEditText.setText("");
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getApplicationWindowToken(), 0);
			break;
		// Returns the stored or default location city without reporting a browse, unlike a pick
		// from the lists.
		case R.id.selectcity_mylocation: // 点击我的地址
			resultIntent.putExtra("cityId", locationCityId);
			resultIntent.putExtra("cityName", locationCityName);
			setResult(1, resultIntent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initView() {
		backButton = (ImageView) findView(R.id.home_top_back);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findView(R.id.home_top_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText(R.string.select_city);
		rightText = (TextView) findView(R.id.home_top_right_tv);
		letterListView = (MyLetterListView) findView(R.id.myLetterListView);
		cityListView = (ListView) findView(R.id.selectcity_city_list);
		searchEditText = (EditText) findView(R.id.selectcity_et);
		locationLayout = (LinearLayout) findView(R.id.selectcity_location);
		searchPanel = (LinearLayout) findView(R.id.selectcity_search);
		searchListView = (ListView) findView(R.id.selectcity_search_list);
		clearButton = (ImageView) findView(R.id.selectcity_et_cancel);
		myLocationLayout = (LinearLayout) findView(R.id.selectcity_mylocation);
		locationCityText = (TextView) this.findView(R.id.selectcity_location_city);
		noResultView = findView(R.id.selectcity_noresult);
		emptyView = (NormalEmptyView) findView(R.id.selectcity_city_nonet);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initData() {
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		resultIntent = getIntent();
		cityList = new ArrayList<CitySummary>();
		searchCityList = new ArrayList<CitySearchItem>();
		initialPositions = new HashMap<String, Integer>();
		headerView = LayoutInflater.from(this).inflate(R.layout.citylist_headview, null);

		// A stored cityId of 0 or an empty stored name counts as missing, keeping the default
		// location.
		Long tmpCityId = PrefsUtil.getLong("cityId", 0L);
		if (tmpCityId != 0L) {
			locationCityId = tmpCityId;
		}
		String tmpCityName = PrefsUtil.getString("cityName", "");
		if (!tmpCityName.isEmpty()) {
			locationCityName = tmpCityName;
		}
		// The adapter is built over the still-empty cityList; later additions reach the letter
		// index through its notifyDataSetChanged.
		cityListAdapter = new CityListAdapter(this, cityList);
		cityListView.addHeaderView(headerView);
		cityListView.setAdapter(cityListAdapter);
		// emptyView takes the list's place while cityList has no rows, which is where its refresh
		// button appears.
		cityListView.setEmptyView(emptyView);
		tagFlowLayout = (TagFlowLayout) headerView.findViewById(R.id.selectcity_hot_city);
		letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
		handler = new Handler();
		hideOverlayTask = new HideOverlayRunnable();
		// The overlay is added to the window here and removed in onDestroy, so the two steps must
		// stay paired.
		addOverlayView();
		searchResults = new ArrayList<CitySummary>();
		searchAdapter = new CitySearchAdapter(this, searchResults, "");
		searchListView.setAdapter(searchAdapter);
		loadHotCity();
		{// 使用文件做缓存
			// The cache path is cityList.json under StorageUtil.getDirResource(), the same place
			// saveToSdcard writes.
			String cityListFile = StorageUtil.getDirResource() + "/" + "cityList.json";
			File file = new File(cityListFile);
			if (!file.exists()) {
				loadCityTree();
			} else {// 存在文件
				String cityListJson = readFileFromSdcard(cityListFile);
				// readFileFromSdcard returns "" on failure, never null, so an empty result reloads
				// from the server.
				if (!TextUtils.isEmpty(cityListJson)) {
					// The cache holds the flattened list that onCityTreeLoaded saved, so it parses
					// straight into CitySummary rows.
					List<CitySummary> list = JSON.parseArray(cityListJson, CitySummary.class);
					if (list != null) {
						this.cityList.addAll(list);
						this.cityListAdapter.notifyDataSetChanged();
					}
				} else {
					loadCityTree();
				}
			}
		}
	}

	@SuppressLint("InflateParams")
	private void addOverlayView() {
		overlayText = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the floating letter never takes input from the list
		// under it.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, lp);
	}

	// 设置热门城市 View
	private void setHotCities(List<String> list) {
		// A new adapter and click listener replace any earlier ones each time hot cities load.
		tagFlowLayout.setAdapter(new HotCityTagAdapter(this, list));
		tagFlowLayout.setOnTagClickListener(new HotCityTagClickListener(this));
	}

	@Override
	protected void initListeners() {
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		myLocationLayout.setOnClickListener(this);
		cityListView.setOnItemClickListener(new CityItemClickListener(this));
		cityListView.setOnTouchListener(new CityListTouchListener(this));
		searchEditText.setOnEditorActionListener(new CitySearchActionListener(this));
		searchListView.setOnItemClickListener(new SearchResultClickListener(this));
		this.searchEditText.addTextChangedListener(new CitySearchWatcher(this));
		emptyView.setOnClickRefreshListener(new CityRefreshListener(this));
	}

	@Override
	protected int showLayoutView() {
		return R.layout.activity_selectcity;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDestroy() {
		if (this.inputMethodManager != null) {
			inputMethodManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
		// The overlay was added to the WindowManager directly, so it is removed from there too.
		if (overlayText != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayText);
		}
		super.onDestroy();
	}

	/**
	 * 读取本地文件
	 * 
	 * @param fileName
	 *            完整路径
	 */
	public String readFileFromSdcard(String fileName) {
		// Reads the file in one read of available() bytes and decodes it as UTF-8; any exception
		// is printed and leaves the result "".
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 保存到本地文件
	 * 
	 * @param fileContent
	 *            内容
	 * @param fileName
	 *            文件名
	 */
	private void saveToSdcard(String fileContent, String fileName) {
		// Creates missing parent folders and the file, then overwrites its whole content.
		String filePath = StorageUtil.getDirResource() + "/" + fileName;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				File dir = new File(file.getParent());
				dir.mkdirs();
				file.createNewFile();
			}
			FileOutputStream outStream = new FileOutputStream(file);
			outStream.write(fileContent.getBytes());
			outStream.flush();
			outStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取APP内置的json
	 */
	public static String readLocalJson(Context context, String fileName) {
		// Reads an asset file the same way as readFileFromSdcard; failures are silent and give "".
		String jsonString = "";
		try {
			InputStream inputStream = context.getResources().getAssets().open(fileName);
			int size = inputStream.available();
			byte[] buffer = new byte[size];
			inputStream.read(buffer);
			jsonString = new String(buffer, "UTF-8");
		} catch (Exception e) {

		}
		return jsonString;
	}

	/**
	 * 加载城市树
	 */
	final void loadCityTree() {
		// Cancelling the loading dialog closes the picker.
		LoadingDialog.show(this, true, false, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		cityTreeRequest = AreaApi.queryCityTree(null, new RequestListener<String>() {

			@Override
			public void onError(String msg) {
				// A blank error message falls back to the listener's default text for the toast.
				if (TextUtils.isEmpty(msg)) {
					msg = RequestListener.DEFAULT_FAILED_MESSAGE;
				}
				LoadingDialog.dismiss();
				emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
				CommonUtil.ShowToast(SelectCityActivity.this, msg);
			}

			@Override
			public void onSuccess(String data) {
				LoadingDialog.dismiss();
				if ((data != null) && (!data.isEmpty())) {
					CityTreeRootBean bean = JSON.parseObject(data, CityTreeRootBean.class);
					// A non-200 code shows the server message and closes the picker.
					if (bean.getCode() == 200) {
						List<CityGroup> list = JSON.parseArray(bean.getData(), CityGroup.class);
						onCityTreeLoaded(list);
					} else {
						CommonUtil.ShowToast(SelectCityActivity.this, bean.getMessage());
						SelectCityActivity.this.finish();
					}
					emptyView.setEmptyType(NormalEmptyView.TYPE_HIDDEN);
				} else {
					// A null or empty body shows the network-error view and a no-data toast.
					emptyView.setEmptyType(NormalEmptyView.TYPE_NETWORK_ERROR);
					CommonUtil.ShowToast(SelectCityActivity.this, R.string.tips_no_data);
				}
			}
		});
	}

	/**
	 * 加载城市树完成
	 * 
	 * @param list
	 *            - 已分组城市列表
	 */
	final void onCityTreeLoaded(List<CityGroup> list) {
		// Flattens the groups in server order, skipping groups without a summary list; rows keep
		// that order, which the grouping by initial relies on.
		for (CityGroup item : list) {
			if (item.getSummaryList() != null) {
				cityList.addAll(item.getSummaryList());
			}
		}
		// Triggers the adapter override that rebuilds the letter index.
		cityListAdapter.notifyDataSetChanged();
		cityListView.post(new Runnable() {

			@Override
			public void run() {
			}
		});
		{// 使用文件做缓存
			// Only a non-empty list is cached, so an empty tree is fetched again on the next
			// start.
			if (cityList != null && cityList.size() > 0)
				saveToSdcard(JSON.toJSONString(cityList), "cityList.json");
		}
	}

	/**
	 * Asks for hotCityCount names; failures only show a toast and leave the header without tags.
	 */
	final void loadHotCity() {
		AreaApi.queryHotCity(hotCityCount, new RequestListener<String>() {
			@Override
			public void onError(String msg) {
				if (TextUtils.isEmpty(msg)) {
					msg = RequestListener.DEFAULT_FAILED_MESSAGE;
				}
				CommonUtil.ShowToast(SelectCityActivity.this, msg);
			}

			@Override
			public void onSuccess(String data) {
				if ((data != null) && (!data.isEmpty())) {
					HotCityRootBean bean = JSON.parseObject(data, HotCityRootBean.class);
					if (bean.getCode() == 200) {
						List<String> list = JSON.parseArray(bean.getData(), String.class);
						setHotCities(list);
						// The stored or default location name appears only after hot cities load.
						locationCityText.setText(locationCityName);
					} else {
						CommonUtil.ShowToast(SelectCityActivity.this, bean.getMessage());
					}
				} else {
					CommonUtil.ShowToast(SelectCityActivity.this, R.string.check_net);
				}
			}
		});

	}

	// ---城市点击列表适配器---
	private class CityListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CitySummary> cityList;

		/**
		 * Builds the index from the list at construction; with the empty list passed in initData
		 * both stay empty until notifyDataSetChanged runs.
		 */
		public CityListAdapter(Context context, List<CitySummary> list) {
			inflater = LayoutInflater.from(context);
			cityList = list;
			initialPositions = new HashMap<String, Integer>();
			initialLetters = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// A city starts a group when its initial differs from the row before. Row 0 is
				// compared with " ", so it starts a group unless its initial is a space.
				String preInitial = (i - 1) >= 0 ? list.get(i - 1).getInitial() : " ";
				String pinyin = list.get(i).getInitial();
				if (!preInitial.equals(pinyin)) {
					String currentLetter = list.get(i).getInitial();
					initialPositions.put(currentLetter, i);
					initialLetters[i] = currentLetter;
				}
			}
		}

		@Override
		public int getCount() {
			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityViewHolder viewHolder;
			if (convertView == null) {
				// Inflated without a parent; the view holder is kept in the tag so recycled rows
				// skip the lookups.
				convertView = inflater.inflate(R.layout.list_item, null);
				viewHolder = new CityViewHolder();
				viewHolder.alphaText = (TextView) convertView.findViewById(R.id.alpha);
				viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
				viewHolder.divider = convertView.findViewById(R.id.dev);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CityViewHolder) convertView.getTag();
			}
			viewHolder.nameText.setText(cityList.get(position).getName());
			String currentStr = cityList.get(position).getInitial();
			String preAlpha = (position - 1) >= 0 ? cityList.get(position - 1).getInitial() : " ";
			String nextAlpha = (position + 1) < cityList.size() ? cityList.get(position + 1).getInitial() : " ";
			// The letter header shows on the first row of each group and the divider only between
			// rows of one group. Example: with initials A, A, B, row 0 gets a header and a
			// divider, row 1 gets neither, and row 2 gets a header only.
			if (!preAlpha.equals(currentStr)) {
				viewHolder.alphaText.setVisibility(View.VISIBLE);
				viewHolder.alphaText.setText(currentStr);
			} else {
				viewHolder.alphaText.setVisibility(View.GONE);
			}
			if (currentStr.equals(nextAlpha)) {
				viewHolder.divider.setVisibility(View.VISIBLE);
			} else {
				viewHolder.divider.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {
			// Rebuilds the index before notifying the list. Example: initials A, A, B give
			// initialPositions {A:0, B:2}, initialLetters [A, null, B] and side bar letters [A,
			// B].
			List<String> letters = new ArrayList<String>();
			initialLetters = new String[cityList.size()];
			initialPositions.clear();
			for (int i = 0; i < cityList.size(); i++) {
				String preInitial = (i - 1) >= 0 ? cityList.get(i - 1).getInitial() : " ";
				String pinyin = cityList.get(i).getInitial();
				if (!preInitial.equals(pinyin)) {
					String currentLetter = cityList.get(i).getInitial();
					initialPositions.put(currentLetter, i);
					initialLetters[i] = currentLetter;
					letters.add(currentLetter);
				}
			}
			String[] sections = new String[letters.size()];
			for (int i = 0; i < letters.size(); i++) {
				sections[i] = letters.get(i);
			}
			// The side bar shows only letters present in the list, in list order.
			letterListView.setLetterDatas(sections);
			super.notifyDataSetChanged();
		}

		private class CityViewHolder {
			private TextView alphaText; // 字母
			private TextView nameText; // 名字
			private View divider;
		}
	}

	// 隐藏 Overlay TextView Task
	private class HideOverlayRunnable implements Runnable {
		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	}

	// 字母点击事件监听类
	private class LetterTouchListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			com.lidroid.xutils.util.LogUtils.e(s);
			// Letters with no city are ignored.
			if (initialPositions.get(s) != null) {
				int selItem = initialPositions.get(s);
				// Adds the header count because the hot-city header sits above row 0 of the
				// adapter.
				cityListView.setSelection(selItem + cityListView.getHeaderViewsCount());
				// selItem is a group's first row, where initialLetters holds the letter.
				overlayText.setText(initialLetters[selItem]);
				overlayText.setVisibility(View.VISIBLE);
				// Removing the pending hide restarts the 1500 ms countdown on every new letter.
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 1500);
			}
		}
	}

	/**
	 * 过滤数据源
	 * 
	 * @param keyWord
	 *            - 关键字
	 * @param listSelects
	 *            - 城市列表
	 * @return - 名称包含关键字的城市，列表为空时返回 null
	 */
	private List<CitySummary> filterCities(String keyWord, List<CitySummary> listSelects) {
		if (listSelects == null || listSelects.size() == 0)
			return null;
		List<CitySummary> listFiltes = new ArrayList<CitySummary>();
		for (CitySummary select : listSelects) {
			// Plain case-sensitive substring match on the name; the watcher passes a trimmed
			// keyword.
			if (select.getName().contains(keyWord)) {
				listFiltes.add(select);
			}
		}
		return listFiltes;
	}

	/**
	 * Reports the picked city to the server; only failures are shown, as a toast.
	 */
	private void reportBrowseCity(Long cityID) {
		AreaApi.reportBrowseCity(cityID, new RequestListener<String>() {
			@Override
			public void onError(String msg) {
				if (TextUtils.isEmpty(msg)) {
					msg = RequestListener.DEFAULT_FAILED_MESSAGE;
				}
				CommonUtil.ShowToast(SelectCityActivity.this, msg);
			}

			@Override
			public void onSuccess(String data) {
			}
		});
	}

	// 热门城市标签
	static class HotCityTagAdapter extends TagAdapter<String> {
		private final SelectCityActivity activity;

		HotCityTagAdapter(SelectCityActivity activity, List<String> list) {
			super(list);
			this.activity = activity;
		}

		@Override
		public View getView(int position, String content) {
			// Inflated with the flow layout as parent for layout params but not attached to it.
			TextView tag = (TextView) LayoutInflater.from(activity).inflate(R.layout.searchcity_history_tv,
					activity.tagFlowLayout, false);
			tag.setText(content);
			return tag;
		}
	}

	// 点击热门城市：热门城市只有名称，按名称在城市列表中找到该城市
	static class HotCityTagClickListener implements TagFlowLayout.OnTagClickListener {
		private final SelectCityActivity activity;

		HotCityTagClickListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTagClick(View view, int position) {
			String name = ((TextView) view).getText().toString();
			// Takes the first city whose name equals the tag text exactly; with no match the tap
			// does nothing.
			for (CitySummary city : activity.cityList) {
				if (name.equals(city.getName())) {
					CityItemClickListener.chooseCity(activity, city);
					break;
				}
			}
			// Returns true on every tap, whether or not a city matched.
			return true;
		}
	}

	// 点击城市列表（第一行是热门城市 Header，没有对应的城市）
	static class CityItemClickListener implements AdapterView.OnItemClickListener {
		private final SelectCityActivity activity;

		CityItemClickListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		/**
		 * 选中一个城市：上报浏览，把城市ID和名称放进启动本页的 Intent 返回给调用方
		 */
		static void chooseCity(SelectCityActivity activity, CitySummary city) {
			// Every pick path ends here; the keyboard is hidden first because the screen closes
			// right after.
			if (activity.inputMethodManager != null) {
				activity.inputMethodManager.hideSoftInputFromWindow(activity.searchEditText.getWindowToken(), 0);
			}
			activity.currentCityId = city.getId();
			activity.reportBrowseCity(city.getId());
			activity.resultIntent.putExtra("cityId", city.getId());
			activity.resultIntent.putExtra("cityName", city.getName());
			activity.setResult(1, activity.resultIntent);
			activity.finish();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition counts the header, so the header row yields no CitySummary and is
			// ignored.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof CitySummary) {
				chooseCity(activity, (CitySummary) item);
			}
		}
	}

	// 点击搜索结果
	static class SearchResultClickListener implements AdapterView.OnItemClickListener {
		private final SelectCityActivity activity;

		SearchResultClickListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The search list has no header, so the position indexes searchResults directly.
			CityItemClickListener.chooseCity(activity, activity.searchResults.get(position));
		}
	}

	// 滑动城市列表时收起键盘
	static class CityListTouchListener implements View.OnTouchListener {
		private final SelectCityActivity activity;

		CityListTouchListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (activity.inputMethodManager != null) {
				activity.inputMethodManager.hideSoftInputFromWindow(activity.searchEditText.getWindowToken(), 0);
			}
			// Returns false so the list still scrolls and handles clicks after the keyboard is
			// hidden.
			return false;
		}
	}

	// 键盘上的搜索键：结果已随输入显示，收起键盘
	static class CitySearchActionListener implements TextView.OnEditorActionListener {
		private final SelectCityActivity activity;

		CitySearchActionListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (activity.inputMethodManager != null) {
					activity.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				// The search action is consumed here, and any other action falls through to the
				// default handling.
				return true;
			}
			return false;
		}
	}

	// 输入关键字：按城市名过滤城市列表，显示在搜索面板；清空时回到城市列表
	static class CitySearchWatcher implements TextWatcher {
		private final SelectCityActivity activity;

		CitySearchWatcher(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: " 州 " trims to "州" and lists every loaded city whose name contains it,
			// while a box of only spaces trims to empty and hides the panel.
			String keyWord = s.toString().trim();
			if (keyWord.isEmpty()) {
				activity.clearButton.setVisibility(View.GONE);
				activity.searchPanel.setVisibility(View.GONE);
				// Returns before clearing searchResults, so the hidden panel keeps its last
				// results until the next keyword.
				return;
			}
			activity.clearButton.setVisibility(View.VISIBLE);
			activity.searchPanel.setVisibility(View.VISIBLE);
			// Cleared and refilled in place, since searchResults is the list handed to each new
			// CitySearchAdapter.
			activity.searchResults.clear();
			List<CitySummary> found = activity.filterCities(keyWord, activity.cityList);
			if (found != null) {
				activity.searchResults.addAll(found);
			}
			// 适配器按关键字高亮城市名，关键字变了就换一个
			activity.searchAdapter = new CitySearchAdapter(activity, activity.searchResults, keyWord);
			activity.searchListView.setAdapter(activity.searchAdapter);
			// When nothing matches, the list is hidden and the no-result view is shown instead.
			if (activity.searchResults.isEmpty()) {
				activity.searchListView.setVisibility(View.GONE);
				activity.noResultView.setVisibility(View.VISIBLE);
			} else {
				activity.searchListView.setVisibility(View.VISIBLE);
				activity.noResultView.setVisibility(View.GONE);
			}
		}
	}

	// 网络异常时点击刷新：重新加载热门城市和城市列表
	static class CityRefreshListener implements View.OnClickListener {
		private final SelectCityActivity activity;

		CityRefreshListener(SelectCityActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Both reloads start together; only the city tree shows a loading dialog, while hot
			// cities load without one.
			activity.loadHotCity();
			activity.loadCityTree();
		}
	}
}
