package home.solo.plugin.weather;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * OK button of WeatherActivity's location prompt: opens the system's location settings.
 */
class LocationOkListener implements DialogInterface.OnClickListener {

	private final WeatherActivity activity;

	LocationOkListener(WeatherActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
