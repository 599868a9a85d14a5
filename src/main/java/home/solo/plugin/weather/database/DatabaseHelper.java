package home.solo.plugin.weather.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * WeatherActivity's weather cache, the database yweather.db. Every open is paired with a close and
 * the database closes with the last one. Each table class creates its table in prepare(); a row
 * holds the city's WOEID and the properties of one bean.
 */
public class DatabaseHelper {

	private static final DatabaseHelper INSTANCE = new DatabaseHelper();

	private static final ObjectMapper MAPPER = new ObjectMapper().configure(
			DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private SQLiteOpenHelper helper;

	private SQLiteDatabase db;

	private int users;

	public static DatabaseHelper getInstance() {
		return INSTANCE;
	}

	/**
	 * Opens the database, or gives null when it can't be opened.
	 */
	public synchronized SQLiteDatabase open(final Context context) {
		if (helper == null) {
			helper = new SQLiteOpenHelper(context.getApplicationContext(), "yweather.db", null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteException e) {
			return null;
		}
		users++;
		return db;
	}

	public synchronized void close() {
		if (users > 0 && --users == 0) {
			helper.close();
			helper = null;
			db = null;
		}
	}

	/**
	 * Creates the table in the open database unless it exists: woeid and the given columns.
	 */
	synchronized void prepare(final String table, final String... columns) {
		if (db != null) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (woeid TEXT");
			for (String column : columns) {
				sql.append(", \"").append(column).append("\" TEXT");
			}
			db.execSQL(sql.append(')').toString());
		}
	}

	/**
	 * Each row as a bean of the type, its columns read as the bean's properties; closes the cursor.
	 */
	static <T> ArrayList<T> read(final Cursor cursor, final Class<T> type) {
		ArrayList<T> list = new ArrayList<T>();
		while (cursor.moveToNext()) {
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				row.put(cursor.getColumnName(i), cursor.getString(i));
			}
			list.add(MAPPER.convertValue(row, type));
		}
		cursor.close();
		return list;
	}

	/**
	 * The city's rows of the table.
	 */
	static <T> ArrayList<T> query(final SQLiteDatabase db, final String table, final String woeid, final Class<T> type) {
		return read(db.query(table, null, "woeid=?", new String[] { woeid }, null, null, null), type);
	}

	/**
	 * The city's first row of the table, or null.
	 */
	static <T> T first(final SQLiteDatabase db, final String table, final String woeid, final Class<T> type) {
		ArrayList<T> list = query(db, table, woeid, type);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Adds a row of the city holding the bean's properties; a null bean adds the WOEID alone.
	 */
	static void insert(final SQLiteDatabase db, final String table, final String woeid, final Object bean) {
		ContentValues values = new ContentValues();
		if (bean != null) {
			Map<?, ?> map = MAPPER.convertValue(bean, Map.class);
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				values.put((String) entry.getKey(), (String) entry.getValue());
			}
		}
		values.put("woeid", woeid);
		db.insert(table, null, values);
	}
}
