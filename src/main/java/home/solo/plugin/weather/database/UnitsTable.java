/*
 * Creates and reads the city's units row through DatabaseHelper; prepare does nothing until the
 * database is open, and query gives null when the city has no row.
 */
package home.solo.plugin.weather.database;

import android.database.sqlite.SQLiteDatabase;

import home.solo.plugin.weather.bean.Units;

/**
 * tb_yunits: one row per city, its units.
 */
public class UnitsTable {

	public static final String NAME = "tb_yunits";

	public static void prepare() {
		DatabaseHelper.getInstance().prepare(NAME, "temperature", "distance", "pressure", "speed");
	}

	public static Units query(final SQLiteDatabase db, final String woeid) {
		return DatabaseHelper.first(db, NAME, woeid, Units.class);
	}
}
