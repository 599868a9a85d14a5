package home.solo.plugin.pulltorefreshlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Pull-to-refresh over a ListView, which getRefreshableView() gives for its adapter.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull() {
		ListView listView = getRefreshableView();
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= 0);
	}
}
