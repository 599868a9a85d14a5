package home.solo.plugin.weather.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public class WeatherContract {

    /**
     * The provider must be registered under this exact authority for the URIs below to resolve;
     * SyncUtils repeats the same string when requesting syncs.
     */
    public static final String CONTENT_AUTHORITY = "home.solo.plugin.weather";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_FORECASTS = "forecasts";

    public static final String PATH_CONDITION_WALLPAPER = "condition_wallpaper";

    private WeatherContract() {

    }

    /** weather forecasts */
    public static class Forecast implements BaseColumns {

        /** table name */
        public static final String TABLE_NAME = "forecast";

        public static final String COLUMN_NAME_WOEID = "woeid";

        /** the order in the forecasts list */
        public static final String COLUMN_NAME_SORT = "sort";

        /** the city's name */
        public static final String COLUMN_NAME_CITY_NAME = "city_name";

        /** raw forecast data in JSON */
        public static final String COLUMN_NAME_FORECAST_DATA = "forecast_data";

        /**
         * SyncAdapter writes System.currentTimeMillis() here each time it stores a download, so
         * the value is epoch milliseconds.
         */
        public static final String COLUMN_NAME_UPDATE_TIME = "update_time";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FORECASTS).build();

        /**
         * The dir type describes a cursor of many rows and the item type a single row, following
         * ContentResolver's MIME conventions.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.weather2.forecasts";

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.weather2.forecast";

    }

    /** translation of weather conditions to wallpaper */
    public static class ConditionWallpaper implements BaseColumns {

        /** table name */
        public static final String TABLE_NAME = "condition_wallpaper";

        /** weather condition code */
        public static final String COLUMN_NAME_CONDITION_CODE = "condition_code";

        public static final String COLUMN_NAME_DAY_URL = "day_url";

        public static final String COLUMN_NAME_NIGHT_URL = "night_url";

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONDITION_WALLPAPER).build();

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.weather2.condition_wallpaper";

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/vnd.weather2.condition_wallpaper";

    }

}
