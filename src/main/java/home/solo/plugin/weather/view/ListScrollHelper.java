package home.solo.plugin.weather.view;

import android.view.ViewTreeObserver;
import android.widget.ListView;

/**
 * Tells a ScrollListener how far a list is pulled down, as minus its top in its parent (a
 * pull-to-refresh view's header pushes it down), on each change of the layout.
 */
public class ListScrollHelper implements ViewTreeObserver.OnGlobalLayoutListener {

	private final ListView listView;

	private ScrollListener scrollListener;

	private int value;

	public ListScrollHelper(ListView listView) {
		this.listView = listView;
		listView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public void onGlobalLayout() {
		if (-listView.getTop() != value && scrollListener != null) {
			value = -listView.getTop();
			scrollListener.onScrollChanged(value, true);
		}
	}
}
