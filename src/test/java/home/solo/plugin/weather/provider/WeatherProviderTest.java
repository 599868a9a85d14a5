/*
 * Checks WeatherProvider through a ContentResolver on both of its tables, forecast and condition
 * wallpaper, with one observer registered on the base URI for descendants. Every insert, update,
 * delete and batch operation must notify with its table's URI, so the test counts notifications as
 * well as reading rows back with column().
 */
package home.solo.plugin.weather.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import home.solo.plugin.weather.provider.WeatherContract.ConditionWallpaper;
import home.solo.plugin.weather.provider.WeatherContract.Forecast;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Builds a forecast row with woeid, sort order and city name only.
     */
    private static ContentValues city(String woeid, int sort, String name) {
        ContentValues values = new ContentValues();
        values.put(Forecast.COLUMN_NAME_WOEID, woeid);
        values.put(Forecast.COLUMN_NAME_SORT, sort);
        values.put(Forecast.COLUMN_NAME_CITY_NAME, name);
        return values;
    }

    /**
     * Projects one column with the given selection, arguments and order and returns its values as
     * strings in cursor order.
     */
    private List<String> column(Uri uri, String column, String selection, String[] args, String order) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(uri, new String[] {column}, selection, args, order)) {
            while (c.moveToNext()) {
                values.add(c.getString(0));
            }
        }
        return values;
    }

    @Test
    public void crudAndBatchOnBothTablesTellObservers() throws Exception {
        List<Uri> told = new ArrayList<>();
        // notifyForDescendants is true, so changes reported on either table's URI under the base
        // URI reach this observer.
        resolver.registerContentObserver(WeatherContract.BASE_CONTENT_URI, true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                told.add(uri);
            }
        });
        assertEquals(Forecast.CONTENT_TYPE, resolver.getType(Forecast.CONTENT_URI));
        assertEquals(ConditionWallpaper.CONTENT_TYPE, resolver.getType(ConditionWallpaper.CONTENT_URI));

        resolver.insert(Forecast.CONTENT_URI, city("44418", 1, "London"));
        resolver.insert(Forecast.CONTENT_URI, city("615702", 0, "Paris"));
        // Sort values 1 and 0 reverse the insertion order, so Paris comes first.
        assertEquals(List.of("Paris", "London"), column(Forecast.CONTENT_URI, "city_name", null, null, "sort"));
        ContentValues data = new ContentValues();
        data.put(Forecast.COLUMN_NAME_FORECAST_DATA, "{}");
        assertEquals(1, resolver.update(Forecast.CONTENT_URI, data, "woeid = ?", new String[] {"44418"}));
        assertEquals(1, resolver.delete(Forecast.CONTENT_URI, "woeid = ?", new String[] {"615702"}));
        assertEquals(List.of("{}"), column(Forecast.CONTENT_URI, "forecast_data", null, null, null));
        // Two inserts, one update and one delete give four notifications, each with the forecast
        // URI.
        assertEquals(List.of(Forecast.CONTENT_URI, Forecast.CONTENT_URI, Forecast.CONTENT_URI, Forecast.CONTENT_URI), told);

        told.clear();
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newDelete(ConditionWallpaper.CONTENT_URI).build());
        for (int code : new int[] {31, 32}) {
            batch.add(ContentProviderOperation.newInsert(ConditionWallpaper.CONTENT_URI)
                    .withValue("condition_code", code).withValue("day_url", "d" + code).withValue("night_url", "n").build());
        }
        resolver.applyBatch(WeatherContract.CONTENT_AUTHORITY, batch);
        // The same batch applied twice: its leading delete empties the table, so the second run
        // leaves two rows, not four.
        resolver.applyBatch(WeatherContract.CONTENT_AUTHORITY, batch);
        assertEquals(List.of("d31", "d32"), column(ConditionWallpaper.CONTENT_URI, "day_url", null, null, "_id ASC"));
        assertEquals(List.of("d32"), column(ConditionWallpaper.CONTENT_URI, "day_url", "condition_code = ?", new String[] {"32"}, null));
        ContentValues night = new ContentValues();
        night.put(ConditionWallpaper.COLUMN_NAME_NIGHT_URL, "n2");
        // A null selection updates every row: both codes 31 and 32.
        assertEquals(2, resolver.update(ConditionWallpaper.CONTENT_URI, night, null, null));
        assertEquals(1, resolver.delete(ConditionWallpaper.CONTENT_URI, "condition_code = ?", new String[] {"31"}));
        assertEquals(List.of("n2"), column(ConditionWallpaper.CONTENT_URI, "night_url", null, null, null));
        // Two batches of three operations plus the update and the delete give 8 notifications; the
        // last, from the delete, carries the wallpaper URI.
        assertEquals(8, told.size());
        assertEquals(ConditionWallpaper.CONTENT_URI, told.get(7));
    }
}
