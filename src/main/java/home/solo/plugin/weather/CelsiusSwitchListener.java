package home.solo.plugin.weather;

import android.content.Intent;
import android.widget.CompoundButton;

import home.solo.plugin.weather.util.WeatherUtils;

/**
 * The settings panel's Celsius switch: stores "C" or "F", redraws the pages and the city grid in
 * it and tells the widgets (WEATHERUNIT_CHANGED with the unit, as the launcher side sends it).
 */
class CelsiusSwitchListener implements CompoundButton.OnCheckedChangeListener {

	private final WeatherActivity activity;

	CelsiusSwitchListener(WeatherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String unit = isChecked ? "C" : "F";
		WeatherUtils.setTemperatureUnit(activity, unit);
		if (activity.pagerAdapter != null) {
			activity.pagerAdapter.notifyDataSetChanged();
		}
		if (activity.gridAdapter != null) {
			activity.gridAdapter.notifyDataSetChanged();
		}
		Intent intent = new Intent("home.solo.launcher.free.ACTION.WEATHERUNIT_CHANGED");
		intent.putExtra("solo.weather.unit", unit);
		activity.sendBroadcast(intent);
	}
}
