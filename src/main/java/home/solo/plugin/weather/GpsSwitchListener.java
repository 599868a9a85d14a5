package home.solo.plugin.weather;

import android.widget.CompoundButton;

import home.solo.plugin.weather.util.WeatherUtils;

/**
 * The settings panel's GPS switch: stores auto-locate and shows or hides the rows of the
 * automatic refresh with it.
 */
class GpsSwitchListener implements CompoundButton.OnCheckedChangeListener {

	private final WeatherActivity activity;

	GpsSwitchListener(WeatherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		WeatherUtils.setAutoLocate(activity, isChecked);
		activity.updateRefreshVisibility();
	}
}
