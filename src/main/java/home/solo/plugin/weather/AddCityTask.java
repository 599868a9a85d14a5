package home.solo.plugin.weather;

import android.os.Looper;

import home.solo.plugin.weather.bean.CityWeather;

/**
 * Adds the city picked in SearchCityActivity: fetches it from the forecast service (which stores it
 * in the tables), then appends it to the cities, saves their WOEIDs and shows them. A failed fetch
 * is told as no network.
 */
class AddCityTask implements Runnable {

	private final WeatherActivity activity;

	private final String woeid;

	AddCityTask(WeatherActivity activity, String woeid) {
		this.activity = activity;
		this.woeid = woeid;
	}

	@Override
	public void run() {
		final CityWeather city = WeatherRefreshTask.fetch(activity, woeid);
		if (city == null) {
			new MessageHandler(activity, Looper.getMainLooper()).sendEmptyMessage(1);
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.cities.add(city);
				activity.saveCities(activity.cities);
				WeatherActivity.updateCityViews(activity, false);
				activity.hideProgress();
			}
		});
	}
}
