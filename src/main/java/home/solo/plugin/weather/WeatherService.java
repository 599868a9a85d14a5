package home.solo.plugin.weather;

import android.app.Service;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Background service whose only job is to keep a time-tick receiver registered while it runs. It
 * cannot be bound; onBind returns null.
 */
public class WeatherService extends Service {
	private AppWidgetProvider timeTickReceiver;

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags,
			final int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// ACTION_TIME_TICK reaches only receivers registered at runtime, so this registration
		// lasts exactly as long as the service. Each tick refreshes the widgets. onDestroy must
		// unregister this same instance.
		this.timeTickReceiver = new WeatherWidgetProvider();
		this.registerReceiver(this.timeTickReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.timeTickReceiver);
	}
}
