/*
 * Checks the 4x1 and 4x2 weather-clock widgets served by CompatWeatherWidgetService, and their
 * alarm bookkeeping. Creating a widget or sending one of the launcher's ACTION broadcasts queues
 * service intents; runStartedServices drains that queue, building the service for each intent and
 * calling onHandleIntent directly so views are pushed to the widget host. Texts and drawables are
 * then read back from the host's views. The second test toggles provider enable and disable to
 * show that the alarms and ClockWidgetSystemReceiver's enabled state follow whether a widget of
 * either size remains.
 */
package home.solo.plugin.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import home.solo.plugin.weather.ClockWidgetSystemReceiver;
import home.solo.plugin.weather.R;
import home.solo.plugin.weather.WeatherActivity;
import home.solo.plugin.weather.bean.CityWeather;
import home.solo.plugin.weather.common.ConditionUtils;
import home.solo.plugin.weather.database.DatabaseHelper;
import home.solo.plugin.weather.database.ForecastTable;
import home.solo.plugin.weather.provider.WeatherWidgetProvider4x1;
import home.solo.plugin.weather.provider.WeatherWidgetProvider4x2;
import home.solo.plugin.weather.util.ThemeHelper;
import home.solo.plugin.weather.util.WeatherUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class CompatWeatherWidgetServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager manager = AppWidgetManager.getInstance(app);

	/**
	 * Parses a minimal CityWeather from JSON: Fahrenheit units, current 59° with condition code
	 * 32, and one forecast day from 50 to 63.
	 */
	private static CityWeather city(String woeid, String name) throws Exception {
		return new ObjectMapper().readValue("{\"woeid\":\"" + woeid + "\",\"location\":{\"city\":\"" + name
				+ "\"},\"units\":{\"temperature\":\"F\"},\"condition\":{\"temp\":\"59\",\"code\":\"32\"},"
				+ "\"weather\":[{\"low\":\"50\",\"high\":\"63\"}]}",
				CityWeather.class);
	}

	private void runStartedServices() {
		Intent i;
		// Loops until no started service is queued, so intents queued while one is handled are
		// handled too.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			Robolectric.buildService(CompatWeatherWidgetService.class, i).create().get().onHandleIntent(i);
		}
	}

	private String text(int widget, int id) {
		return ((TextView) shadowOf(manager).getViewFor(widget).findViewById(id)).getText().toString();
	}

	private Intent tap(int widget, int id) {
		shadowOf(manager).getViewFor(widget).findViewById(id).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Sends the action with the screen on or off. */
	private void broadcast(String action, boolean screenOn) {
		// The interactive state is set before sending so the receiver sees it; idling the main
		// looper delivers the broadcast.
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(screenOn);
		app.sendBroadcast(new Intent("home.solo.launcher.free.ACTION." + action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The 4x1 and 4x2 widgets show the current city from the tables or the cache, in the unit set. */
	@Test
	public void widgetsShowTheCurrentCity() throws Exception {
		WeatherUtils.saveCityWoeids(app, new String[] { "44418", "615702" });
		SQLiteDatabase db = DatabaseHelper.getInstance().open(app);
		ForecastTable.insert(db, city("44418", "London"));
		// Only London is written to the forecast table; Paris later comes from the cached weather
		// instead.
		DatabaseHelper.getInstance().close();
		ThemeHelper.getEditor(app).putInt("widget_weather_color", Color.YELLOW)
				.putString("widget_weather_skin", "skin_widget_weather_leaf").commit();

		int w1 = shadowOf(manager).createWidget(WeatherWidgetProvider4x1.class, R.layout.weather_widget_layout1);
		runStartedServices();
		assertEquals("London", text(w1, R.id.text_location));
		// Default Celsius: 59 °F → 15, 50 → 10 and 63 → 17.2, shown as 17.
		assertEquals("15", text(w1, R.id.text_temperature));
		assertEquals("10~17°", text(w1, R.id.status_text1));
		WeatherUtils.setTemperatureUnit(app, "F");
		// After the unit changes to F, WEATHERUNIT_CHANGED triggers a redraw that shows the
		// Fahrenheit values as given.
		broadcast("WEATHERUNIT_CHANGED", true);
		runStartedServices();
		assertEquals("59", text(w1, R.id.text_temperature));
		assertEquals("50~63°", text(w1, R.id.status_text1));
		View v = shadowOf(manager).getViewFor(w1);
		assertEquals(ConditionUtils.getConditionResource(32),
				shadowOf(((ImageView) v.findViewById(R.id.imgview_state)).getDrawable()).getCreatedFromResId());
		// The date line is the locale's date format, " , ", then the weekday in US English.
		Date now = new Date();
		assertEquals(DateFormat.getDateFormat(app).format(now) + " , "
				+ new SimpleDateFormat("EEEE", Locale.US).format(now), text(w1, R.id.button_date));
		// London shows the never-updated status string.
		assertEquals(app.getString(R.string.text_status_never), text(w1, R.id.status_text));
		assertEquals(Color.YELLOW, ((TextView) v.findViewById(R.id.text_location)).getCurrentTextColor());
		assertEquals(R.drawable.skin_widget_weather_leaf,
				shadowOf(v.findViewById(R.id.clock_Layout).getBackground()).getCreatedFromResId());

		// Paris isn't in the tables: the last fetch gives it; the default skin has the default background.
		WeatherUtils.setCachedWeather(app, city("615702", "Paris"));
		WeatherUtils.setCurrentCity(app, "615702");
		// An empty skin name selects the default background.
		ThemeHelper.getEditor(app).putString("widget_weather_skin", "").commit();
		int w2 = shadowOf(manager).createWidget(WeatherWidgetProvider4x2.class, R.layout.weather_widget_layout2);
		runStartedServices();
		assertEquals("Paris", text(w2, R.id.text_location));
		// Unlike London, the cached Paris weather gives a status starting with "Updated ".
		assertTrue(text(w2, R.id.status_text).startsWith("Updated "));
		v = shadowOf(manager).getViewFor(w2).findViewById(R.id.clock_Layout);
		assertEquals(R.drawable.launcher_default_home_wallpaper, shadowOf(v.getBackground()).getCreatedFromResId());

		// A city without weather: redrawn on TIMECHANGED while the screen is on, not while it's off.
		WeatherUtils.setCurrentCity(app, "2459115");
		// With the screen off, WEATHER_CHANGED starts no service.
		broadcast("WEATHER_CHANGED", false);
		assertNull(shadowOf(app).getNextStartedService());
		// TIMECHANGED with the screen on redraws both widgets; woeid 2459115 is neither in the
		// table nor cached, so each widget shows the location error text.
		broadcast("TIMECHANGED", true);
		runStartedServices();
		String error = app.getString(R.string.text_location_error);
		assertEquals(error, text(w1, R.id.text_location));
		assertEquals(error, text(w2, R.id.text_location));

		// Taps: the weather opens WeatherActivity, the clock (none installed) the date settings.
		assertEquals(WeatherActivity.class.getName(), tap(w1, R.id.text_temperature).getComponent().getClassName());
		// This tap's intent is checked by action only, since the date settings screen is opened by
		// action.
		assertEquals(Settings.ACTION_DATE_SETTINGS, tap(w2, R.id.button_clock).getAction());
	}

	/** The first widget sets the tick and hourly alarms, the last one gone cancels them. */
	@Test
	public void alarmsFollowTheWidgets() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ComponentName receiver = new ComponentName(app, ClockWidgetSystemReceiver.class);
		WeatherWidgetProvider4x1 provider = new WeatherWidgetProvider4x1();
		provider.onEnabled(app);
		// onEnabled also enables ClockWidgetSystemReceiver, which relays system time changes.
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				app.getPackageManager().getComponentEnabledSetting(receiver));
		// A system ACTION_TIME_CHANGED is relayed as the launcher's TIMECHANGED broadcast.
		new ClockWidgetSystemReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
		assertEquals("home.solo.launcher.free.ACTION.TIMECHANGED",
				shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
		provider.onDisabled(app);
		assertEquals(0, alarms.getScheduledAlarms().size());
		// Disabling returns the receiver to its default enabled state rather than explicitly
		// disabling it.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
				app.getPackageManager().getComponentEnabledSetting(receiver));

		// While a 4x2 widget remains, the 4x1's disabling keeps them.
		provider.onEnabled(app);
		shadowOf(manager).createWidget(WeatherWidgetProvider4x2.class, R.layout.weather_widget_layout2);
		provider.onDisabled(app);
		assertEquals(2, alarms.getScheduledAlarms().size());
	}
}
