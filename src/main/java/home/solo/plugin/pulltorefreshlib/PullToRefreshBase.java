package home.solo.plugin.pulltorefreshlib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import home.solo.plugin.weather.R;

/**
 * A refreshable view under a header: pulling it down past a threshold while it shows its top
 * calls the OnRefreshListener, and the header stays shown until onRefreshComplete().
 * Children declared in XML go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** The header moves half as far as the finger. */
	private static final float FRICTION = 2.0f;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mTouchSlop;
	private final int mThreshold;
	private State mState = State.RESET;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean mScrollingWhileRefreshingEnabled;
	private boolean mIsBeingDragged;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (64 * getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setTextColor(Color.WHITE);
		super.addView(mHeader, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the refreshable view shows its top, so that a pull can start. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	/** Whether the refreshable view keeps scrolling while it refreshes (off by default). */
	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshingEnabled = enabled;
	}

	public final boolean isRefreshing() {
		return mState == State.REFRESHING;
	}

	public final void onRefreshComplete() {
		if (isRefreshing()) {
			setState(State.RESET);
		}
	}

	/**
	 * Shows the state; REFRESHING calls the listener. params[0], where given, tells whether the
	 * header may scroll smoothly: it always moves at once here.
	 */
	public final void setState(State state, boolean... params) {
		mState = state;
		switch (state) {
			case RESET:
				mIsBeingDragged = false;
				setHeaderHeight(0);
				break;
			case PULL_TO_REFRESH:
				mHeader.setText(R.string.pull_to_refresh_pull_label);
				break;
			case RELEASE_TO_REFRESH:
				mHeader.setText(R.string.pull_to_refresh_release_label);
				break;
			case REFRESHING:
				mHeader.setText(R.string.pull_to_refresh_refreshing_label);
				setHeaderHeight(mThreshold);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
				break;
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeader.setLayoutParams(lp);
		}
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (isRefreshing()) {
			return !mScrollingWhileRefreshingEnabled;
		}
		if (action == MotionEvent.ACTION_DOWN) {
			mInitialY = event.getY();
			mIsBeingDragged = false;
		} else if (action == MotionEvent.ACTION_MOVE && isReadyForPull()
				&& event.getY() - mInitialY > mTouchSlop) {
			mIsBeingDragged = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIsBeingDragged = false;
		}
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing()) {
			return !mScrollingWhileRefreshingEnabled;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mInitialY = event.getY();
				return isReadyForPull();
			case MotionEvent.ACTION_MOVE:
				int pull = Math.max(0, Math.round((event.getY() - mInitialY) / FRICTION));
				mIsBeingDragged = true;
				setHeaderHeight(pull);
				State state = pull >= mThreshold ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
				if (state != mState) {
					setState(state);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setState(mIsBeingDragged && mState == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
				return true;
		}
		return false;
	}
}
