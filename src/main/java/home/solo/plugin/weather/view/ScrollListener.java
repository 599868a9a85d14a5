package home.solo.plugin.weather.view;

/**
 * Hears how far a list is pulled: value is negative when it is pulled down.
 */
public interface ScrollListener {
	void onScrollChanged(int value, boolean autoSet);
}
