/*
 * Runs as the system-driven sync step that downloads forecast JSON for cities and stores it in the
 * forecast table. onPerformSync takes the city from the "woeids" extra, or from every row in the
 * table when that extra is empty, and hands each one to syncOneRecord. syncOneRecord builds the
 * request URL, opens the connection through downloadUrl and passes the stream to
 * updateLocalFeedData, which reads it whole and overwrites that city's row. Success and failure
 * both end in a change notification on the forecast URI, and the one SyncResult counts updates and
 * errors across all cities of a run.
 */
package home.solo.plugin.weather.sync;

import android.accounts.Account;
import android.annotation.TargetApi;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import home.solo.plugin.weather.provider.WeatherContract;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SyncAdapter extends AbstractThreadedSyncAdapter {

    public static final String TAG = "SyncAdapter";

    /** 超时时间 */
    private static final int NET_CONNECT_TIMEOUT_MILLIS = 15000;  // 15 seconds

    /** 超时时间 */
    private static final int NET_READ_TIMEOUT_MILLIS = 10000;  // 10 seconds

    /**
     * The city's woeid is appended as-is to the end of this query string; syncOneRecord uses it
     * unless the weather.forecast.url system property supplies another base.
     */
    public static final String YAHOO_WEATHER_FORECAST_URL =
            "https://query.yahooapis.com/v1/public/yql?format=json&q=select%20*%20from%20weather.forecast%20where%20woeid%3D";

    private static final String[] PROJECTION = new String[] {
            WeatherContract.Forecast._ID,
            WeatherContract.Forecast.COLUMN_NAME_WOEID,
            WeatherContract.Forecast.COLUMN_NAME_FORECAST_DATA,
            WeatherContract.Forecast.COLUMN_NAME_UPDATE_TIME};

    private static final String SELECTION_COLUMNS = WeatherContract.Forecast.COLUMN_NAME_WOEID + " = ? ";

    private static final String[] SELECTION_AGRS = {"2502265"};

    /** 用于访问 ContentProvider */
    private final ContentResolver mContentResolver;

    /**
     * Both constructors keep the context's ContentResolver, which every query, update and
     * notification in this class goes through.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        mContentResolver = context.getContentResolver();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
        super(context, autoInitialize, allowParallelSyncs);
        mContentResolver = context.getContentResolver();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {

        // A null extras bundle skips the run entirely; TriggerRefresh in SyncUtils always supplies
        // one, possibly with a null woeid to ask for every city.
        if (extras != null) {
            String woeid = extras.getString("woeids");
            Log.i(TAG, " onPerformSync woeid:" + woeid);

            if (TextUtils.isEmpty(woeid)) {
                // sync all data

                // Get local entries
                String[] projection = {WeatherContract.Forecast.COLUMN_NAME_WOEID};
                // All columns are fetched, and only woeid is read from each row, by name.
                Cursor c = mContentResolver.query(WeatherContract.Forecast.CONTENT_URI, null, null, null, null);
                // On an empty table moveToFirst fails and isAfterLast is already true, so the loop
                // body never runs.
                c.moveToFirst();
                String woeidInDB = null;
                while (!c.isAfterLast()) {
                    woeidInDB = c.getString(c.getColumnIndex(WeatherContract.Forecast.COLUMN_NAME_WOEID));
                    // Rows without a woeid are skipped, because the request URL needs one.
                    if (!TextUtils.isEmpty(woeidInDB)) {
                        syncOneRecord(syncResult, woeidInDB);
                    }
                    c.moveToNext();
                }
                c.close();

            } else {
                // just sync one row
                syncOneRecord(syncResult, woeid);
            }

        }

    }

    /**
     * 同步一条记录的数据
     * @param syncResult {@link SyncResult}
     * @param woeid WOEID
     */
    private void syncOneRecord(SyncResult syncResult, String woeid) {
        Log.i(TAG, "Beginning network synchronization");
        // Only the part before the woeid can be replaced through the system property; the woeid is
        // always concatenated at the end.
        String url = System.getProperty("weather.forecast.url", YAHOO_WEATHER_FORECAST_URL) + woeid;
        Log.i(TAG, "url" + url);
        try {
            URL location = new URL(url);
            InputStream stream = null;

            try {
                Log.i(TAG, "Streaming data from network: " + location);
                stream = downloadUrl(location);
                // The row is written while the stream is still open; the finally block closes it
                // whether the update succeeded or threw.
                updateLocalFeedData(stream, syncResult, woeid);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (MalformedURLException e) {
            Log.e(TAG, "Feed URL is malformed", e);
            // A bad URL is counted as a parse error in the sync stats and the method returns
            // without counting an update.
            syncResult.stats.numParseExceptions++;
            notifyFailure();
            return;
        } catch (IOException e) {
            // Connect and read timeouts from downloadUrl are IOExceptions too, so they land here
            // and count as I/O errors.
            Log.e(TAG, "Error reading from network: " + e.toString());
            syncResult.stats.numIoExceptions++;
            notifyFailure();
            return;
        }

        Log.i(TAG, "Network synchronization complete");

    }

    /**
     * A failed record is written nowhere, yet its observers are told, so a screen that waits for
     * this sync (a pull-to-refresh spinner) re-queries and stops waiting.
     */
    private void notifyFailure() {
        mContentResolver.notifyChange(WeatherContract.Forecast.CONTENT_URI, null, false);
    }

    /**
     * 从网络获取数据后, 更新本地ContentProvider
     *
     * @param stream Feed数据
     * @param syncResult SyncResult
     */
    public void updateLocalFeedData(InputStream stream, SyncResult syncResult, String woeid) throws IOException{

        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        String line;
        StringBuilder builder = new StringBuilder();
        // readLine drops line terminators, so the stored text is the response body with its line
        // breaks removed.
        while ((line = reader.readLine()) != null) {
            builder.append(line);
        }

        String forecastData = builder.toString();
        Log.i(TAG, "forecastData:" + forecastData);

        Uri updateUri = WeatherContract.Forecast.CONTENT_URI;
        String[] selectionArgs = new String[] { woeid };
        ContentValues values = new ContentValues();
        values.put(WeatherContract.Forecast.COLUMN_NAME_FORECAST_DATA, forecastData);
        values.put(WeatherContract.Forecast.COLUMN_NAME_UPDATE_TIME, System.currentTimeMillis());
        // The row is matched by woeid through a bound selection argument rather than by splicing
        // the value into the selection text.
        mContentResolver.update(updateUri, values, WeatherContract.Forecast.COLUMN_NAME_WOEID + " = ?", selectionArgs);

        // Counted once per downloaded city, whatever row count the update call returns.
        syncResult.stats.numUpdates++;

        // Passing false as the third argument tells the system not to request a network sync in
        // response to this change.
        mContentResolver.notifyChange(
                WeatherContract.Forecast.CONTENT_URI,  // 通知观察此URI的Observers
                null,                               // notifyChange的回调为null, 将通知所有的Observers
                false);

    }

    /**
     * Given a URL, sets up a connection and gets an input stream.
     */
    private InputStream downloadUrl(URL url) throws IOException {
        // The cast relies on an http or https URL; the timeouts cap one city's stall at 15 s to
        // connect plus 10 s per blocking read.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(NET_READ_TIMEOUT_MILLIS /* milliseconds */);
        conn.setConnectTimeout(NET_CONNECT_TIMEOUT_MILLIS /* milliseconds */);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        // Starts the query
        conn.connect();
        // The caller owns the returned stream and must close it, as syncOneRecord does.
        return conn.getInputStream();
    }
}
