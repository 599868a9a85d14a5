package home.solo.plugin.weather;

import android.content.DialogInterface;

import home.solo.plugin.weather.util.WeatherUtils;

/**
 * The refresh interval dialog's choice: option i stores (i + 1) * 60 minutes and is shown on the
 * settings panel.
 */
class RefreshIntervalListener implements DialogInterface.OnClickListener {

	private final WeatherActivity activity;

	RefreshIntervalListener(WeatherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WeatherUtils.setRefreshInterval(activity, (which + 1) * 60);
		dialog.dismiss();
		activity.updateSettings();
	}
}
