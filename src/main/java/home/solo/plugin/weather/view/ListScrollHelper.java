package home.solo.plugin.weather.view;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ListView;

/**
 * Tells a ScrollListener how far a list is pulled: the vertical scroll of the views holding it (a
 * pull-to-refresh view scrolls itself while pulled), on each change.
 */
public class ListScrollHelper implements ViewTreeObserver.OnScrollChangedListener {

	private final ListView listView;

	private ScrollListener scrollListener;

	private int value;

	public ListScrollHelper(ListView listView) {
		this.listView = listView;
		listView.getViewTreeObserver().addOnScrollChangedListener(this);
	}

	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	@Override
	public void onScrollChanged() {
		int scroll = 0;
		for (ViewParent parent = listView.getParent(); parent instanceof View; parent = parent.getParent()) {
			scroll += ((View) parent).getScrollY();
		}
		if (scroll != value && scrollListener != null) {
			value = scroll;
			scrollListener.onScrollChanged(value, true);
		}
	}
}
