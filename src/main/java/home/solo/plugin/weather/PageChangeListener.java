package home.solo.plugin.weather;

import android.support.v4.view.ViewPager;
import android.view.View;

import home.solo.plugin.weather.bean.CityWeather;

/**
 * Paging WeatherActivity's cities: the title and the current-city icon follow the page, and the
 * indicator row shows while the pages move.
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	private final WeatherActivity activity;

	PageChangeListener(WeatherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		CityWeather cityWeather = (CityWeather) activity.cities.get(position);
		activity.cityNameText.setText(cityWeather.getLocation().getCity());
		activity.cityNameText.setCompoundDrawablesWithIntrinsicBounds(cityWeather.isCurrent() ? activity
				.getResources().getDrawable(R.drawable.ic_current_city) : null, null, null, null);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		activity.indicatorLayout.setVisibility(state == ViewPager.SCROLL_STATE_IDLE ? View.GONE : View.VISIBLE);
	}
}
