/*
 * Shows the user's own page: a pull-up list of their trips under a header that holds either the
 * login buttons or the profile, a horizontal strip of recently visited areas, and a top bar that
 * fades in as the header scrolls away. initData builds the lists, adapters and header and
 * registers a receiver for login broadcasts. onResume resets paging and calls checkNetwork, which
 * either shows the empty view or calls loadData. loadData fetches the profile and the first trip
 * page only when a token is stored, and always fetches recent areas. Each callback writes into
 * tripItems, roadTakenItems or currentUser and redraws the matching view, and later trip pages
 * arrive through onPullUpToRefresh.
 */
package com.melritix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melritix.R;
import com.melritix.activity.AllGoByRoadActivity;
import com.melritix.activity.FeedbackActivity;
import com.melritix.activity.LoginActivity;
import com.melritix.activity.MessageManageActivity;
import com.melritix.activity.RegisterActivity;
import com.melritix.Activity.SettingActivity;
import com.melritix.Activity.UserInformationActivity;
import com.melritix.Utils.DbHelper;
import com.melritix.adapter.RoadTakenAdapter;
import com.melritix.adapter.TripListAdapter;
import com.melritix.application.MyApplication;
import com.melritix.base.BaseFragment;
import com.melritix.util.BadgeFormatter;
import com.melritix.util.DisplayUtil;
import com.melritix.util.NetworkUtil;
import com.melritix.util.PrefsUtil;
import com.melritix.util.ToastUtil;
import com.melritix.util.VersionUtil;
import com.melritix.view.HorizontalListView;
import com.melritix.view.NormalEmptyView;
import com.melritix.view.RoundImageView;
import com.sdk.api.client.core.ApiClient;
import com.sdk.api.client.core.ApiHttpHandler;
import com.sdk.api.client.core.bean.area.scenic.AreaDto;
import com.sdk.api.client.core.bean.area.scenic.AreaListResult;
import com.sdk.api.client.core.bean.travel.photo.TimeTravelDto;
import com.sdk.api.client.core.bean.travel.photo.TimeTravelListResult;
import com.sdk.api.client.core.bean.user.UserDto;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own scroll listener, for the top-bar fade, and its own pull listener, where only
 * pull-up does any work.
 */
public class MineFragment extends BaseFragment implements
		OnScrollListener, OnRefreshListener2<ListView> {
	private NormalEmptyView emptyView;
	private LinearLayout dataLayout;
	private RelativeLayout topBar;
	/**
	 * These icons swap between a light and a dark image set through setImageGraySelect.
	 */
	private ImageView settingButton, feedbackButton, messageButton,
			newVersionDot;
	private RoundImageView headPortrait;
	private LinearLayout loginPanel, roadTakenPanel;
	/**
	 * Backs the horizontal strip: loadLatestArea refills it in place, and each updateRoadTaken
	 * call hands it to a new RoadTakenAdapter.
	 */
	List<AreaDto> roadTakenItems;
	/**
	 * Shared with tripAdapter. Pages are appended here and the list is cleared on resume or a
	 * login change, so the adapter must be notified after each change.
	 */
	List<TimeTravelDto> tripItems;
	private RelativeLayout noLoginPanel;
	private TextView loginButton, registerButton, userNameText,
			unreadBadge;
	PullToRefreshListView pullRefreshList;
	TextView noTourTimeText;
	private ImageView genderIcon;
	LinearLayout emptyLayout;
	TextView goText;
	// 请求页码索引
	int pageIndex = 0;
	// 每页条数
	private Long pageSize = 10L;

	/**
	 * Null until getMyUser succeeds, so a portrait tap adds a user extra only after that.
	 */
	UserDto currentUser;
	AreaListResult roadTakenInfo;

	/**
	 * An empty token means logged out. It is reread from preferences in initData, onResume and on
	 * LOGIN_ACTION, and set to empty on NOLOGIN_ACTION.
	 */
	private String phone, token;
	ListView listView;
	HorizontalListView roadTakenList;
	TripListAdapter tripAdapter;
	private View placeholderView;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mine;
	}

	@Override
	protected void initView() {
		feedbackButton = (ImageView) findViewInRoot(R.id.mine_top_feedback);
		settingButton = (ImageView) findViewInRoot(R.id.mine_top_setting);
		messageButton = (ImageView) findViewInRoot(R.id.mine_top_message);
		topBar = (RelativeLayout) findViewInRoot(R.id.mine_top_contain);
		pullRefreshList = (PullToRefreshListView) findViewInRoot(R.id.mine_pullListView);
		newVersionDot = (ImageView) findViewInRoot(R.id.newVersion_redpoint);
		unreadBadge = (TextView) findViewInRoot(R.id.mine_top_red2);
		// 开启这两个图标
		settingButton.setVisibility(View.VISIBLE);
		messageButton.setVisibility(View.VISIBLE);

		pullRefreshList.getLoadingLayoutProxy(false, true)// getLoadingLayoutProxy第一个参数是false，表示下拉，第二个参数是true表示上拉
				.setPullLabel("上拉加载");// 刚上拉时，显示的提示
		// 加载时的提示
		pullRefreshList.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中，精彩内容稍后奉上");
		// 拉到可释放时的提示
		pullRefreshList.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("释放加载更多");
	}

	/** 检查网络状态,有网络才加载数据 */
	private boolean checkNetwork() {
		// Needs emptyView, which initHeaderView assigns. The retry listener re-enters this method,
		// so a tap on the empty view runs the same check and, when online, restarts from page 0.
		boolean isHasNet = false;
		emptyView.setOnClickRefreshListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				checkNetwork();
			}

		});
		// 判断有没有网
		if (!NetworkUtil.isOpenNetwork(getActivity())) {
			// 没网的时候
			setImageGraySelect(true);
			showEmptyState(true);
			LogUtils.e("nonet");
		} else {
			setImageGraySelect(false);
			showEmptyState(false);
			// Each successful check reloads trips from offset 0. onResume and the logout branch
			// clear tripItems before calling here, so the new first page does not land after old
			// rows.
			pageIndex = 0;
			loadData();
			isHasNet = true;
		}
		return isHasNet;
	}
	/**
	 * Keeps the empty view and the data area in opposite visibility, so exactly one of them shows.
	 */
	private void showEmptyState(boolean isEmpty) {
		if (isEmpty) {
			emptyView.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			dataLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void initData() {
		// 获取登陆之后的token
		token = PrefsUtil.getString("token", "");
		// Created before the adapter, which receives this same list instance.
		roadTakenItems = new ArrayList<AreaDto>();
		tripItems = new ArrayList<TimeTravelDto>();
		if (VersionUtil.isShow(getActivity())) {
			// 显示new标志
			newVersionDot.setVisibility(View.VISIBLE);
		} else {
			newVersionDot.setVisibility(View.GONE);
		}
		// The inner ListView's scroll events drive the top-bar fade in onScroll.
		listView = pullRefreshList.getRefreshableView();
		listView.setOnScrollListener(this);
		phone = PrefsUtil.getString("phone", "0");
		tripAdapter = new TripListAdapter(getActivity(), tripItems);
		pullRefreshList.setAdapter(tripAdapter);
		// initHeaderView reads listView and token, so it must come after the lines that set them.
		// It also assigns emptyView and the other header views used later.
		initHeaderView();
		// 注册广播动态监听登陆状态
		loginReceiver = new LoginStateReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("UPDATA_USER");
		intentFilter.addAction("LOGIN_ACTION");
		intentFilter.addAction("NOLOGIN_ACTION");
		// Registered on the activity, and onDestroy unregisters this same instance.
		getActivity().registerReceiver(loginReceiver, intentFilter);
	}

	final void loadData() {
		// Without a token, paging is switched off and the no-trips text is shown. Recent areas are
		// requested in both cases, so a logged-out user can still see the strip.
		if ("".equals(token) || null == token) {
			pullRefreshList.setMode(Mode.DISABLED);
			noTourTimeText.setVisibility(View.VISIBLE);
		} else {
			// Pull-up only, because onPullDownToRefresh does nothing.
			pullRefreshList.setMode(Mode.PULL_UP_TO_REFRESH);
			loadUserInfo();
			loadTimeTravel();
		}
		loadLatestArea();
	}

	private void initHeaderView() {
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_mine_headview, null);
		headPortrait = (RoundImageView) headView
				.findViewById(R.id.mine_head_portrait);

		// 去过的路
		TextView roadTakenMoreText = (TextView) headView
				.findViewById(R.id.mine_roadTaken_more);
		roadTakenList = (HorizontalListView) headView
				.findViewById(R.id.mine_horizontalListView);
		CheckedTextView noResultPic = (CheckedTextView) headView
				.findViewById(R.id.noresult_pic);
		roadTakenPanel = (LinearLayout) headView
				.findViewById(R.id.mine_theyhasgone_panel);
		roadTakenPanel.setVisibility(View.VISIBLE);
		roadTakenList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 横向滑动时不让外层列表拦截触摸事件
				pullRefreshList.requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the event to the strip itself, so it still scrolls and
				// takes item clicks.
				return false;
			}
		});
		android.widget.LinearLayout.LayoutParams paramDown = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Centres the no-result view with no top margin, and the next lines strip its compound
		// drawables.
		paramDown.topMargin = 0;
		paramDown.gravity = Gravity.CENTER;
		noResultPic.setLayoutParams(paramDown);
		dataLayout = (LinearLayout) headView.findViewById(R.id.ll_data);
		emptyView = (NormalEmptyView) headView.findViewById(R.id.empty_view);
		emptyLayout = (LinearLayout) headView.findViewById(R.id.ll_empty);
		noResultPic.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		goText = (TextView) headView.findViewById(R.id.tv_go);
		genderIcon = (ImageView) headView.findViewById(R.id.mine_userGender);
		userNameText = (TextView) headView.findViewById(R.id.mine_userName);
		loginPanel = (LinearLayout) headView
				.findViewById(R.id.mine_login_showView);
		noLoginPanel = (RelativeLayout) headView
				.findViewById(R.id.mine_noLogin_showView);
		// 登陆/注册
		loginButton = (TextView) headView.findViewById(R.id.mine_login);
		registerButton = (TextView) headView.findViewById(R.id.mine_register);

		// 根据登陆状态，显示相应界面
		String nickName = PrefsUtil.getUserName();
		String gender = PrefsUtil.getUserSex();
		// Only the exact stored value 男 shows the male icon. An empty or different value falls
		// back to the female icon, the reverse of the default in updateUserInfo.
		if (isNotEmpty(gender) && gender.equals("男")) {
			genderIcon.setImageResource(R.drawable.icon_male);
		} else {
			genderIcon.setImageResource(R.drawable.icon_female);
		}
		if (isNotEmpty(nickName))
			userNameText.setText(nickName);
		// A stored token alone chooses the logged-in layout. The avatar comes from the cached
		// picture path until updateUserInfo loads the server copy.
		if (isNotEmpty(token)) {
			ImageLoader.getInstance().displayImage(
					"http://qiniu.cdn.example/" + PrefsUtil.getHeadPic(), headPortrait);
			showLoginHeader();
		} else {
			showNoLoginHeader();
		}

		listView.addHeaderView(headView);
		// Both the more link and the whole header send clicks to onClick, and a header tap outside
		// the handled ids falls to the default branch.
		roadTakenMoreText.setOnClickListener(this);
		headView.setOnClickListener(this);
		noTourTimeText = (TextView) listView
				.findViewById(R.id.noTourTime_showView);
	}

	private void showLoginHeader() {
		noLoginPanel.setVisibility(View.GONE);
		loginPanel.setVisibility(View.VISIBLE);
		// The portrait is clickable only in the logged-in layout, and showNoLoginHeader turns this
		// off again.
		headPortrait.setClickable(true);
		headPortrait.setOnClickListener(this);
	}

	private void showNoLoginHeader() {
		loginPanel.setVisibility(View.GONE);
		noLoginPanel.setVisibility(View.VISIBLE);
		// 登录，注册监听
		loginButton.setOnClickListener(this);
		// The login and register listeners are attached only here, so they become live once the
		// logged-out layout has been shown.
		registerButton.setOnClickListener(this);
		headPortrait.setClickable(false);
		headPortrait.setImageResource(R.drawable.user_male);
	}

	/**
	 * Reacts to the three actions named in the filter in initData. The action is read without a
	 * null check.
	 */
	class LoginStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("UPDATA_USER")) {
				// 更新用户信息
				loadUserInfo();
			} else if (action.equals("NOLOGIN_ACTION")) {
				// Logout path: resets paging, clears the token and trip rows, switches the header,
				// then reloads.
				pageIndex = 0;
				token = "";
				showNoLoginHeader();
				if (tripItems != null && tripItems.size() > 0) {
					tripItems.clear();
					if (tripAdapter != null)
						tripAdapter.notifyData(tripItems);
				}
				// With the token now empty, loadData disables paging and reloads only the recent
				// areas.
				checkNetwork();
			} else if (action.equals("LOGIN_ACTION")) {
				// Login path: drops old trip rows and switches the header. The trips themselves
				// come from the next loadData run, for example on onResume.
				pageIndex = 0;
				token = PrefsUtil.getString("token", "");
				if (tripItems != null && tripItems.size() > 0) {
					tripItems.clear();
				}
				noTourTimeText.setVisibility(View.VISIBLE);
				showLoginHeader();
				LogUtils.e("LOGIN_ACTION");
			}
		}
	}

	final void updateUserInfo() {
		// Runs only from the getMyUser success path after a null check, so currentUser is set. The
		// avatar path is also written to preferences.
		ImageLoader.getInstance().displayImage("http://qiniu.cdn.example/" + currentUser.getAvatar(),
				headPortrait);
		PrefsUtil.putString("headPicUrl", currentUser.getAvatar());
		userNameText.setText(currentUser.getName());
		// Gender code 2 picks the female icon, and any other value, including 0, shows the male
		// one.
		if (currentUser.getGender() == 2) {
			genderIcon.setImageResource(R.drawable.icon_female);
		} else {
			genderIcon.setImageResource(R.drawable.icon_male);
		}
	}

	final void updateRoadTaken() {
		// The panel is only made visible here, never hidden, and an empty list still gets an
		// adapter.
		if (roadTakenItems != null && roadTakenItems.size() > 0) {
			// 显示去过的路
			roadTakenPanel.setVisibility(View.VISIBLE);
		}
		// A new adapter is built on every call instead of notifying the old one.
		RoadTakenAdapter roadTakenAdapter = new RoadTakenAdapter(getActivity(), roadTakenItems);
		roadTakenList.setAdapter(roadTakenAdapter);
		// Each item opens the same screen with the current user, looked up by the stored phone;
		// the position is not read.
		roadTakenList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						UserInformationActivity.class);
				intent.putExtra("user",
						DbHelper.getCurrentUser(PrefsUtil.getString("phone", "0")));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.activity_open,
						R.anim.activity_close);
			}
		});
	}

	final void refreshTripList() {
		// The existing adapter is notified, so the list is redrawn from the whole of tripItems
		// after each page.
		tripAdapter.notifyData(tripItems);
	}

	@Override
	protected void initListeners() {
		feedbackButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);
		// 设置刷新监听
		pullRefreshList.setOnRefreshListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The unread count in the application object decides whether the badge shows. A count of 0
		// hides it.
		if (MyApplication.unreadMessageCount != 0) {
			// 显示红点
			unreadBadge.setVisibility(View.VISIBLE);
			unreadBadge.setText(BadgeFormatter
					.format(MyApplication.unreadMessageCount));
		} else {
			unreadBadge.setVisibility(View.GONE);
		}
		// 获取登陆之后的token
		token = PrefsUtil.getString("token", "");
		LogUtils.e("resume");
		// Every resume drops the loaded pages and starts again at page 0.
		pageIndex = 0;
		tripItems.clear();
		tripAdapter.notifyData(tripItems);
		checkNetwork();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mine_top_feedback:
			// 点击反馈，跳转到反馈界面上，如没登陆，跳转登录界面
			if (isNotEmpty(token)) {
				startActivity(new Intent(getActivity(),
						FeedbackActivity.class));
			} else {
				Intent fIntent = new Intent(getActivity(), LoginActivity.class);
				fIntent.putExtra("type", "setting");
				startActivity(fIntent);
			}
			break;
		case R.id.mine_top_setting:
			// 点击设置按钮进入到设置界面
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.mine_top_message:
			// 点击信息按钮进入到消息中心
			startActivity(new Intent(getActivity(), MessageManageActivity.class));
			break;
		case R.id.mine_head_portrait:
			// 如果登陆，点击头像，进入个人信息界面，获取个人信息界面的数据
			Intent pintent = new Intent(getActivity(),
					UserInformationActivity.class);
			// The user extra is attached only after the profile has loaded, and the user is read
			// from the local database by phone, not from currentUser.
			if (currentUser != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", DbHelper.getCurrentUser(PrefsUtil.getString("phone", "0")));
				pintent.putExtras(bundle);
			}
			startActivity(pintent);

			break;
		case R.id.mine_login:
			// 登陆按钮监听，进入到登陆页面登陆
			Intent lIntent = new Intent(getActivity(), LoginActivity.class);
			lIntent.putExtra("type", "setting");
			startActivity(lIntent);
			break;
		case R.id.mine_register:
			// 注册按钮监听
			Intent rIntent = new Intent(getActivity(),
					RegisterActivity.class);
			rIntent.putExtra("type", "mineRegister");
			startActivity(rIntent);
			break;
		case R.id.mine_roadTaken_more:
			// 更多去过的路线的监听
			Intent goIntent = new Intent(getActivity(),
					AllGoByRoadActivity.class);
			goIntent.putExtra("type", "mine");
			startActivity(goIntent);
			break;
		default:
			break;
		}
		// The base class also gets every click after the switch.
		super.onClick(view);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 卸载广播
		getActivity().unregisterReceiver(loginReceiver);
	}

	private LoginStateReceiver loginReceiver;

	/** 获取登录用户信息 */
	private void loadUserInfo() {
		// A token is handed to the client only when it is non-empty. The same step is repeated in
		// each load method.
		if (!"".equals(token) && null != token) {
			ApiClient.setToken(token);
		}
		ApiClient.getMyUser(new ApiHttpHandler<UserDto>() {
			@Override
			public void onSuccess(UserDto info) {
				// A null result is ignored, and no failure callback is overridden, so an error
				// leaves the header as it was.
				if (info != null) {
					currentUser = info;
					updateUserInfo();
				}
			}
		});
	}

	/** 查询用户最近去过地区info */
	private void loadLatestArea() {
		if (!"".equals(token) && null != token) {
			ApiClient.setToken(token);
		}
		ApiClient.queryMyLatestArea(10L, new ApiHttpHandler<AreaListResult>() {
			@Override
			public void onSuccess(AreaListResult info) {
				if (info != null && info.getIsSuccess()) {
					roadTakenInfo = info;
					List<AreaDto> dtoList = roadTakenInfo.getDtoList();
					if (roadTakenInfo != null && dtoList != null
							&& dtoList.size() > 0) {
						// Replaced only when the server returns rows, so a failed or empty answer
						// keeps the previous strip. updateRoadTaken still runs and rebuilds the
						// adapter.
						roadTakenItems.clear();
						roadTakenItems.addAll(dtoList);
					}
				}
				updateRoadTaken();
			}
		});
	}

	/** 查询用户去过的路线info */
	private void loadTimeTravel() {
		LogUtils.e("page:" + pageIndex);
		if (!"".equals(token) && null != token) {
			ApiClient.setToken(token);
		}
		// The offset is pageIndex times pageSize. For example, pageIndex 2 asks for rows 20 to 29.
		ApiClient.queryMyTimeTravel(null, null, (pageIndex * pageSize), pageSize,
				new ApiHttpHandler<TimeTravelListResult>() {
					@Override
					public void onSuccess(TimeTravelListResult info) {
						// Called first, so the pull spinner stops even when the result reports
						// failure.
						pullRefreshList.onRefreshComplete();
						if (info != null && info.getIsSuccess()) {
							// Rows are appended, so tripItems holds every page fetched since the
							// last clear.
							tripItems.addAll(info.getDtoList());
							if (tripItems.size() > 0) {
								refreshTripList();
							}
							// A short page marks the end: 7 rows against pageSize 10 turns pull-up
							// off. A full page of 10 leaves it on, and a later empty page then
							// turns it off.
							if (info.getDtoList().size() < pageSize) {
								pullRefreshList.setMode(Mode.DISABLED);
							}
							// Advanced only on success, so a failed page is requested again at the
							// same offset.
							pageIndex++;
						}
					}

				});
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index 1 is the case where the header is partly scrolled out. Further down the bar is
		// opaque, and at the top it is transparent.
		if (firstVisibleItem == 1) {
			View contentView = listView.getChildAt(0);
			if (contentView != null) {
				// How far the first visible child has moved above the list's top edge. This is
				// positive as the content scrolls up.
				int itemHeight = -contentView.getTop();

				// The header must slide 167dp before the bar reaches full opacity.
				int px = DisplayUtil.dip2px(getActivity(), 167.0F);
				// Past that distance, or when the child sits below the top, the bar is forced
				// opaque with dark icons.
				if (itemHeight > px || itemHeight < 0) {
					setImageGraySelect(true);
					// mutate() lets this drawable take its own alpha without changing other
					// drawables loaded from the same resource.
					topBar.getBackground().mutate()
							.setAlpha((int) (((float) 255)));
				} else {
					// 顶部栏透明度随头部滑出的比例变化
					float f = (float) itemHeight / px;
					if ((int) ((f) * 255) == 254
							|| (int) ((f) * 255) == 255) {
						setImageGraySelect(true);
					} else {
						setImageGraySelect(false);
					}
					topBar.getBackground().mutate()
							.setAlpha((int) (f * 255));
					topBar.invalidate();
				}
			}
		} else if (firstVisibleItem > 1) {
			setImageGraySelect(true);
			topBar.getBackground().mutate()
					.setAlpha((int) (((float) 255)));
		} else {
			// Header fully in view: the bar is transparent and the light icons show over the
			// header image.
			setImageGraySelect(false);
			topBar.getBackground().mutate()
					.setAlpha((int) (((float) 0)));
		}
	}

	/**
	 * true selects the dark icon set used on an opaque bar, and false the light set used over the
	 * header. checkNetwork also picks the dark set when showing the empty view.
	 */
	public void setImageGraySelect(boolean selected) {
		if (selected) {
			settingButton.setImageResource(R.drawable.headline_icon_set_black_nor);
			feedbackButton.setImageResource(R.drawable.headline_icon_feedback_black_nor);
			messageButton.setImageResource(R.drawable.nav_icon_message_nor);
		} else {
			settingButton.setImageResource(R.drawable.headline_icon_set_nor);
			feedbackButton.setImageResource(R.drawable.headline_icon_feedback_nor);
			messageButton.setImageResource(R.drawable.headline_icon_news_nor);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 上拉列表到底部时加载去过的行程数据
		closeDialog();
		// Fetches the next trip page at the offset given by the current pageIndex.
		loadTimeTravel();

	}

	/** 查询用户推荐地区info */
	final void loadRecommendArea() {
		String latitude = PrefsUtil.getLatitude(), longitude = PrefsUtil
				.getlongitude();
		// Both stored coordinates are required, and a missing one shows a toast without sending a
		// request. Double.valueOf throws on text that is not a number.
		if (isNotEmpty(latitude) && isNotEmpty(longitude)) {
			double lat = Double.valueOf(latitude);
			double lng = Double.valueOf(longitude);
			ApiClient.queryMyRecommendArea(lng, lat,
					1L, new ApiHttpHandler<AreaListResult>() {
						@Override
						public void onSuccess(AreaListResult info) {
							// The result goes into roadTakenInfo, while updateRoadTaken rebuilds
							// the strip from roadTakenItems.
							if (info != null && info.getIsSuccess()) {
								roadTakenInfo = info;
								List<AreaDto> dtoList = roadTakenInfo.getDtoList();
								if (roadTakenInfo != null && dtoList != null
										&& dtoList.size() > 0) {
									updateRoadTaken();
								}
							}
						}

					});
		} else {
			ToastUtil.customToast(getActivity(), "没有获取到您的位置，请稍后重试");
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Any message sent to this handler fetches the next trip page at the current
			// pageIndex.
			loadTimeTravel();
		};
	};

	public void closeDialog() {
		new Handler().post(new Runnable() {
			public void run() {
			}
		});
	}

}
