/*
 * Creates and reads the city's astronomy row through DatabaseHelper; rows map to Astronomy by
 * column name, so sunrise and sunset must match its properties.
 */
package home.solo.plugin.weather.database;

import android.database.sqlite.SQLiteDatabase;

import home.solo.plugin.weather.bean.Astronomy;

/**
 * tb_astronomy: one row per city, its astronomy.
 */
public class AstronomyTable {

	public static final String NAME = "tb_astronomy";

	public static void prepare() {
		DatabaseHelper.getInstance().prepare(NAME, "sunrise", "sunset");
	}

	public static Astronomy query(final SQLiteDatabase db, final String woeid) {
		return DatabaseHelper.first(db, NAME, woeid, Astronomy.class);
	}
}
