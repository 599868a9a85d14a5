package home.solo.plugin.weather;

/**
 * The panel WeatherActivity shows.
 */
public enum ViewState {
	MainView, EditView, SettingView
}
