/*
 * Robolectric tests of AcxBroadcastReceiver's boot and alarm handling. One test checks that a boot
 * broadcast starts AcxCoreService unless the auto-reboot preference is stored as false. The other
 * feeds two location fixes to a created core service and fires its scheduled alarm. It then waits
 * for the stub server to receive a single upload holding both fixes, checks that RawDataManager is
 * empty afterwards, and checks that destroying the service leaves no scheduled alarm.
 */
package com.ixnoria.context.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixnoria.context.common.RawDataManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AcxBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idling the main looper delivers the broadcast before the caller looks for a started service.
     */
    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsCoreServiceUnlessAutoRebootIsOff() {
        boot();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AcxCoreService.class.getName(), started.getComponent().getClassName());

        // With the preference stored as false, the second boot must start nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("PREF_AUTO_REBOOT_ON", false).commit();
        boot();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void uploadAlarmPostsFixesOnceCoreServiceRuns() throws Exception {
        // The finally block stops the server even when an assertion fails.
        StubServer server = StubServer.start(0);
        try {
            server.useForApp();
            RawDataManager manager = RawDataManager.getInstance();
            Intent alarm = new Intent(app, AcxBroadcastReceiver.class)
                    .putExtra("com.ixnoria.sdk.extra.alarm_type", "rawdata_upload");
            // Before the core service runs the alarm is skipped, without a crash.
            new AcxBroadcastReceiver().onReceive(app, alarm);

            ServiceController<AcxCoreService> service =
                    Robolectric.buildService(AcxCoreService.class).create();
            LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            // These are two GPS fixes with latitudes 51.5 and 52.5 and times 1000 and 1001; the
            // second latitude is checked in the upload below.
            for (int i = 0; i < 2; i++) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(51.5 + i);
                fix.setLongitude(-0.12);
                fix.setTime(1000L + i);
                shadowOf(lm).simulateLocation(fix);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Once the looper runs, both fixes are held by RawDataManager.
            assertEquals(2, manager.size());

            // The service's repeating alarm fires and reaches the receiver.
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            shadowOf(Looper.getMainLooper()).idle();
            // The upload completes asynchronously, so the test polls every 20 ms, for up to ten
            // seconds, until an upload has arrived and the store has been emptied.
            long deadline = System.currentTimeMillis() + 10000;
            while ((server.rawUploads().isEmpty() || manager.size() > 0)
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            List<String> uploads = server.rawUploads();
            // There must be exactly one request, with the fixes in order, so index 1 holds
            // latitude 52.5.
            assertEquals(1, uploads.size());
            assertEquals(2, new JSONObject(uploads.get(0)).getJSONArray("fixes").length());
            assertEquals(52.5, new JSONObject(uploads.get(0)).getJSONArray("fixes")
                    .getJSONObject(1).getDouble("latitude"), 1e-9);
            assertEquals(0, manager.size());

            service.destroy();
            // Destroying the service must leave no alarm scheduled.
            assertTrue(alarms.getScheduledAlarms().isEmpty());
        } finally {
            server.stop();
        }
    }
}
