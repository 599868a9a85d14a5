package home.solo.plugin.weather;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Widget provider that points each widget at WeatherActivity and keeps WeatherService running
 * while widgets exist.
 */
public class WeatherWidgetProvider extends AppWidgetProvider {
	private int refreshIntervalMinutes = 60;
	private int refreshCount = 0;

	@Override
	public void onEnabled(final Context context) {
		// The service is addressed by its class name used as an action here (within this package,
		// as a service intent must name a package or class), but by explicit class in onUpdate.
		context.startService(new Intent(WeatherService.class.getName()).setPackage(context.getPackageName()));
		super.onEnabled(context);
	}

	@Override
	public void onDisabled(final Context context) {
		context.stopService(new Intent(WeatherService.class.getName()).setPackage(context.getPackageName()));
		super.onDisabled(context);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
		// Runs after every broadcast this provider gets, including update, enable and disable.
		// Each placed widget is reset to its layout, still opening WeatherActivity.
		refreshAllWidgets(context);
	}

	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// An empty id array skips the loop, but the service is still started below.
		final int n = appWidgetIds.length;
		for (int i = 0; i < n; ++i) {
			final RemoteViews remoteView = new RemoteViews(
					context.getPackageName(), R.layout.weather_widget);
			// Request code 0 and flags 0 give every widget the same PendingIntent, and each one
			// opens WeatherActivity.
			remoteView.setOnClickPendingIntent(R.id.ll_root, PendingIntent
					.getActivity(context, 0, new Intent(context,
							WeatherActivity.class), 0));
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteView);
		}
		context.startService(new Intent(context, WeatherService.class));
	}

	/**
	 * Looks up all placed instances of this provider and pushes a fresh layout to each, with the
	 * click intent onUpdate sets.
	 */
	private static void refreshAllWidgets(final Context context) {
		final AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		final int[] appWidgetIds = appWidgetManager
				.getAppWidgetIds(new ComponentName(context,
						WeatherWidgetProvider.class.getName()));
		final int n = appWidgetIds.length;
		for (int i = 0; i < n; ++i) {
			final RemoteViews remoteView = new RemoteViews(
					context.getPackageName(), R.layout.weather_widget);
			remoteView.setOnClickPendingIntent(R.id.ll_root, PendingIntent.getActivity(context, 0,
					new Intent(context, WeatherActivity.class), 0));
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteView);
		}
	}
}
