/*
 * Static device helpers: two public fields hold the screen size for other code to read, and the
 * checks ask PackageManager or ConnectivityManager afresh on each call.
 */
package home.solo.plugin.weather.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The screen size WeatherActivity measured, installed apps and the network state.
 */
public class DeviceUtils {

	/**
	 * Zero until set; nothing here measures it.
	 */
	public static float screenWidth;

	public static float screenHeight;

	public static boolean isAppInstalled(final Context context, final String packageName) {
		try {
			// Flag 0 asks only whether the package is known; NameNotFoundException means it isn't
			// installed.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isNetworkAvailable(final Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network gives null, which counts as unavailable, and a network that is only
		// connecting also counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected(final Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}
}
