/*
 * Replaces the stored table of weather-condition wallpapers with a fresh copy from a server, off
 * the main thread. doInBackground downloads a JSON list and parses it with Jackson into
 * ConditionWallpaper objects. It then applies one batch that deletes every row and inserts one row
 * per condition code. On success it records the time of the sync in the "weather_settings"
 * preferences; a failure is only logged, and the time is then not updated.
 */
package home.solo.plugin.weather;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import home.solo.plugin.weather.bean.ConditionWallpaper;
import home.solo.plugin.weather.provider.WeatherContract;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SyncConditionWallpaperTask extends AsyncTask<Void, Void, Void> {
    /**
     * Source URL, which a system property can override.
     */
    public static final String CONDITION_WALLPAPER_URL = System.getProperty("weather.wallpaper.url", "http://wallpapers.example:17209/weather/image");

    /**
     * Used only for its content resolver and preferences.
     */
    private final Context mContext;

    private static final String TAG = "SyncConditionWallpaper";

    public SyncConditionWallpaperTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            URL url = new URL(CONDITION_WALLPAPER_URL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Only connection setup is capped, at 4000 ms; no read timeout is set here.
            connection.setConnectTimeout(4000);

            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            connection.disconnect();

            ObjectMapper objectMapper = new ObjectMapper();
            String json = sb.toString();
            // TypeReference keeps the generic element type, so Jackson builds ConditionWallpaper
            // objects rather than maps.
            List<ConditionWallpaper> conditionWallpapers = objectMapper.readValue(json, new TypeReference<List<ConditionWallpaper>>(){});

            ArrayList<ContentProviderOperation> batch = new ArrayList<ContentProviderOperation>();

            // The delete comes first in the batch, so the inserts that follow make up the whole
            // new table. Example: two wallpapers with codes [1, 2] and [3] give one delete and
            // three inserts.
            batch.add(ContentProviderOperation.newDelete(WeatherContract.ConditionWallpaper.CONTENT_URI).build());

            int size = conditionWallpapers.size();
            for(int i=0;i<size;i++){
                ConditionWallpaper conditionWallpaper = conditionWallpapers.get(i);
                String dayUrl = conditionWallpaper.getDay_url();
                String nightUrl = conditionWallpaper.getNignt_url();

                List<Integer> codes  = conditionWallpaper.getCondition_code();
                int codesSize = codes.size();
                // Each code gets its own row carrying the wallpaper's day and night URLs, so a row
                // can be looked up directly by code.
                for(int j=0;j<codesSize;j++){
                    Integer code = codes.get(j);
                    batch.add(ContentProviderOperation.newInsert(
                            WeatherContract.ConditionWallpaper.CONTENT_URI)
                            .withValue("condition_code", code)
                            .withValue("day_url", dayUrl)
                            .withValue("night_url", nightUrl)
                            .build());
                }
            }

            // Applied under the authority given here; a failure jumps to the catch before the time
            // is saved.
            mContext.getContentResolver().applyBatch("home.solo.plugin.weather", batch);

            //update the update time
            SharedPreferences.Editor editor = mContext.getSharedPreferences("weather_settings", Context.MODE_PRIVATE).edit();
            editor.putLong("condition_wallpaper_update_time", System.currentTimeMillis());
            editor.commit();
        } catch(Exception e) {
            Log.i(TAG, "sync condition wallpaper failed");
        }

        return null;
    }
}
