package home.solo.plugin.weather;

import android.content.DialogInterface;

/**
 * Cancel button of WeatherActivity's location prompt: closes it and changes nothing.
 */
class LocationCancelListener implements DialogInterface.OnClickListener {

	LocationCancelListener(WeatherActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
