package home.solo.plugin.weather;

import home.solo.plugin.weather.util.WeatherUtils;

import java.util.ArrayList;

/**
 * The background refresh once WeatherActivity is left: fetches and stores every saved city and
 * shows nothing.
 */
class RefreshListener implements Runnable {

	private final WeatherActivity activity;

	RefreshListener(WeatherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		WeatherRefreshTask.refresh(activity, WeatherUtils.getCurrentCity(activity), new ArrayList());
	}
}
