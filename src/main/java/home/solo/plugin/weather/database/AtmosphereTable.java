/*
 * Creates and reads the city's atmosphere row through DatabaseHelper; rows map to Atmosphere by
 * column name, so the four columns must keep its property names.
 */
package home.solo.plugin.weather.database;

import android.database.sqlite.SQLiteDatabase;

import home.solo.plugin.weather.bean.Atmosphere;

/**
 * tb_atmosphere: one row per city, its atmosphere.
 */
public class AtmosphereTable {

	public static final String NAME = "tb_atmosphere";

	public static void prepare() {
		DatabaseHelper.getInstance().prepare(NAME, "humidity", "pressure", "rising", "visibility");
	}

	public static Atmosphere query(final SQLiteDatabase db, final String woeid) {
		return DatabaseHelper.first(db, NAME, woeid, Atmosphere.class);
	}
}
