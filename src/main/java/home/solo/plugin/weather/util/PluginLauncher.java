package home.solo.plugin.weather.util;

import android.content.Context;
import android.content.Intent;

/**
 * Opens another installed app of the family by its package name.
 */
public class PluginLauncher {

	/**
	 * Starts the app's launch activity; when it is not installed and showStore is set, opens its
	 * store page instead.
	 */
	public static void launch(Context context, String packageName, boolean showStore) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else if (showStore) {
			AppInstaller.install(context, packageName);
		}
	}
}
