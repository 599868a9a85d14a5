package home.solo.plugin.weather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

/**
 * The widget skin and colour the pickers store and the widgets draw with.
 */
public class ThemeHelper {

	/**
	 * The editor of the preferences holding widget_weather_skin and widget_weather_color.
	 */
	public static SharedPreferences.Editor getEditor(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).edit();
	}

	/**
	 * The picked skin's drawable name; "" is the default skin.
	 */
	public static String getWidgetSkin(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(
				"widget_weather_skin", "");
	}

	/**
	 * The picked widget colour, white until one is stored.
	 */
	public static int getWidgetColor(final Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(
				"widget_weather_color", Color.WHITE);
	}
}
