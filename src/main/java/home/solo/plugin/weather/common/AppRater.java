package home.solo.plugin.weather.common;

import android.content.Context;

import home.solo.plugin.weather.util.AppInstaller;

/**
 * Opens this app's page in the app store.
 */
public class AppRater {

	/**
	 * Opens the store page of this package; without a store app, its web page.
	 */
	public static void openGooglePlay(Context context) {
		AppInstaller.install(context, context.getPackageName());
	}
}
