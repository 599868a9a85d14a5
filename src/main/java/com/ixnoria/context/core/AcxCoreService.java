package com.ixnoria.context.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;

import com.ixnoria.context.common.RawDataManager;

/**
 * The SDK's core service: while it runs, the raw data manager is ready, takes the fixes of the
 * passive location provider, and a repeating alarm has AcxBroadcastReceiver upload them.
 */
public class AcxCoreService extends Service implements LocationListener {

    private static final long UPLOAD_INTERVAL = AlarmManager.INTERVAL_HOUR;

    private PendingIntent uploadAlarm;

    @Override
    public void onCreate() {
        super.onCreate();
        AcxBroadcastReceiver.setCoreService(this);
        RawDataManager.getInstance().setReady(true);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
                .requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
        Intent alarm = new Intent(this, AcxBroadcastReceiver.class)
                .putExtra("com.ixnoria.sdk.extra.alarm_type", "rawdata_upload");
        uploadAlarm = PendingIntent.getBroadcast(this, 0, alarm, 0);
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + UPLOAD_INTERVAL,
                UPLOAD_INTERVAL, uploadAlarm);
    }

    @Override
    public void onDestroy() {
        ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(uploadAlarm);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
        RawDataManager.getInstance().setReady(false);
        AcxBroadcastReceiver.setCoreService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onLocationChanged(Location location) {
        RawDataManager.getInstance().add(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
