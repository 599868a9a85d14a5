package home.solo.plugin.weather.widgetprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import home.solo.plugin.weather.MainActivity;
import home.solo.plugin.weather.R;
import home.solo.plugin.weather.provider.WeatherContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetProvider4x2Test {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/** Runs the next started widget service and returns the view of its widget. */
	private View runService() {
		Intent intent = shadowOf(app).getNextStartedService();
		CompatWeatherWidgetService service = Robolectric.buildIntentService(CompatWeatherWidgetService.class, intent).create().get();
		service.onHandleIntent(intent);
		return widgets.getViewFor(intent.getIntExtra(CompatWeatherWidgetService.APP_WIDGET_ID, -1));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void store(int sort, String city, String code, String low, String high) {
		ContentValues values = new ContentValues();
		values.put("woeid", String.valueOf(sort + 100));
		values.put("sort", sort);
		values.put("city_name", city);
		values.put("update_time", System.currentTimeMillis());
		values.put("forecast_data", "{\"query\":{\"results\":{\"channel\":{\"location\":{\"city\":\"" + city
				+ "\"},\"item\":{\"condition\":{\"code\":\"" + code + "\",\"temp\":\"60\"},\"forecast\":[{\"day\":\"Mon\",\"low\":\""
				+ low + "\",\"high\":\"" + high + "\",\"code\":\"" + code + "\"}]}}}}}");
		app.getContentResolver().insert(WeatherContract.Forecast.CONTENT_URI, values);
	}

	/** Placing, redrawing on WEATHER_CHANGED with the screen on, and the taps. */
	@Test
	public void placedWidgetShowsTimeDateAndDefaultCityWeather() {
		int[] ids = widgets.createWidgets(WeatherWidgetProvider4x2.class, R.layout.weather_widget_view_4x2, 2);
		// Placing the first widget sets its hourly weather refresh.
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().stream()
				.anyMatch(alarm -> alarm.operation != null && UpdateWeatherService.class.getName()
						.equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())));
		View view = runService();
		runService();
		assertEquals(app.getString(R.string.no_weather_info), text(view, R.id.widget_weather_city));
		assertTrue(text(view, R.id.time_text).matches("\\d\\d:\\d\\d"));
		Calendar now = Calendar.getInstance();
		String[] days = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
		assertEquals(String.format("%02d/%02d , %s", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
				days[now.get(Calendar.DAY_OF_WEEK) - 1]), text(view, R.id.widget_weather_clock_date));

		store(0, "London", "11", "41", "50");
		store(1, "Paris", "32", "50", "68");
		app.getSharedPreferences("weather_settings", Context.MODE_PRIVATE).edit().putInt("default_city", 1).commit();
		PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		shadowOf(power).setIsInteractive(false);
		app.sendBroadcast(new Intent("home.solo.launcher.free.ACTION.WEATHER_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedService());
		shadowOf(power).setIsInteractive(true);
		app.sendBroadcast(new Intent("home.solo.launcher.free.ACTION.WEATHER_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < ids.length; i++) {
			view = runService();
			assertEquals("Paris", text(view, R.id.widget_weather_city));
			assertEquals("Sunny", text(view, R.id.widget_weather_clock_weather_text));
			assertEquals("10°C~20°C", text(view, R.id.widget_weather_clock_weather_temperature));
			assertEquals(R.drawable.condition_sunny, shadowOf(((ImageView) view.findViewById(
					R.id.widget_weather_clock_weather_icon)).getDrawable()).getCreatedFromResId());
		}
		assertNull(shadowOf(app).peekNextStartedService());

		view.findViewById(R.id.widget_weather_clock_weather_text).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		view.findViewById(R.id.widget_weather_clock_top_container).performClick();
		assertEquals("android.settings.DATE_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
	}
}
