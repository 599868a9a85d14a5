package home.solo.plugin.weather.widgetprovider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import home.solo.plugin.weather.provider.ClockWidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Weather clock provider of this package. ClockWidgetProvider gives it the tick alarm, the system
 * receiver and the redraws on the time, weather, skin and unit broadcasts; each widget is drawn by
 * CompatWeatherWidgetService, and UpdateWeatherService refreshes the weather hourly while any
 * widget of a registered class exists.
 */
public class CompatWeatherWidgetProvider extends ClockWidgetProvider {

	/**
	 * Weather widget classes. Each one is also added to the clock list, so both alarms see it.
	 */
	private static final List registeredWidgets = new ArrayList();
	private final int widgetSize;
	private final int widgetLayout;

	/**
	 * This is called from the subclasses' static initializers.
	 */
	protected static void registerWeatherWidget(final Class providerClass) {
		registerClockProvider(providerClass);
		registeredWidgets.add(providerClass);
	}

	/**
	 * The first argument becomes the SIZE extra and the second becomes the LAYOUT extra.
	 */
	protected CompatWeatherWidgetProvider(int size, int layout) {
		this.widgetSize = size;
		this.widgetLayout = layout;
	}

	@Override
	public void onEnabled(final Context context) {
		super.onEnabled(context);

		final AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR,
				createUpdateIntent(context));
	}

	@Override
	public void onDisabled(final Context context) {
		super.onDisabled(context);

		if (!hasWidgetInstances(context, registeredWidgets)) {
			final AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(createUpdateIntent(context));
		}
	}

	private static PendingIntent createUpdateIntent(final Context context) {
		final Intent i = new Intent(context, UpdateWeatherService.class);
		i.putExtra(UpdateWeatherService.BACKGROUND_UPDATE, true);
		return PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	protected void updateAll(final Context context) {
		final int[] appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, getClass()));
		for (int i = 0; i < appWidgetIds.length; i++) {
			updateWidget(context, appWidgetIds[i]);
		}
	}

	@Override
	protected void updateWidget(final Context context, final int widgetId) {
		final Intent intent = new Intent(context, CompatWeatherWidgetService.class);
		intent.putExtra(CompatWeatherWidgetService.APP_WIDGET_ID, widgetId);
		intent.putExtra(CompatWeatherWidgetService.SIZE, widgetSize);
		intent.putExtra(CompatWeatherWidgetService.LAYOUT, widgetLayout);
		intent.putExtra(CompatWeatherWidgetService.UPDATE_CONTENT,
				CompatWeatherWidgetService.UPDATE_ALL);
		context.startService(intent);
	}
}
