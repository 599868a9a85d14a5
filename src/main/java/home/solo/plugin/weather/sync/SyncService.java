/*
 * On each bind, gives the sync framework the binder of the one SyncAdapter the process keeps in a
 * static field, built in onCreate.
 */
package home.solo.plugin.weather.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the framework the {@link SyncAdapter} (res/xml/syncadapter.xml), made once per process.
 */
public class SyncService extends Service {

    private static final Object sSyncAdapterLock = new Object();

    private static SyncAdapter sSyncAdapter = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Locked and checked so the adapter is built only once, even if onCreate runs again.
        synchronized (sSyncAdapterLock) {
            if (sSyncAdapter == null) {
                sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // onCreate always runs before onBind, so the adapter is set here.
        return sSyncAdapter.getSyncAdapterBinder();
    }
}
