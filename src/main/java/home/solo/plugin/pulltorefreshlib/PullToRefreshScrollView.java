package home.solo.plugin.pulltorefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Pull-to-refresh over an ObservableScrollView; the XML child is its content.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		return new ObservableScrollView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		return getRefreshableView().getScrollY() == 0;
	}

	public void setScrollViewListener(ObservableScrollView.ScrollViewListener scrollViewListener) {
		((ObservableScrollView) getRefreshableView()).setScrollViewListener(scrollViewListener);
	}
}
