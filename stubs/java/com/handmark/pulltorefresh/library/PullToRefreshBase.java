/*
 * Stand-in for the PullToRefresh library's PullToRefreshBase (com.handmark.pulltorefresh, a forked
 * copy that is not served by any registry), written from the app's calls alone.
 *
 * A vertical LinearLayout holding the refreshable view. When the refreshable view is at its top
 * (or bottom) and the mode allows it, a pull beyond a threshold and a release start a refresh: the
 * indicator shows the refreshing label and the listener is called (onRefresh, or
 * onPullDownToRefresh / onPullUpToRefresh). onRefreshComplete() hides the indicator again.
 * setHeaderLayout(View) (the fork's member) puts a custom view in place of the top indicator.
 *
 * From a layout, the attribute ptrMode (any namespace) is read as an int of flags: 1 = pull from
 * start, 2 = pull from end, so 0 = disabled and 3 = both. Without it the mode is PULL_FROM_START.
 * Children written inside the widget in a layout go into the refreshable view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * This stub has only four modes, whereas the library also has MANUAL_REFRESH_ONLY, in which
	 * the pull gesture is off and a refresh starts only from setRefreshing.
	 */
	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		/** Old name of PULL_FROM_START. */
		public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
		/** Old name of PULL_FROM_END. */
		public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}

		static Mode fromFlags(int flags) {
			// The library's ptrMode value 4 (manualOnly) has no mode here: 4 & 3 gives 0, so such
			// a layout ends up DISABLED.
			switch (flags & 3) {
			case 1:
				return PULL_FROM_START;
			case 2:
				return PULL_FROM_END;
			case 3:
				return BOTH;
			default:
				return DISABLED;
			}
		}
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Pulled distance is the finger's distance divided by this. */
	private static final float FRICTION = 2f;
	/**
	 * This stub releases at a fixed 60 dp of pulled distance, whereas the library's threshold is
	 * the height of the header's content.
	 */
	private static final int THRESHOLD_DP = 60;
	private static final int INDICATOR_MIN_HEIGHT_DP = 48;

	private static final int START = 1;
	private static final int END = 2;

	private T refreshableView;
	private Mode mode = Mode.PULL_FROM_START;
	private boolean pullToRefreshEnabled = true;
	private OnRefreshListener<T> onRefreshListener;
	private OnRefreshListener2<T> onRefreshListener2;

	/** Holds the top indicator (the default label or the view given to setHeaderLayout). */
	private FrameLayout startContainer;
	private View startIndicator;
	private TextView startLabelView;
	private TextView endIndicator;
	private final Labels startLabels = new Labels("下拉刷新", "松开刷新", "正在刷新…");
	private final Labels endLabels = new Labels("上拉加载", "松开加载", "正在加载…");

	private final int touchSlop;
	private final int threshold;
	private final int indicatorMinHeight;

	private boolean refreshing;
	private int refreshDirection;
	private boolean beingDragged;
	private int pullDirection;
	private float initialY;
	private int pulledDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = dp(THRESHOLD_DP);
		indicatorMinHeight = dp(INDICATOR_MIN_HEIGHT_DP);
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if ("ptrMode".equals(attrs.getAttributeName(i))) {
					mode = Mode.fromFlags(attrs.getAttributeIntValue(i, 1));
				}
			}
		}

		refreshableView = createRefreshableView(context, attrs);
		// The refreshable view was built from this widget's attributes (so list and scroll
		// attributes apply); what belongs to the outer widget is taken off it again.
		refreshableView.setId(View.NO_ID);
		refreshableView.setVisibility(View.VISIBLE);
		refreshableView.setPadding(0, 0, 0, 0);
		refreshableView.setBackground(null);

		startLabelView = createLabelView(context);
		startIndicator = startLabelView;
		startContainer = new FrameLayout(context);
		startContainer.addView(startIndicator, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		endIndicator = createLabelView(context);

		addStartIndicatorContainer(startContainer);
		addViewInternal(refreshableView, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		addViewInternal(endIndicator, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** Builds the view that is refreshed (a ListView, a ScrollView). */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its very top, so a pull down may begin. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its very end, so a pull up may begin. */
	protected abstract boolean isReadyForPullEnd();

	/** Places the top indicator; by default above the refreshable view. */
	protected void addStartIndicatorContainer(View container) {
		addViewInternal(container, -1, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected final void addViewInternal(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Children from a layout go into the refreshable view.
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			// If the refreshable view is not a ViewGroup, this stub adds the child to the widget
			// itself, whereas the library throws UnsupportedOperationException.
			super.addView(child, index, params);
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final Mode getMode() {
		return mode;
	}

	public final void setMode(Mode mode) {
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
		onRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		onRefreshListener2 = listener;
		onRefreshListener = null;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		pullToRefreshEnabled = enable;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Shows the refreshing state (at the top when the mode allows it) and calls the listener. */
	public final void setRefreshing() {
		if (mode.permitsPullFromStart()) {
			startRefreshing(START);
		} else if (mode.permitsPullFromEnd()) {
			startRefreshing(END);
		}
	}

	/** Ends a refresh: the indicators are hidden. */
	public final void onRefreshComplete() {
		refreshing = false;
		refreshDirection = 0;
		beingDragged = false;
		hideIndicator(START);
		hideIndicator(END);
	}

	/** The fork's member: a custom view shown in place of the top indicator. */
	public void setHeaderLayout(View headerLayout) {
		startContainer.removeAllViews();
		startIndicator = headerLayout;
		startContainer.addView(headerLayout, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		startIndicator.setVisibility(View.GONE);
		if (refreshing && refreshDirection == START) {
			showIndicator(START, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return getLoadingLayoutProxy(true, true);
	}

	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return new LabelsProxy(includeStart, includeEnd);
	}

	// ---------------------------------------------------------------- touch

	private boolean canPull() {
		return pullToRefreshEnabled && mode != Mode.DISABLED && !refreshing;
	}

	/** Starts a drag when the finger has moved past the slop in a direction the view allows. */
	private void checkStartOfDrag(float y) {
		float dy = y - initialY;
		// This stub looks at vertical motion only, whereas the library by default also requires
		// the vertical move to exceed the horizontal one before a pull starts.
		if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
			pullDirection = START;
		} else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
			pullDirection = END;
		} else {
			return;
		}
		beingDragged = true;
		initialY = y;
		pulledDistance = 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// During a refresh this stub lets touches reach the refreshable view so it scrolls,
		// whereas the library by default intercepts them while refreshing.
		if (!canPull()) {
			beingDragged = false;
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkStartOfDrag(event.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!canPull() && !beingDragged) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = event.getY();
			beingDragged = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!beingDragged) {
				checkStartOfDrag(event.getY());
			}
			if (beingDragged) {
				float dy = event.getY() - initialY;
				float distance = pullDirection == START ? dy : -dy;
				pulledDistance = Math.max(0, Math.round(distance / FRICTION));
				Labels labels = pullDirection == START ? startLabels : endLabels;
				setLabelText(pullDirection, pulledDistance >= threshold ? labels.release : labels.pull);
				showIndicator(pullDirection, pulledDistance);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				if (event.getActionMasked() == MotionEvent.ACTION_UP && pulledDistance >= threshold) {
					startRefreshing(pullDirection);
				} else {
					hideIndicator(pullDirection);
				}
			}
			return true;
		}
		return true;
	}

	// ---------------------------------------------------------------- states

	private void startRefreshing(int direction) {
		refreshing = true;
		refreshDirection = direction;
		setLabelText(direction, (direction == START ? startLabels : endLabels).refreshing);
		showIndicator(direction, ViewGroup.LayoutParams.WRAP_CONTENT);
		if (onRefreshListener != null) {
			onRefreshListener.onRefresh(this);
		} else if (onRefreshListener2 != null) {
			if (direction == START) {
				onRefreshListener2.onPullDownToRefresh(this);
			} else {
				onRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	private View indicator(int direction) {
		return direction == START ? startIndicator : endIndicator;
	}

	/**
	 * This stub grows the indicator's height to the pulled distance, whereas the library scrolls
	 * the whole widget to reveal its header.
	 */
	private void showIndicator(int direction, int height) {
		View view = indicator(direction);
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
		view.setVisibility(View.VISIBLE);
	}

	private void hideIndicator(int direction) {
		View view = indicator(direction);
		view.setVisibility(View.GONE);
	}

	private void setLabelText(int direction, CharSequence label) {
		TextView view = direction == START ? startLabelView : endIndicator;
		if (direction == START && startIndicator != startLabelView) {
			return;
		}
		Labels labels = direction == START ? startLabels : endLabels;
		if (labels.lastUpdated != null && labels.lastUpdated.length() > 0) {
			// This stub puts the last-updated text on a second line of the same label, whereas the
			// library shows it in a separate sub-header text view.
			view.setText(label + "\n" + labels.lastUpdated);
		} else {
			view.setText(label);
		}
	}

	/** Label of the current state, written again after a label has been changed. */
	private void updateLabel(int direction) {
		if (indicator(direction).getVisibility() != View.VISIBLE) {
			return;
		}
		Labels labels = direction == START ? startLabels : endLabels;
		if (refreshing && refreshDirection == direction) {
			setLabelText(direction, labels.refreshing);
		} else if (beingDragged && pullDirection == direction) {
			setLabelText(direction, pulledDistance >= threshold ? labels.release : labels.pull);
		}
	}

	private TextView createLabelView(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setMinHeight(indicatorMinHeight);
		int padding = dp(8);
		view.setPadding(padding, padding, padding, padding);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		view.setTextColor(0xFF666666);
		view.setVisibility(View.GONE);
		return view;
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}

	private static class Labels {
		CharSequence pull;
		CharSequence release;
		CharSequence refreshing;
		CharSequence lastUpdated;

		Labels(CharSequence pull, CharSequence release, CharSequence refreshing) {
			this.pull = pull;
			this.release = release;
			this.refreshing = refreshing;
		}
	}

	/** Sets labels on the top indicator, the bottom one, or both. */
	private class LabelsProxy implements ILoadingLayout {
		private final boolean includeStart;
		private final boolean includeEnd;

		LabelsProxy(boolean includeStart, boolean includeEnd) {
			this.includeStart = includeStart;
			this.includeEnd = includeEnd;
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			if (includeStart) {
				startLabels.lastUpdated = label;
			}
			if (includeEnd) {
				endLabels.lastUpdated = label;
			}
			updateLabels();
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			if (includeStart) {
				startLabels.pull = pullLabel;
			}
			if (includeEnd) {
				endLabels.pull = pullLabel;
			}
			updateLabels();
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			if (includeStart) {
				startLabels.refreshing = refreshingLabel;
			}
			if (includeEnd) {
				endLabels.refreshing = refreshingLabel;
			}
			updateLabels();
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			if (includeStart) {
				startLabels.release = releaseLabel;
			}
			if (includeEnd) {
				endLabels.release = releaseLabel;
			}
			updateLabels();
		}

		private void updateLabels() {
			if (includeStart) {
				updateLabel(START);
			}
			if (includeEnd) {
				updateLabel(END);
			}
		}
	}
}
