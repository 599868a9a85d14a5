/*
 * Handles two kinds of broadcasts, told apart by whether the intent has an action. A
 * boot-completed broadcast starts AppRegistry unless auto-start was turned off in the default
 * shared preferences. Intents with no action are treated as alarms, and an alarm of type
 * rawdata_upload triggers an immediate raw data upload. A static core service reference can be set
 * from outside.
 */
package com.ixnoria.context.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixnoria.context.common.RawDataManager;
import com.ixnoria.context.common.Log2;

public class AcxBroadcastReceiver extends BroadcastReceiver {

    static String  TAG = AcxBroadcastReceiver.class.getSimpleName();

    private static AcxCoreService coreService = null;

    private void startIfAutoBootEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as enabled, so a fresh install auto-starts after reboot
        // until the flag is saved as false.
        boolean autoBootEnabled = prefs.getBoolean("PREF_AUTO_REBOOT_ON", true);//default is on
        Log2.i(TAG, "######autoBootEnabled=" + autoBootEnabled);


        if (autoBootEnabled) {
            AppRegistry.start(context);
        }
    }

    public static void setCoreService(AcxCoreService service) {
        coreService = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log2.i(TAG, "action: " + action);

        // Any action other than boot completed is ignored. Only action-less intents are examined
        // as alarms.
        if (action != null) {
            if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
                this.startIfAutoBootEnabled(context);
            }
        } else {
            /**
             * Handles all alarms
             */
            String type = intent.getStringExtra("com.ixnoria.sdk.extra.alarm_type");

            // Checking type for null first means alarms without the extra are ignored instead of
            // throwing.
            if (type != null && type.equals("rawdata_upload")) {
                Log2.d(TAG, "[rawdata][arrival] raw data repeating upload alarm fired.");
                try {
                    RawDataManager.getInstance().uploadNow();
                } catch (IllegalStateException e) {
                    Log2.i(TAG, "[rawdata][arrival] alarm fired but raw data manager is not ready.");
                }
            }
        }
    }
}
