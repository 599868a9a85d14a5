/*
 * Maps a condition code to display text from the weather_conditions string array and to a large or
 * small drawable. A code goes through KINDS to one of ten kind constants, which index LARGE and
 * SMALL; any code outside KINDS becomes UNKNOWN.
 */
package home.solo.plugin.weather.common;

import android.content.Context;

import home.solo.plugin.weather.R;

/**
 * Text and icons of the forecast service's condition codes (0-47, and 3200 for "not available").
 */
public class ConditionUtils {

	/**
	 * Each kind is a position in LARGE and SMALL, so both arrays must keep this order and hold ten
	 * entries.
	 */
	private static final int SUNNY = 0, NIGHT = 1, PARTLY = 2, CLOUDY = 3, RAIN = 4, SNOW = 5,
			THUNDER = 6, FOG = 7, WIND = 8, UNKNOWN = 9;

	/** The kind of each code 0-47, an index into the icon tables. */
	private static final int[] KINDS = {
			WIND, THUNDER, THUNDER, THUNDER, THUNDER, RAIN, RAIN, SNOW, RAIN, RAIN, // 0-9
			RAIN, RAIN, RAIN, SNOW, SNOW, SNOW, SNOW, RAIN, RAIN, FOG, // 10-19
			FOG, FOG, FOG, WIND, WIND, SNOW, CLOUDY, CLOUDY, CLOUDY, PARTLY, // 20-29
			PARTLY, NIGHT, SUNNY, NIGHT, SUNNY, RAIN, SUNNY, THUNDER, THUNDER, THUNDER, // 30-39
			RAIN, SNOW, SNOW, SNOW, PARTLY, THUNDER, SNOW, THUNDER}; // 40-47

	private static final int[] LARGE = {R.drawable.condition_sunny, R.drawable.condition_night,
			R.drawable.condition_partly_cloudy, R.drawable.condition_cloudy, R.drawable.condition_rain,
			R.drawable.condition_snow, R.drawable.condition_thunder, R.drawable.condition_fog,
			R.drawable.condition_wind, R.drawable.condition_unknown};

	private static final int[] SMALL = {R.drawable.condition_sunny_small, R.drawable.condition_night_small,
			R.drawable.condition_partly_cloudy_small, R.drawable.condition_cloudy_small,
			R.drawable.condition_rain_small, R.drawable.condition_snow_small,
			R.drawable.condition_thunder_small, R.drawable.condition_fog_small,
			R.drawable.condition_wind_small, R.drawable.condition_unknown_small};

	/**
	 * The condition's text; 3200 and any code the service doesn't list get the last entry, "not
	 * available".
	 */
	public static String getConditionText(Context context, int code) {
		String[] texts = context.getResources().getStringArray(R.array.weather_conditions);
		// A negative code also takes the last entry.
		return texts[code >= 0 && code < texts.length ? code : texts.length - 1];
	}

	public static int getConditionResource(int code) {
		// For example, code 32 gives KINDS[32] = SUNNY, index 0, so condition_sunny; code 3200 is
		// past the end of KINDS and gives condition_unknown.
		return LARGE[getKind(code)];
	}

	public static int getConditionSmallResource(int code) {
		return SMALL[getKind(code)];
	}

	/**
	 * The bounds check comes before indexing, so every int maps to a kind from 0 to 9 and never
	 * throws.
	 */
	private static int getKind(int code) {
		return code >= 0 && code < KINDS.length ? KINDS[code] : UNKNOWN;
	}
}
