/*
 * Creates and reads the city's location row through DatabaseHelper; city, country and region must
 * keep the names of Location's properties, because rows are mapped by name.
 */
package home.solo.plugin.weather.database;

import android.database.sqlite.SQLiteDatabase;

import home.solo.plugin.weather.bean.Location;

/**
 * tb_ylocation: one row per city, its location.
 */
public class LocationTable {

	public static final String NAME = "tb_ylocation";

	public static void prepare() {
		DatabaseHelper.getInstance().prepare(NAME, "city", "country", "region");
	}

	public static Location query(final SQLiteDatabase db, final String woeid) {
		return DatabaseHelper.first(db, NAME, woeid, Location.class);
	}
}
