package home.solo.plugin.weather.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens this app's page in the app store.
 */
public class AppRater {

	/**
	 * Opens the store page of this package; without a store app, its web page.
	 */
	public static void openGooglePlay(Context context) {
		String id = context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + id));
			context.startActivity(intent);
		}
	}
}
