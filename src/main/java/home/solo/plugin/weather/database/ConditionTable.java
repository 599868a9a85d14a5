/*
 * Creates and reads the city's current condition row through DatabaseHelper; every value, code and
 * temp included, is stored as text and mapped back to Condition by column name.
 */
package home.solo.plugin.weather.database;

import android.database.sqlite.SQLiteDatabase;

import home.solo.plugin.weather.bean.Condition;

/**
 * tb_ycondition: one row per city, its condition.
 */
public class ConditionTable {

	public static final String NAME = "tb_ycondition";

	public static void prepare() {
		DatabaseHelper.getInstance().prepare(NAME, "code", "date", "temp", "text");
	}

	public static Condition query(final SQLiteDatabase db, final String woeid) {
		return DatabaseHelper.first(db, NAME, woeid, Condition.class);
	}
}
