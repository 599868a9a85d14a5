/*
 * Runs SyncConditionWallpaperTask twice against a StubServer. Online, the condition-wallpaper
 * table must be replaced with exactly one row per code and an update time stored; after the server
 * is stopped, both the rows and the stored time must stay as they were. Each run blocks on the
 * task's result for up to 30 seconds.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import home.solo.plugin.weather.provider.WeatherContract.ConditionWallpaper;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncConditionWallpaperTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** condition_code -> day_url of every row. */
    private Map<Integer, String> wallpapers() {
        // A repeated condition code merges into the marker "twice" instead of overwriting, so one
        // containsValue check catches duplicates; TreeMap makes the map compare equal regardless
        // of row order.
        Map<Integer, String> rows = new TreeMap<>();
        try (Cursor c = app.getContentResolver().query(ConditionWallpaper.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                rows.merge(c.getInt(c.getColumnIndex("condition_code")), c.getString(c.getColumnIndex("day_url")), (a, b) -> "twice");
            }
        }
        return rows;
    }

    private long updateTime() {
        return app.getSharedPreferences("weather_settings", Context.MODE_PRIVATE).getLong("condition_wallpaper_update_time", 0);
    }

    @Test
    public void replacesTheTableWithOneRowPerCodeUnlessTheFetchFails() throws Exception {
        StubServer server = StubServer.start(0).useForApp();
        ContentValues old = new ContentValues();
        // A row present before the sync, which the sync is expected to replace rather than add to.
        old.put("condition_code", 99);
        app.getContentResolver().insert(ConditionWallpaper.CONTENT_URI, old);

        new SyncConditionWallpaperTask(app).execute().get(30, TimeUnit.SECONDS);
        Map<Integer, String> rows = wallpapers();
        assertEquals(49, rows.size());
        assertFalse(rows.containsValue("twice"));
        assertTrue(rows.keySet().containsAll(List.of(0, 47, 3200)));
        // The row's URL doubles as the failure message; the port is whatever StubServer.start(0)
        // was given.
        assertTrue(rows.get(32), rows.get(32).matches("http://127\\.0\\.0\\.1:\\d+/image/clear_day\\.png"));
        long time = updateTime();
        assertTrue(time > 0);

        server.stop();
        new SyncConditionWallpaperTask(app).execute().get(30, TimeUnit.SECONDS);
        // With the server stopped the fetch fails, and the earlier rows and timestamp must survive
        // unchanged.
        assertEquals(rows, wallpapers());
        assertEquals(time, updateTime());
    }
}
