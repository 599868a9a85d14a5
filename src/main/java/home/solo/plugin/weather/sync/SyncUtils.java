package home.solo.plugin.weather.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import home.solo.plugin.weather.accounts.GenericAccountService;

public class SyncUtils {

    public static final String ACCOUNT_TYPE = "home.solo.plugin.weather.accounts";

    /**
     * Must stay equal to WeatherContract.CONTENT_AUTHORITY, or syncs target an authority the
     * provider does not serve.
     */
    private static final String CONTENT_AUTHORITY = "home.solo.plugin.weather";

    /**
     * addPeriodicSync takes seconds, so this is 3600.
     */
    private static final long SYNC_FREQUENCY = 60 * 60;  // 1 hour (in seconds)

    private static final String PREF_SETUP_COMPLETE = "setup_complete";

    @TargetApi(Build.VERSION_CODES.FROYO)
    public static void CreateSyncAccount(Context context) {
        // Create account, if it's missing. (Either first run, or user has deleted account.)
        boolean newAccount = false;
        // The flag is read before the account step. Clearing app data resets it to false and
        // forces an initial sync even when the account survives.
        boolean setupComplete = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_SETUP_COMPLETE, false);

        // Get an instance of the Android account manager
        Account account = GenericAccountService.GetAccount(ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // This returns false when the account already exists. Syncable state and periodic sync are
        // therefore set up only at creation, and a later change to "auto_update" is not applied
        // here.
        if (accountManager.addAccountExplicitly(account, null, null)) {       // 这里的密码为null
            // Inform the system that this account supports sync
            ContentResolver.setIsSyncable(account, CONTENT_AUTHORITY, 1);
            // Inform the system that this account is eligible for auto sync when the network is up
            ContentResolver.setSyncAutomatically(account, CONTENT_AUTHORITY, true);

            // auto update
            SharedPreferences sp = context.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
            // A missing setting counts as off, so no periodic sync is added.
            boolean isAutoUpdate = sp.getBoolean("auto_update", false);
            if (isAutoUpdate) {
                // Recommend a schedule for automatic synchronization. The system may modify this based
                // on other scheduled syncs and network utilization.
                ContentResolver.addPeriodicSync(account, CONTENT_AUTHORITY, new Bundle(), SYNC_FREQUENCY);
            }

            newAccount = true;
        }

        // Schedule an initial sync if we detect problems with either our account or our local
        // data has been deleted. (Note that it's possible to clear app data WITHOUT affecting
        // the account list, so wee need to check both.)
        if (newAccount || !setupComplete) {
            // A null woeid makes the adapter refresh every stored row.
            TriggerRefresh(null);
            // commit writes synchronously, so the flag is saved before this method returns.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PREF_SETUP_COMPLETE, true).commit();
        }
    }

    /**
     * Helper method to trigger an immediate sync ("refresh").
     *
     * Note that SYNC_EXTRAS_MANUAL will cause an immediate sync, without any optimization to
     * preserve battery life.
     *
     * @param woeid 城市的woeid. 可为空
     */
    public static void TriggerRefresh(String woeid) {
        Bundle b = new Bundle();
        // Disable sync backoff and ignore sync preferences. In other words...perform sync NOW!
        b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);

        // Expedited syncs run ahead of other pending syncs.
        b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // Null is allowed. SyncAdapter reads this key back as "woeids".
        b.putString("woeids", woeid);
        ContentResolver.requestSync(
                GenericAccountService.GetAccount(ACCOUNT_TYPE), // Sync account
                CONTENT_AUTHORITY,                              // Content authority
                b);
    }
}
