package home.solo.plugin.weather;

/**
 * Loads WeatherActivity's cities from the tables off the UI thread.
 */
class WeatherLoadTask implements Runnable {

	private final WeatherActivity activity;

	WeatherLoadTask(WeatherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		WeatherActivity.loadCities(activity);
	}
}
