package home.solo.plugin.weather.common;

import android.content.Context;

import home.solo.plugin.weather.R;

/**
 * Day names of the forecast service's days.
 */
public class WeekUtits {

	private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

	private static final int[] NAMES = {R.string.sunday, R.string.monday, R.string.tuesday,
			R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

	/**
	 * "Mon"..."Sun" to the day's name in the app's strings; any other value is returned as given.
	 */
	public static String getWeatherWeekDay(Context context, String day) {
		for (int i = 0; i < DAYS.length; i++) {
			if (DAYS[i].equalsIgnoreCase(day)) {
				return context.getString(NAMES[i]);
			}
		}
		return day;
	}
}
