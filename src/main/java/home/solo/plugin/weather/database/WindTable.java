/*
 * Creates and reads the city's wind row through DatabaseHelper; ForecastTable calls prepare before
 * each query or insert, so the table exists by then.
 */
package home.solo.plugin.weather.database;

import android.database.sqlite.SQLiteDatabase;

import home.solo.plugin.weather.bean.Wind;

/**
 * tb_wind: one row per city, its wind.
 */
public class WindTable {

	public static final String NAME = "tb_wind";

	public static void prepare() {
		DatabaseHelper.getInstance().prepare(NAME, "chill", "direction", "speed");
	}

	public static Wind query(final SQLiteDatabase db, final String woeid) {
		return DatabaseHelper.first(db, NAME, woeid, Wind.class);
	}
}
