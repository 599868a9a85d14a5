package home.solo.plugin.weather.bean;

import android.widget.ListView;
import android.widget.Toast;

import home.solo.plugin.pulltorefreshlib.PullToRefreshBase;
import home.solo.plugin.weather.R;
import home.solo.plugin.weather.WeatherRefreshTask;

/**
 * Pulling a city page refreshes that city off the UI thread: fetched and stored, then shown on the
 * page and put in WeatherActivity's list in place of the old one. The pull ends either way.
 */
class WeatherRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>, Runnable {

	private final YWeatherFragment fragment;

	WeatherRefreshListener(YWeatherFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		new Thread(this).start();
	}

	@Override
	public void run() {
		final CityWeather old = fragment.cityWeather;
		final CityWeather city = old == null ? null : WeatherRefreshTask.fetch(fragment.weatherActivity, old.getWoeid());
		fragment.weatherActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (city != null) {
					city.setCurrent(old.isCurrent());
					fragment.weatherActivity.replaceCity(city);
					fragment.cityWeather = city;
					fragment.listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(fragment.weatherActivity, R.string.internet_unrechable, Toast.LENGTH_SHORT).show();
				}
				fragment.pullToRefreshView.onRefreshComplete();
			}
		});
	}
}
