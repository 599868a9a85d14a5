package home.solo.plugin.weather.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import home.solo.plugin.weather.bean.CityWeather;
import home.solo.plugin.weather.bean.Forecast;

import java.util.ArrayList;

/**
 * tb_yweatherforcast: one row per cached city; its parts are in the other tables.
 */
public class ForecastTable {

	public static final String NAME = "tb_yweatherforcast";

	public static void prepare() {
		DatabaseHelper.getInstance().prepare(NAME);
	}

	/**
	 * The cities of the rows, holding their WOEIDs only.
	 */
	public static ArrayList<CityWeather> fromCursor(final Cursor cursor) {
		return DatabaseHelper.read(cursor, CityWeather.class);
	}

	/**
	 * The cached city with all its parts, or null when it isn't cached.
	 */
	public static CityWeather query(final SQLiteDatabase db, final String woeid) {
		prepare();
		CityWeather city = DatabaseHelper.first(db, NAME, woeid, CityWeather.class);
		if (city != null) {
			LocationTable.prepare();
			city.setLocation(LocationTable.query(db, woeid));
			UnitsTable.prepare();
			city.setUnits(UnitsTable.query(db, woeid));
			ConditionTable.prepare();
			city.setCondition(ConditionTable.query(db, woeid));
			WeatherTable.prepare();
			city.setWeather(DatabaseHelper.query(db, WeatherTable.NAME, woeid, Forecast.class));
			AstronomyTable.prepare();
			city.setAstronomy(AstronomyTable.query(db, woeid));
			AtmosphereTable.prepare();
			city.setAtmosphere(AtmosphereTable.query(db, woeid));
			WindTable.prepare();
			city.setWind(WindTable.query(db, woeid));
		}
		return city;
	}

	/**
	 * Stores the city and its parts; the city's old rows must be deleted first.
	 */
	public static void insert(final SQLiteDatabase db, final CityWeather city) {
		String woeid = city.getWoeid();
		prepare();
		DatabaseHelper.insert(db, NAME, woeid, null);
		LocationTable.prepare();
		DatabaseHelper.insert(db, LocationTable.NAME, woeid, city.getLocation());
		UnitsTable.prepare();
		DatabaseHelper.insert(db, UnitsTable.NAME, woeid, city.getUnits());
		ConditionTable.prepare();
		DatabaseHelper.insert(db, ConditionTable.NAME, woeid, city.getCondition());
		WeatherTable.prepare();
		for (Forecast forecast : city.getWeather()) {
			DatabaseHelper.insert(db, WeatherTable.NAME, woeid, forecast);
		}
		AstronomyTable.prepare();
		DatabaseHelper.insert(db, AstronomyTable.NAME, woeid, city.getAstronomy());
		AtmosphereTable.prepare();
		DatabaseHelper.insert(db, AtmosphereTable.NAME, woeid, city.getAtmosphere());
		WindTable.prepare();
		DatabaseHelper.insert(db, WindTable.NAME, woeid, city.getWind());
	}
}
