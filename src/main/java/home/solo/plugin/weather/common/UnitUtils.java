package home.solo.plugin.weather.common;

import android.content.Context;

/**
 * Shows the stored forecast values (°F, mph, inches, miles) in the user's unit, with the unit's
 * sign: temperature_unit in weather_settings, 1 Celsius (the default) or 2 Fahrenheit, also picks
 * metric (km/h, hPa, km) or imperial units for the other values.
 */
public class UnitUtils {

	private static boolean isCelsius(Context context) {
		return context.getSharedPreferences("weather_settings", Context.MODE_PRIVATE)
				.getInt("temperature_unit", 1) == 1;
	}

	/**
	 * value * factor + offset, rounded, with the sign; a value that isn't a number is shown as
	 * given.
	 */
	private static String convert(String value, double factor, double offset, String sign) {
		try {
			return Math.round(Double.parseDouble(value) * factor + offset) + sign;
		} catch (NumberFormatException | NullPointerException e) {
			return value;
		}
	}

	public static String convertToLocalTemperatureUnit(Context context, String fahrenheit) {
		return isCelsius(context) ? convert(fahrenheit, 5.0 / 9, -160.0 / 9, "°C")
				: convert(fahrenheit, 1, 0, "°F");
	}

	public static String convertToLocalWindUnit(Context context, String mph) {
		return isCelsius(context) ? convert(mph, 1.609344, 0, " km/h") : convert(mph, 1, 0, " mph");
	}

	public static String convertToLocalPressureUnit(Context context, String inches) {
		return isCelsius(context) ? convert(inches, 33.8639, 0, " hPa") : inches + " in";
	}

	public static String convertToLocalHumidityUnit(Context context, String humidity) {
		return humidity + "%";
	}

	public static String convertToLocalVisibilityUnit(Context context, String miles) {
		return isCelsius(context) ? convert(miles, 1.609344, 0, " km") : convert(miles, 1, 0, " mi");
	}
}
