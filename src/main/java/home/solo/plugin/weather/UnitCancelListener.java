package home.solo.plugin.weather;

import android.content.DialogInterface;

/**
 * Cancel button of WeatherActivity's unit dialog: closes it and changes nothing.
 */
class UnitCancelListener implements DialogInterface.OnClickListener {

	UnitCancelListener(WeatherActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
