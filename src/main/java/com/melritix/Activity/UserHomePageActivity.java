/*
 * Shows another user's profile: a header with avatar, name, gender icon and a horizontal strip of
 * recent places, above a pull-up list of that user's time-travel entries. initData reads the user
 * id from the launching intent, builds the list adapter and header, then loads data if the network
 * is up; otherwise it shows an empty view whose refresh action retries. API callbacks fill the
 * shared lists, then either bind header views directly or send a message to the handler, which
 * feeds the list adapter and ends the pull-up spinner. Each pull-up requests the next page, with
 * pageIndex tracking how far paging has reached.
 */
package com.melritix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.adapter.LatestAreaAdapter;
import com.melritix.adapter.TimeTravelAdapter;
import com.melritix.base.BaseActivity;
import com.melritix.util.NetworkUtil;
import com.melritix.util.ToastUtil;
import com.melritix.view.HorizontalListView;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.RoundImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sdk.api.client.core.AreaApi;
import com.sdk.api.client.core.ICallback;
import com.sdk.api.client.core.bean.area.scenic.LatestArea;
import com.sdk.api.client.core.bean.travel.photo.TimeTravel;
import com.sdk.api.client.core.bean.user.User;

import java.util.ArrayList;
import java.util.List;



public class UserHomePageActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{

	/**
	 * Message codes sent from the API callbacks to the handler below.
	 */
	private static final int MSG_RELOAD = 111;
	private static final int MSG_LOAD_MORE = 222;
	private static final int MSG_NO_MORE = 333;

	private RoundImageView avatarView;
	private TextView roadTakenMoreView;
	private HorizontalListView roadListView;
	TextView noTourTimeView;
	private ImageView genderIcon;
	private TextView nameText;

	private LinearLayout emptyLayout;
	private NormalEmptyView emptyView;
	private LinearLayout dataLayout;
	PullToRefreshListView pullListView;
	ListView listView;
	/**
	 * Set from the launching intent's extra, or -1 when that extra is absent.
	 */
	private long userId;
	
	User user;
	List<LatestArea> roadList;
	List<TimeTravel> areaList;
	TimeTravelAdapter listAdapter;
	private LinearLayout theyHasGonePanel;
	
	RelativeLayout topContainer;
	private ImageView feedbackButton;
	/**
	 * Number of non-empty pages received so far; the next request starts at pageIndex*pageSize, so
	 * after two pages of 10 it asks for offset 20.
	 */
	int pageIndex =0;
	private Long pageSize = 10l;

	/**
	 * Bound to the thread that creates the activity, so adapter updates from the API callbacks run
	 * there.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_RELOAD:
					
					if(areaList != null){
						listAdapter.appendReload(areaList);
					}
					break;

				case MSG_LOAD_MORE:
					// The pull-up spinner is ended before the new rows are handed to the adapter.
					closeDialog();

					if(areaList != null){
						listAdapter.append(areaList);
					}
					break;

				case MSG_NO_MORE:
					closeDialog();
					break;
			}
		}

	};
	@Override
	protected int showLayoutView() {
		 
		return R.layout.fragment_mine;
	}

	 


	@Override
	protected void initView() {
	 
		
		feedbackButton = (ImageView)findView(R.id.mine_top_feedback);
		topContainer = (RelativeLayout)findView(R.id.mine_top_contain);
		
		pullListView = (PullToRefreshListView) findView(R.id.mine_pullListView);
		
		feedbackButton.setImageResource(R.drawable.selector_back_white);

		// The (false, true) arguments target only the bottom loading layout, which matches the
		// pull-up-only mode set in initData.
		pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载");
		pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中，精彩内容稍后奉上");
		pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("释放加载更多");

	}

	@Override
	protected void initData() {
		// Only pulling up is enabled, so onPullUpToRefresh is the refresh path used.
		pullListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		userId = getIntent().getLongExtra("userId", -1L);
		roadList = new ArrayList<LatestArea>();
		areaList = new ArrayList<TimeTravel>();
		initListAdapter();
		loadUser();
		// checkNetworkAndLoad uses emptyView, listView and the other header views, so the header
		// must be inflated first.
		initHeaderView();
		checkNetworkAndLoad();
	}

	/**
	 * Both views live in the list header, so the header row stays while its contents switch.
	 */
	final void showEmptyState(boolean b){

		if(b){

			emptyView.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.GONE);

		}else{

			emptyView.setVisibility(View.GONE);
			dataLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Registers the retry listener on every call, so pressing refresh on the empty view runs this
	 * check again; returns true only when loading was started.
	 */
	private boolean checkNetworkAndLoad() {
		boolean isNetworkOpen = false;
		emptyView.setOnClickRefreshListener(new NormalEmptyView.OnClickRefreshListener() {

			@Override
			public void onClickRefresh() {
				checkNetworkAndLoad();
			}
		});
		if (!NetworkUtil.isOpenNetwork(UserHomePageActivity.this)) {

			// The back button gets the non-white icon while the empty state is shown.
			setImageGraySelect(true);

			showEmptyState(true);
		} else {

			setImageGraySelect(false);

			showEmptyState(false);

			setScrollListener();

			loadLatestArea();
			loadTimeTravel();
			isNetworkOpen = true;
		}
		return isNetworkOpen;
	}
	private void initHeaderView() {
		listView = pullListView.getRefreshableView();
		View header = LayoutInflater.from(this).inflate(R.layout.fragment_mine_headview, null);
		theyHasGonePanel = (LinearLayout) header.findViewById(R.id.mine_theyhasgone_panel);

		avatarView = (RoundImageView) header.findViewById(R.id.mine_head_portrait);
		roadTakenMoreView = (TextView) header.findViewById(R.id.mine_roadTaken_more);
		roadListView = (HorizontalListView) header.findViewById(R.id.mine_horizontalListView);
		genderIcon = (ImageView) header.findViewById(R.id.mine_userGender);
		nameText = (TextView) header.findViewById(R.id.mine_userName);

		dataLayout = (LinearLayout) header.findViewById(R.id.ll_data);
		emptyView = (NormalEmptyView) header.findViewById(R.id.empty_view);
		emptyLayout = (LinearLayout) header.findViewById(R.id.ll_empty);
		noTourTimeView = (TextView) header.findViewById(R.id.noTourTime_showView);

		listView.addHeaderView(header);

		header.setOnClickListener(this);


		avatarView.setOnClickListener(this);
		roadTakenMoreView.setOnClickListener(this);
	}

	/**
	 * Hides the top bar when scrolling stops with every row on screen, and fades it back in over
	 * two seconds when the first visible position is 20 or less and the bar is hidden.
	 */
	final void setScrollListener(){

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(view.getFirstVisiblePosition() == 0 && view.getLastVisiblePosition() == (view.getCount()-1)) {
					if(topContainer.getVisibility() == View.VISIBLE)
						topContainer.setVisibility(View.GONE);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				// Positions include the header row at 0, so this holds while the header or any of
				// the first 20 list rows is the first row on screen.
				if(firstVisibleItem <= 20){
					if(topContainer.getVisibility() == View.GONE)
					{
						AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
						aa.setDuration(2000);
						topContainer.startAnimation(aa);
						aa.setFillAfter(true);
						topContainer.setVisibility(View.VISIBLE);
					}


				}
			}
		});
	}
	public void setImageGraySelect(boolean b){

		if(b){
			feedbackButton.setImageResource(R.drawable.selector_back);
		}else{				
			feedbackButton.setImageResource(R.drawable.selector_back_white);
		}
	}
	/**
	 * A gender value of 2 selects the female icon; any other value, including unknown ones,
	 * selects the male icon.
	 */
	final  void bindUserInfo() {
		// The avatar field is appended to a fixed host prefix to form the image address.
		ImageLoader.getInstance().displayImage("http://img.example/" + user.getAvatar(), avatarView);
		nameText.setText(user.getName());
		if(user.getGender()==2){
			genderIcon.setImageResource(R.drawable.icon_female);	
		}else{
			genderIcon.setImageResource(R.drawable.icon_male);
		}
	}

	/**
	 * The panel is revealed only when places exist, while the strip itself is made visible and
	 * given an adapter even for an empty list.
	 */
	final  void bindRoadList() {
		if(roadList!=null&&roadList.size() > 0){
			theyHasGonePanel.setVisibility(View.VISIBLE);
		}

		roadListView.setVisibility(View.VISIBLE);
		LatestAreaAdapter roadAdapter=new LatestAreaAdapter(this, roadList);
		roadListView.setAdapter(roadAdapter);

		roadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}


	/**
	 * The adapter is created with areaList, the same list object that loadTimeTravel appends to.
	 */
	final void initListAdapter( ){
		listAdapter = new TimeTravelAdapter(UserHomePageActivity.this, areaList);
		pullListView.setAdapter(listAdapter);
	}

	@Override
	protected void initListener() {
		feedbackButton.setOnClickListener(this);
		pullListView.setOnRefreshListener(this);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_top_feedback:
		
			finish();
			break;



		// Opens the full places screen for this user, passing the same userId this page was
		// launched with.
		case R.id.mine_roadTaken_more:
			Intent intent = new Intent(this, AllGoByRoadActivity.class);
			intent.putExtra("type", "otherPeople");
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;


		default:
			break;
		}
	}

	private void loadUser() {



		AreaApi.getHisUser(userId, new ICallback<User>() {

			@Override
			public void onSuccess(int resultCode,
				 	User data) {
				// Only result code 100 binds the user; other codes and failures leave the header
				// unfilled.
				if (resultCode == 100) {
					user = data;
					bindUserInfo();
				}
			}

			@Override
			public void onFail(int errCode, String errMsg) {

			}
			});

	}

	final void loadLatestArea() {



		// Asks for at most 10 recent places, which are appended to roadList.
		AreaApi.queryHisLatestArea(userId, 10L, new ICallback<List<LatestArea>>() {

			@Override
			public void onSuccess(int resultCode, List<LatestArea> data) {
				if (resultCode == 100) {

					if (data != null) {
						roadList.addAll(data);
					}
					if (roadList != null) {
						// With no places, the no-tour text is shown, and bindRoadList still runs.
						if(roadList.size()==0){
							noTourTimeView.setVisibility(View.VISIBLE);
						}
						bindRoadList();
					}
				}
			}

			@Override
			public void onFail(int errCode, String errMsg) {

			}

		});
	}

	final void loadTimeTravel() {


		// Pages are requested by offset and size; e.g. pageIndex 1 with pageSize 10 asks for
		// entries 10 to 19.
		AreaApi.queryHisTimeTravel(userId, null, null, pageIndex*pageSize, pageSize, new ICallback<List<TimeTravel>>() {

			@Override
			public void onSuccess(int resultCode,
								  List<TimeTravel> data) {
				// Any non-empty result is accepted regardless of resultCode; pageIndex advances
				// only here, so after an empty page the next pull repeats the same offset.
				if (data != null && !data.isEmpty()) {

					areaList.addAll(data);
					pageIndex++;
					handler.sendEmptyMessage(MSG_LOAD_MORE);

				} else {
					// An empty or null page shows a toast and sends MSG_NO_MORE, which ends the
					// spinner.
					ToastUtil.customToast(UserHomePageActivity.this, "没有更多城市");
					handler.sendEmptyMessage(MSG_NO_MORE);
				}
			}

			@Override
			public void onFail(int errCode, String errMsg) {

			}

		});
	}
	/**
	 * Posts onRefreshComplete to a new Handler on the calling thread's looper, so it runs after
	 * the current message finishes; the calling thread must have a looper.
	 */
	public void closeDialog(){
		new Handler().post(new Runnable() {
			public void run() {
				pullListView.onRefreshComplete();


			}
		});

	}
	@SuppressLint("ClickableViewAccessibility")
	private void initSpotList(){

		String[] sightSpot = {"中山公园", "天安门广场", "故宫", "易游华成", "明十三陵", "长城", "北京欢乐谷", "天坛"};
		List<String> spotList = new ArrayList<String>();
		for(int i = 0; i < sightSpot.length; i++){
			spotList.add(sightSpot[i]);
		}

	
		roadListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}


	@Override
	public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {





	}

	@Override
	public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {



		// The spinner is ended right away, then the next page is requested; its callback sends a
		// message that ends it again.
		closeDialog();
		loadTimeTravel();


	}
}
