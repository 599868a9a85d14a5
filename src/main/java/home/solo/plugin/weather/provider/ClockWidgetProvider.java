/*
 * Drives clock widgets with a repeating time-changed broadcast: every minute on systems before API
 * 17, hourly on the hour otherwise. While any registered provider has widgets,
 * ClockWidgetSystemReceiver is enabled; the last removal cancels the alarm and restores the
 * receiver's manifest state. Time, weather, skin and unit broadcasts refresh every widget through
 * updateAll only while the screen is on, and onUpdate sends each id to updateWidget.
 */
package home.solo.plugin.weather.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.format.DateUtils;

import home.solo.plugin.weather.ClockWidgetSystemReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * Base class for widget providers.
 */
public abstract class ClockWidgetProvider extends AppWidgetProvider {

	/**
	 * JELLY_BEAN_MR1 is API level 17; older systems get ticks every minute.
	 */
	private static final boolean isLegacySdk = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1;
	/**
	 * Static, so all subclasses share one registry of widget classes.
	 */
	private static final List clockProviders = new ArrayList();

	protected static void registerClockProvider(final Class providerClass) {
		clockProviders.add(providerClass);
	}

	@Override
	public void onEnabled(final Context context) {
		super.onEnabled(context);

		final AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		final Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		long interval;
		// Example at 10:15:42.300: legacy zeroes milliseconds, adds 60 s to 10:16:42, then zeroes
		// seconds, so the first tick is 10:16:00; otherwise minutes are zeroed after adding an
		// hour, giving 11:00:00.
		if (isLegacySdk) {
			interval = DateUtils.MINUTE_IN_MILLIS;
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.add(Calendar.SECOND, 60);
			calendar.set(Calendar.SECOND, 0);
		} else {
			calendar.set(Calendar.MILLISECOND, 0);
			calendar.set(Calendar.SECOND, 0);
			interval = AlarmManager.INTERVAL_HOUR;
			calendar.add(Calendar.MINUTE, 60);
			calendar.set(Calendar.MINUTE, 0);
		}

		// RTC alarms do not wake a sleeping device; they are delivered once it wakes.
		am.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				interval, createClockIntent(context));

		// DONT_KILL_APP keeps the running process alive while the component state changes.
		context.getApplicationContext()
				.getPackageManager()
				.setComponentEnabledSetting(
						new ComponentName(context,
								ClockWidgetSystemReceiver.class),
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
	}

	@Override
	public void onDisabled(final Context context) {
		super.onDisabled(context);

		// Runs only after the last widget of every registered clock provider is gone.
		if (!hasWidgetInstances(context, clockProviders)) {
			final AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(createClockIntent(context));

			context.getApplicationContext()
					.getPackageManager()
					.setComponentEnabledSetting(
							new ComponentName(context,
									ClockWidgetSystemReceiver.class),
							PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
							PackageManager.DONT_KILL_APP);
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		super.onReceive(context, intent);
		
		final String action = intent.getAction();
		if (action.equals("home.solo.launcher.free.ACTION.TIMECHANGED")
				|| action.equals("home.solo.launcher.free.ACTION.WEATHER_CHANGED")
				|| action.equals("home.solo.launcher.free.ACTION.WEATHERSKIN_CHANGED")
				|| action.equals("home.solo.launcher.free.ACTION.WEATHERUNIT_CHANGED")
				|| action.equals("home.solo.launcher.free.ACTION.WEATHER_CHANGED")) {
			// With the screen off these broadcasts are dropped and no widget is redrawn.
			if (((PowerManager) context.getSystemService(Context.POWER_SERVICE))
					.isScreenOn()) {
				updateAll(context);
			}
		}
	}

	@Override
	public void onUpdate(final Context context,
			final AppWidgetManager appWidgetManager, final int[] appWidgetIds) {
		// Each id is handed to the subclass before the base class handles the update.
		for (int index = 0; index < appWidgetIds.length; index++) {
			updateWidget(context, appWidgetIds[index]);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	// 发送时间设置广播
	private static PendingIntent createClockIntent(final Context context) {
		// Request code 0, no flags and the same action give an equal PendingIntent each call,
		// which lets cancel find the scheduled one.
		final Intent timeRefreshIntent = new Intent(
				"home.solo.launcher.free.ACTION.TIMECHANGED");
		return PendingIntent.getBroadcast(context, 0, timeRefreshIntent, 0);
	}

	/**
	 * Refreshes every placed widget of the concrete subclass.
	 */
	protected abstract void updateAll(Context context);

	protected abstract void updateWidget(Context context, int widgetId);

	/**
	 * Returns true at the first class with a placed widget; an empty list gives false.
	 */
	protected static boolean hasWidgetInstances(final Context context,
			final List providerClasses) {
		final AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		final Iterator it = providerClasses.iterator();
		while (it.hasNext()) {
			final Class providerClass = (Class) it.next();
			if (appWidgetManager.getAppWidgetIds(
					new ComponentName(context, providerClass)).length > 0) {
				return true;
			}
		}
		return false;
	}
}
