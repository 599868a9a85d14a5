/*
 * Routes each URI to one of two SQLite tables in weather.db, forecasts or condition wallpapers.
 * The caller's projection, selection, arguments, values and sort order go straight to the matching
 * SQLiteDatabase call. Reads use the readable database and writes the writable one, both from the
 * same helper, which onCreate only builds. An unmatched URI throws instead of reaching a table.
 */
package home.solo.plugin.weather.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Serves the forecast and condition_wallpaper tables of {@link WeatherContract} from SQLite.
 * Cursors are told of changes to their URI and every write notifies it.
 */
public class WeatherProvider extends ContentProvider {

    private static final int ROUTE_FORECASTS = 1;

    private static final int ROUTE_CONDITION_WALLPAPER = 2;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the bare table paths are registered, so a URI with an id appended, like the one
        // insert returns, matches neither route.
        sUriMatcher.addURI(WeatherContract.CONTENT_AUTHORITY, WeatherContract.PATH_FORECASTS, ROUTE_FORECASTS);
        sUriMatcher.addURI(WeatherContract.CONTENT_AUTHORITY, WeatherContract.PATH_CONDITION_WALLPAPER, ROUTE_CONDITION_WALLPAPER);
    }

    private WeatherDatabase mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; weather.db is opened or created on the first getReadableDatabase
        // or getWritableDatabase call.
        mDatabaseHelper = new WeatherDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case ROUTE_FORECASTS:
                return WeatherContract.Forecast.CONTENT_TYPE;
            case ROUTE_CONDITION_WALLPAPER:
                return WeatherContract.ConditionWallpaper.CONTENT_TYPE;
            default:
                // getType rejects an unknown URI with IllegalArgumentException, while the data
                // calls get UnsupportedOperationException from table.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
    }

    /** The table a URI names. */
    private static String table(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case ROUTE_FORECASTS:
                return WeatherContract.Forecast.TABLE_NAME;
            case ROUTE_CONDITION_WALLPAPER:
                return WeatherContract.ConditionWallpaper.TABLE_NAME;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Grouping and having are always null; the caller owns the cursor and must close it.
        Cursor c = mDatabaseHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises SQLException on failure rather than returning -1, so the returned
        // URI always ends in a real row id; for example, row 5 gives the table URI with /5
        // appended.
        long id = mDatabaseHelper.getWritableDatabase().insertOrThrow(table(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection removes every row; observers are notified even when the count is 0.
        int count = mDatabaseHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the columns in values change; the count is the number of rows the selection
        // matched.
        int count = mDatabaseHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        notifyChange(uri);
        return count;
    }

    /** Tells the URI's observers; false: a local change asks no network sync. */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    /** The SQLite database behind the provider. */
    static class WeatherDatabase extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "weather.db";

        private static final int DATABASE_VERSION = 1;

        WeatherDatabase(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // _ID auto-increments and is the id insert appends to the URI; sort and update time
            // are integers, while the woeid, city name and forecast data are text.
            db.execSQL("CREATE TABLE " + WeatherContract.Forecast.TABLE_NAME + " ("
                    + WeatherContract.Forecast._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + WeatherContract.Forecast.COLUMN_NAME_WOEID + " TEXT,"
                    + WeatherContract.Forecast.COLUMN_NAME_SORT + " INTEGER,"
                    + WeatherContract.Forecast.COLUMN_NAME_CITY_NAME + " TEXT,"
                    + WeatherContract.Forecast.COLUMN_NAME_FORECAST_DATA + " TEXT,"
                    + WeatherContract.Forecast.COLUMN_NAME_UPDATE_TIME + " INTEGER)");
            // Rows are keyed by _ID only, so lookups by condition code go through a selection.
            db.execSQL("CREATE TABLE " + WeatherContract.ConditionWallpaper.TABLE_NAME + " ("
                    + WeatherContract.ConditionWallpaper._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + WeatherContract.ConditionWallpaper.COLUMN_NAME_CONDITION_CODE + " INTEGER,"
                    + WeatherContract.ConditionWallpaper.COLUMN_NAME_DAY_URL + " TEXT,"
                    + WeatherContract.ConditionWallpaper.COLUMN_NAME_NIGHT_URL + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
