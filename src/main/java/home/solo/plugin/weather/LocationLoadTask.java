package home.solo.plugin.weather;

import android.widget.Toast;

import home.solo.plugin.weather.util.WeatherUtils;

/**
 * Finds the city at the given {latitude, longitude} with BaseLocationCityTask's place lookup, makes
 * it the current city, first of the saved ones, and fetches the cities with it. Without a place
 * (no position known, or none found) it says so.
 */
class LocationLoadTask implements Runnable {

	private final WeatherActivity activity;

	private final double[] latlng;

	LocationLoadTask(WeatherActivity activity, double[] latlng) {
		this.activity = activity;
		this.latlng = latlng;
	}

	@Override
	public void run() {
		String woeid = "";
		if (latlng != null) {
			woeid = new BaseLocationCityTask().doInBackground(new String[] { String.valueOf(latlng[0]),
					String.valueOf(latlng[1]) })[0];
		}
		if (woeid.length() == 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.hideProgress();
					Toast.makeText(activity, R.string.hint_location_failed, Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		WeatherUtils.setCurrentCity(activity, woeid);
		activity.saveCityOrder();
		new WeatherRefreshTask(activity, woeid, false).run();
	}
}
