package home.solo.plugin.weather.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;

import com.fasterxml.jackson.databind.ObjectMapper;

import home.solo.plugin.weather.accounts.GenericAccountService;
import home.solo.plugin.weather.bean.YahooWeather;
import home.solo.plugin.weather.provider.WeatherContract.Forecast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SyncUtilsTest {

    private static final String AUTHORITY = "home.solo.plugin.weather";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Account account = GenericAccountService.GetAccount(SyncUtils.ACCOUNT_TYPE);
    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start(0).useForApp();
        addCity("44418");
        addCity("615702");
        addCity(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void addCity(String woeid) {
        ContentValues values = new ContentValues();
        values.put(Forecast.COLUMN_NAME_WOEID, woeid);
        app.getContentResolver().insert(Forecast.CONTENT_URI, values);
    }

    /** {forecast_data, update_time} of the city's row. */
    private String[] row(String woeid) {
        try (Cursor c = app.getContentResolver().query(Forecast.CONTENT_URI, null, "woeid = ?", new String[] {woeid}, null)) {
            c.moveToFirst();
            return new String[] {c.getString(c.getColumnIndex("forecast_data")), c.getString(c.getColumnIndex("update_time"))};
        }
    }

    /** Does the sync manager's part: binds the sync service and runs the last requested sync. */
    private SyncResult runRequestedSync() throws Exception {
        Bundle extras = ShadowContentResolver.getStatus(account, AUTHORITY).syncExtras;
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
        SyncResult[] result = new SyncResult[1];
        CountDownLatch done = new CountDownLatch(1);
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        adapter.startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult syncResult) {
                result[0] = syncResult;
                done.countDown();
            }
        }, AUTHORITY, account, extras);
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void accountFirstSyncAndRefreshOfOneCity() throws Exception {
        SyncUtils.CreateSyncAccount(app);
        SyncUtils.CreateSyncAccount(app);
        assertArrayEquals(new Account[] {account}, AccountManager.get(app).getAccountsByType(SyncUtils.ACCOUNT_TYPE));
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertEquals(1, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);

        SyncResult all = runRequestedSync();
        assertEquals(2, all.stats.numUpdates);
        assertEquals(0, all.stats.numIoExceptions);
        assertEquals("London", new ObjectMapper().readValue(row("44418")[0], YahooWeather.class).getQuery().getResults().getChannel().getLocation().getCity());
        String[] londonBefore = row("44418"), parisBefore = row("615702");

        Thread.sleep(5);
        SyncUtils.TriggerRefresh("615702");
        assertEquals(2, ShadowContentResolver.getStatus(account, AUTHORITY).syncRequests);
        assertEquals(1, runRequestedSync().stats.numUpdates);
        assertArrayEquals(londonBefore, row("44418"));
        assertTrue(Long.parseLong(row("615702")[1]) > Long.parseLong(parisBefore[1]));
    }

    @Test
    public void failedFetchCountsAnIoErrorAndLeavesTheRow() {
        SyncAdapter adapter = new SyncAdapter(app, true);
        Bundle unknown = new Bundle();
        unknown.putString("woeids", "1");
        SyncResult result = new SyncResult();
        adapter.onPerformSync(account, unknown, AUTHORITY, null, result);
        assertEquals(1, result.stats.numIoExceptions);
        assertEquals(0, result.stats.numUpdates);

        server.stop();
        result = new SyncResult();
        adapter.onPerformSync(account, new Bundle(), AUTHORITY, null, result);
        assertEquals(2, result.stats.numIoExceptions);
        assertEquals(0, result.stats.numUpdates);
        assertNull(row("44418")[0]);
        assertNull(row("44418")[1]);
    }
}
