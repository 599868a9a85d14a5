/*
 * Adds an hourly background weather update on top of the clock ticks of ClockWidgetProvider.
 * Subclasses register their class in both registries, and the update alarm is cancelled only when
 * none of them has a placed widget.
 */
package home.solo.plugin.weather.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import home.solo.plugin.weather.service.UpdateWeatherService;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for widget providers.
 */
public abstract class AbstractWeatherWidgetProvider extends ClockWidgetProvider {

	/**
	 * Filled by subclasses' static blocks.
	 */
	private static final List registeredProviders = new ArrayList();

	protected static void registerWeatherProvider(final Class providerClass) {
		registerClockProvider(providerClass);
		registeredProviders.add(providerClass);
	}

	@Override
	public void onEnabled(final Context context) {
		super.onEnabled(context);

		final AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device; the first run is due now, then about hourly.
		am.setInexactRepeating(AlarmManager.RTC,
				System.currentTimeMillis(), AlarmManager.INTERVAL_HOUR,
				createUpdateIntent(context));
	}

	@Override
	public void onDisabled(final Context context) {
		super.onDisabled(context);

		// Checked across all registered sizes, so removing one size keeps updates for the others.
		if (!hasWidgetInstances(context, registeredProviders)) {
			final AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(createUpdateIntent(context));
		}
	}

	/**
	 * Built the same way each time, so onDisabled cancels the alarm onEnabled scheduled;
	 * FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
	 */
	private static PendingIntent createUpdateIntent(final Context context) {
		final Intent i = new Intent(context, UpdateWeatherService.class);
		i.putExtra("backgroundUpdate", true);
		return PendingIntent.getService(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
