package home.solo.plugin.weather.database;

import android.database.Cursor;

import home.solo.plugin.weather.bean.Forecast;

import java.util.ArrayList;

/**
 * tb_yweather: a city's forecast days, one row each, in their order.
 */
public class WeatherTable {

	public static final String NAME = "tb_yweather";

	public static void prepare() {
		DatabaseHelper.getInstance().prepare(NAME, "code", "date", "day", "high", "low", "text");
	}

	public static ArrayList<Forecast> fromCursor(final Cursor cursor) {
		return DatabaseHelper.read(cursor, Forecast.class);
	}
}
