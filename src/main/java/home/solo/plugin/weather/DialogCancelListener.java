package home.solo.plugin.weather;

import android.content.DialogInterface;

/**
 * Cancel button of WeatherActivity's refresh interval dialog: closes it and changes nothing.
 */
class DialogCancelListener implements DialogInterface.OnClickListener {

	DialogCancelListener(WeatherActivity activity) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
