package home.solo.plugin.weather.view;

/**
 * Hears how far a list is pulled: value is the scroll of its containers, negative when pulled down.
 */
public interface ScrollListener {
	void onScrollChanged(int value, boolean autoSet);
}
