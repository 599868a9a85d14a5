package home.solo.plugin.weather.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import home.solo.plugin.weather.R;
import home.solo.plugin.weather.bean.CityWeather;

import java.util.Date;
import java.util.HashMap;

/**
 * WeatherActivity's settings and saved cities, kept in the default preferences.
 */
public class WeatherUtils {

	/**
	 * The application context of the last call that passed one; the calls without a Context use it.
	 */
	private static Context appContext;

	private static SharedPreferences getPreferences(final Context context) {
		appContext = context.getApplicationContext();
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The saved cities' WOEIDs in their order; empty when none is saved.
	 */
	public static String[] getCityWoeids(final Context context) {
		String woeids = getPreferences(context).getString("weather_city_woeids", "");
		return woeids.length() == 0 ? new String[0] : woeids.split(",");
	}

	public static void saveCityWoeids(final Context context, final String[] woeids) {
		getPreferences(context).edit().putString("weather_city_woeids", TextUtils.join(",", woeids)).commit();
	}

	/**
	 * The current city's WOEID: the one set, else the first saved city, else "".
	 */
	public static String getCurrentCity(final Context context) {
		String[] woeids = getCityWoeids(context);
		return getPreferences(context).getString("weather_current_city", woeids.length > 0 ? woeids[0] : "");
	}

	public static void setCurrentCity(final Context context, final String woeid) {
		getPreferences(context).edit().putString("weather_current_city", woeid).commit();
	}

	/**
	 * Whether any city is saved, whose weather is then loaded from the tables or fetched.
	 */
	public static boolean hasCityData(final Context context) {
		return getCityWoeids(context).length > 0;
	}

	/**
	 * The auto-locate setting (the settings panel's GPS switch), off until it is stored.
	 */
	public static boolean isAutoLocate(final Context context) {
		return getPreferences(context).getBoolean("weather_auto_locate", false);
	}

	public static void setAutoLocate(final Context context, final boolean autoLocate) {
		getPreferences(context).edit().putBoolean("weather_auto_locate", autoLocate).commit();
	}

	/**
	 * Whether the GPS switch is on: the auto-locate setting.
	 */
	public static boolean isGpsEnabled(final Context context) {
		return isAutoLocate(context);
	}

	/**
	 * "C" or "F".
	 */
	public static String getTemperatureUnit(final Context context) {
		return getPreferences(context).getString("weather_temperature_unit", "C");
	}

	public static void setTemperatureUnit(final Context context, final String unit) {
		getPreferences(context).edit().putString("weather_temperature_unit", unit).commit();
	}

	/**
	 * The refresh interval in minutes.
	 */
	public static int getRefreshInterval(final Context context) {
		return getPreferences(context).getInt("weather_refresh_interval", 120);
	}

	public static void setRefreshInterval(final Context context, final int minutes) {
		getPreferences(context).edit().putInt("weather_refresh_interval", minutes).commit();
	}

	/**
	 * The stored unit code, one of the array unit_array; its first entry until one is stored.
	 */
	public static String getUnitCode(final Context context) {
		return getPreferences(context).getString("weather_unit",
				context.getResources().getStringArray(R.array.unit_array)[0]);
	}

	public static void setUnitCode(final Context context, final String unit) {
		getPreferences(context).edit().putString("weather_unit", unit).commit();
	}

	/**
	 * The settings panel's network label for a Wi-Fi that is connected or not.
	 */
	public static String getConnectionLabel(final boolean wifiConnected) {
		return appContext.getString(wifiConnected ? R.string.label_wifi_connected : R.string.label_wifi_disconnected);
	}

	/**
	 * Whether the GPS provider is on.
	 */
	public static boolean isGpsAvailable() {
		LocationManager manager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Whether two cities are one: the same WOEID, or the same name in the same country.
	 */
	public static boolean isSameCity(final String woeid, final String city, final String country,
			final String otherWoeid, final String otherCity, final String otherCountry) {
		return woeid.equals(otherWoeid) || (city.equalsIgnoreCase(otherCity) && country != null
				&& country.equalsIgnoreCase(otherCountry));
	}

	/**
	 * The last known {latitude, longitude} of the network or else the GPS provider; null without one.
	 */
	public static double[] getCurrentLocation(final Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}
		return location == null ? null : new double[] { location.getLatitude(), location.getLongitude() };
	}

	/**
	 * The cities WeatherActivity's side fetched in this process, by WOEID: the widgets' fallback
	 * when the tables can't give them.
	 */
	private static final HashMap<String, CityWeather> cachedWeather = new HashMap<String, CityWeather>();

	/**
	 * Keeps a city just fetched for the widgets and stores the time of this refresh.
	 */
	public static void setCachedWeather(final Context context, final CityWeather city) {
		synchronized (cachedWeather) {
			cachedWeather.put(city.getWoeid(), city);
		}
		getPreferences(context).edit().putLong("weather_refresh_time", System.currentTimeMillis()).commit();
	}

	/**
	 * The city last fetched in this process, or null.
	 */
	public static CityWeather getCachedWeather(final String woeid) {
		synchronized (cachedWeather) {
			return cachedWeather.get(woeid);
		}
	}

	/**
	 * The time of the last refresh that fetched a city; 0 before any.
	 */
	public static long getStatus(final Context context) {
		return getPreferences(context).getLong("weather_refresh_time", 0);
	}

	/**
	 * The widget's line for the last refresh's time.
	 */
	public static String formatStatus(final long refreshTime) {
		return refreshTime == 0 ? appContext.getString(R.string.text_status_never) : appContext.getString(
				R.string.text_status_updated, DateFormat.getTimeFormat(appContext).format(new Date(refreshTime)));
	}

	/**
	 * Today's date in the user's date format.
	 */
	public static String getDateString(final Context context) {
		return DateFormat.getDateFormat(context).format(new Date());
	}

	/**
	 * A temperature of the city's unit in the unit of the settings, e.g. "77" in F as "25" in C.
	 */
	public static String convertTemperature(final Context context, final CityWeather city, final String value) {
		String unit = getTemperatureUnit(context);
		int degrees = Integer.parseInt(value);
		if (!unit.equals(city.getUnits().getTemperature())) {
			degrees = Math.round(unit.equals("C") ? (degrees - 32) * 5 / 9f : degrees * 9 / 5f + 32);
		}
		return String.valueOf(degrees);
	}

	/**
	 * A wind speed of the city's unit in the unit code of the settings, with that code, e.g. "6" in
	 * mph as "3 m/s".
	 */
	public static String formatSpeed(final Context context, final CityWeather city, final String value) {
		String unit = getUnitCode(context);
		return Math.round(Double.parseDouble(value) * kilometresPerHour(city.getUnits().getSpeed())
				/ kilometresPerHour(unit)) + " " + unit;
	}

	/**
	 * One of the speed units of unit_array (km/h, mph, m/s) in km/h.
	 */
	private static double kilometresPerHour(final String unit) {
		return unit.equals("mph") ? 1.609344 : unit.equals("m/s") ? 3.6 : 1;
	}

	/**
	 * A day's range as the widget shows it, low first.
	 */
	public static String formatTemperatureRange(final Context context, final String high, final String low) {
		return context.getString(R.string.text_temperature_range, low, high);
	}
}
