// Stand-in for the PullToRefresh library's PullToRefreshBase: a vertical LinearLayout that holds
// the refreshable view (a ListView or ScrollView) between a header and a footer label. Pulling
// down while the view is at its top, or up while it is at its bottom, past PULL_DISTANCE_DP and
// letting go calls pullToRefresh(Mode.PULL_FROM_START / PULL_FROM_END), which starts a refresh:
// the label shows and the OnRefreshListener2 hears onPullDownToRefresh / onPullUpToRefresh,
// until onRefreshComplete. The mode comes from the layout attribute ptrMode (an int or flag:
// 0 disabled, 1 pullFromStart, 2 pullFromEnd, 3 both; default pullFromStart) or setMode.
// Views declared inside it in a layout go into the refreshable view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public static final int PULL_DISTANCE_DP = 60;

	public enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permits(Mode from) {
			return this == BOTH || this == from;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T refreshableView;
	private TextView headerLabel;
	private TextView footerLabel;
	private Mode mode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> listener;
	private boolean refreshing;
	private Mode pulling;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		if (attrs != null) {
			for (int i = 0; i < attrs.getAttributeCount(); i++) {
				if ("ptrMode".equals(attrs.getAttributeName(i))) {
					// Only the two low bits are kept, so the library's manualOnly flag (4) comes
					// out as DISABLED here. The library has a MANUAL_REFRESH_ONLY mode for that
					// flag.
					mode = Mode.values()[attrs.getAttributeIntValue(i, 1) & 3];
				}
			}
		}
		headerLabel = createLabel(context);
		footerLabel = createLabel(context);
		refreshableView = createRefreshableView(context, attrs);
		// The inner view is built from the same attrs, so it would carry the layout's android:id
		// as well. Here it gets no id at all, while the library gives it an id of its own
		// (android.R.id.list for the ListView).
		refreshableView.setId(View.NO_ID);
		super.addView(headerLabel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		super.addView(footerLabel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	private static TextView createLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		label.setPadding(0, padding, 0, padding);
		label.setVisibility(GONE);
		return label;
	}

	/** Children from a layout go into the refreshable view. */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) refreshableView).addView(child, index, params);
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

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		this.listener = listener;
	}

	public final boolean isRefreshing() {
		return refreshing;
	}

	/** Starts a refresh from the start, as if pulled down, unless one is under way. */
	public final void setRefreshing(boolean doScroll) {
		// doScroll is ignored here and the header label simply appears. In the library, a true
		// value first scrolls the header into view and only then calls the listener.
		if (!refreshing) {
			startRefresh(Mode.PULL_FROM_START);
		}
	}

	/** What letting go of a long enough pull does: a refresh from that end, if the mode allows. */
	public final void pullToRefresh(Mode from) {
		if (!refreshing && mode.permits(from)) {
			startRefresh(from);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		headerLabel.setVisibility(GONE);
		footerLabel.setVisibility(GONE);
	}

	private void startRefresh(Mode from) {
		refreshing = true;
		if (from == Mode.PULL_FROM_START) {
			showLabel(headerLabel, "正在刷新...");
			if (listener != null) {
				listener.onPullDownToRefresh(this);
			}
		} else {
			showLabel(footerLabel, "正在加载...");
			if (listener != null) {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	private static void showLabel(TextView label, String text) {
		label.setText(text);
		label.setVisibility(VISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || mode == Mode.DISABLED) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dy > slop && mode.permits(Mode.PULL_FROM_START) && !refreshableView.canScrollVertically(-1)) {
				pulling = Mode.PULL_FROM_START;
			} else if (dy < -slop && mode.permits(Mode.PULL_FROM_END) && !refreshableView.canScrollVertically(1)) {
				pulling = Mode.PULL_FROM_END;
			}
			return pulling != null;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pulling == null) {
			return false;
		}
		boolean farEnough = Math.abs(ev.getY() - downY) >= PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
		boolean fromStart = pulling == Mode.PULL_FROM_START;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (fromStart) {
				showLabel(headerLabel, farEnough ? "松开刷新" : "下拉刷新");
			} else {
				showLabel(footerLabel, farEnough ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Mode from = pulling;
			pulling = null;
			onRefreshComplete();
			if (farEnough && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				pullToRefresh(from);
			}
			break;
		}
		return true;
	}
}
