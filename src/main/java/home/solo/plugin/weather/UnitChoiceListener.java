package home.solo.plugin.weather;

import android.content.DialogInterface;

import home.solo.plugin.weather.util.WeatherUtils;

/**
 * The unit dialog's choice: stores the code of unit_array at the chosen place of unit_names and
 * shows its name on the settings panel; the pages are redrawn in it.
 */
class UnitChoiceListener implements DialogInterface.OnClickListener {

	private final WeatherActivity activity;

	private final String[] units;

	UnitChoiceListener(WeatherActivity activity, String[] units) {
		this.activity = activity;
		this.units = units;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		WeatherUtils.setUnitCode(activity, units[which]);
		dialog.dismiss();
		activity.updateUnitText();
		if (activity.pagerAdapter != null) {
			activity.pagerAdapter.notifyDataSetChanged();
		}
	}
}
