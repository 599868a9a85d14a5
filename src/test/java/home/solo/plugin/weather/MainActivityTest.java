/*
 * Tests the main weather pager and holds static helpers that the other tests share. app() lazily
 * starts one stub server and points the app at it. store seeds the forecast provider, sortOf and
 * syncedWoeid read back what the app wrote or asked to sync, and waitFor polls while advancing the
 * main looper so background work can post its results. The tests cover stored forecasts per page,
 * pull-to-refresh requesting a sync, a failing sync, opening from a widget, and the location path
 * from a disabled provider to a located city.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import home.solo.plugin.pulltorefreshlib.PullToRefreshScrollView;
import home.solo.plugin.weather.accounts.GenericAccountService;
import home.solo.plugin.weather.bean.Channel;
import home.solo.plugin.weather.bean.Forecast;
import home.solo.plugin.weather.bean.YahooWeather;
import home.solo.plugin.weather.common.UnitUtils;
import home.solo.plugin.weather.provider.WeatherContract;
import home.solo.plugin.weather.sync.SyncAdapter;
import home.solo.plugin.weather.sync.SyncUtils;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLocationManager;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Null until the first app() call; noCityIsLocatedOrWarned stops it and replaces it with a new
	 * server on the same port.
	 */
	private static StubServer server;

	/** One stub server for the whole run: the app reads its addresses once. */
	static Context app() {
		if (server == null) {
			server = StubServer.start(0);
		}
		// Runs on every call, not only when the server is created; the sync test calls app() again
		// right after changing weather.forecast.url.
		server.useForApp();
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Polls every 10 ms and fails with "timed out" after 10 seconds. Each round sleeps real time
	 * so work on other threads can progress, then advances the main looper clock 10 ms so posted
	 * callbacks and delayed tasks run.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	/** Stores a city, with the stub's forecast when updateTime > 0; returns the forecast. */
	static String store(String woeid, String name, int sort, long updateTime) throws Exception {
		Context app = app();
		ContentValues values = new ContentValues();
		values.put("woeid", woeid);
		values.put("city_name", name);
		values.put("sort", sort);
		String json = null;
		// Only a positive updateTime fetches the forecast from weather.forecast.url with the woeid
		// appended; otherwise just the name and sort are stored and null is returned.
		if (updateTime > 0) {
			try (InputStream in = new URL(System.getProperty("weather.forecast.url") + woeid).openStream()) {
				json = new String(in.readAllBytes(), "UTF-8");
			}
			values.put("forecast_data", json);
			values.put("update_time", updateTime);
		}
		app.getContentResolver().insert(WeatherContract.Forecast.CONTENT_URI, values);
		return json;
	}

	static int sortOf(String woeid) {
		try (Cursor c = app().getContentResolver().query(WeatherContract.Forecast.CONTENT_URI,
				new String[]{"sort"}, "woeid = ?", new String[]{woeid}, null)) {
			// Returns -1 when no row has this woeid, which callers use to detect a deletion.
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	static String syncedWoeid() {
		// Reads the extras of the last sync request Robolectric recorded for the app's account and
		// authority; "woeids" is the same key the sync test passes to SyncAdapter.
		return ShadowContentResolver.getStatus(GenericAccountService.GetAccount(SyncUtils.ACCOUNT_TYPE),
				WeatherContract.CONTENT_AUTHORITY).syncExtras.getString("woeids");
	}

	static ShadowLocationManager locationManager(boolean on) {
		ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		// GPS is always switched off, so the network provider alone decides, enabled only when on
		// is true.
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		return lm;
	}

	static Location fix(double lat, double lon) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		return fix;
	}

	private static MainActivity start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The activity counts as ready once either the locate ripple or the warning text is shown.
		waitFor(() -> main.findViewById(R.id.location_ripple).isShown() || main.findViewById(R.id.warning_text).isShown());
		return main;
	}

	private static View page(MainActivity main, int position) {
		// Pages are looked up by the "android:switcher:<pager id>:<position>" tag that
		// FragmentPagerAdapter gives them; null means the page has not been created yet.
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.weather_pager + ":" + position);
		return f == null ? null : f.getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String warning(MainActivity main) {
		return ((TextView) main.findViewById(R.id.warning_text)).getText().toString();
	}

	static String celsius(String f) {
		// Turns a Fahrenheit string into rounded Celsius, e.g. "50" gives (50 − 32) × 5 / 9 = 10,
		// so "10°C", and "33" gives 0.56, which rounds to "1°C".
		return Math.round((Double.parseDouble(f) - 32) * 5 / 9) + "°C";
	}

	@Test
	public void pagesShowStoredForecastsAndPullAsksSync() throws Exception {
		// default_city 1 makes Paris, stored with sort 1, the page shown first.
		app().getSharedPreferences("weather_settings", 0).edit().putInt("default_city", 1).commit();
		String json = store("44418", "London", 0, System.currentTimeMillis());
		// Update time 1 is positive, so Paris gets a forecast, but stamped 1 ms after the epoch,
		// which is why its page shows the expiration container.
		store("615702", "Paris", 1, 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView title = main.findViewById(R.id.weather_city_name);
		ViewPager pager = main.findViewById(R.id.weather_pager);
		// Waits until both pages exist, London's sunrise is filled in and Paris's expiration
		// container is visible.
		waitFor(() -> page(main, 1) != null && text(page(main, 0), R.id.sunrise).length() > 0
				&& page(main, 1).findViewById(R.id.expiration_data_container).isShown());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Paris", title.getText().toString());
		pager.setCurrentItem(0);
		assertEquals("London", title.getText().toString());

		View london = page(main, 0);
		Channel channel = new ObjectMapper().readValue(json, YahooWeather.class).getQuery().getResults().getChannel();
		// The first forecast entry is the one the tomorrow row is expected to show.
		Forecast tomorrow = channel.getItem().getForecast().get(0);
		assertEquals(celsius(channel.getItem().getCondition().getTemp()), text(london, R.id.weather_current_temperature_tv));
		assertEquals(celsius(tomorrow.getLow()) + "~" + celsius(tomorrow.getHigh()),
				text(london.findViewById(R.id.weather_condition_tomorrow), R.id.weather_temperature_tv));
		assertEquals(channel.getItem().getForecast().size(), ((LinearLayout) london.findViewById(R.id.weather_forecast)).getChildCount());
		assertEquals(channel.getAstronomy().getSunset(), text(london, R.id.sunset));
		assertEquals(UnitUtils.convertToLocalWindUnit(main, channel.getWind().getSpeed()), text(london, R.id.weather_wind));

		PullToRefreshScrollView container = london.findViewById(R.id.weather_data_container);
		// Builds a drag: down at y 10, moves to 60, 300 and 600, then up, where -1 selects
		// ACTION_UP at y 1; the 590 px downward pull triggers a refresh.
		for (int y : new int[]{10, 60, 300, 600, -1}) {
			int action = y == 10 ? MotionEvent.ACTION_DOWN : y < 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			container.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, Math.abs(y), 0));
		}
		// The pull asked to sync only London, the page on screen.
		assertEquals("44418", syncedWoeid());
		assertTrue(container.isRefreshing());

		// The sync fails (the forecast service knows no such woeid): the spinner still stops.
		System.setProperty("weather.forecast.url", System.getProperty("weather.forecast.url") + "0");
		SyncResult failed = new SyncResult();
		Bundle extras = new Bundle();
		extras.putString("woeids", "44418");
		// The sync is run directly; the container's spinner must stop even though it failed.
		new SyncAdapter(main, true).onPerformSync(null, extras, WeatherContract.CONTENT_AUTHORITY, null, failed);
		app();
		assertEquals(1, failed.stats.numIoExceptions);
		waitFor(() -> !container.isRefreshing());

		// Opened from a widget while the saved default city lies past the list.
		app().getSharedPreferences("weather_settings", 0).edit().putInt("default_city", 2).commit();
		MainActivity fromWidget = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("widget_woeid", "44418")).setup().get();
		ViewPager widgetPager = fromWidget.findViewById(R.id.weather_pager);
		waitFor(() -> widgetPager.getAdapter().getCount() == 2);
		// Although the widget passes London's woeid, the pager is expected on page 1 here, not
		// London's page 0.
		assertEquals(1, widgetPager.getCurrentItem());
	}

	@Test
	public void noCityIsLocatedOrWarned() throws Exception {
		// Both providers are off, so the gps_is_close warning is expected.
		ShadowLocationManager lm = locationManager(false);
		MainActivity main = start();
		assertEquals(main.getString(R.string.gps_is_close), warning(main));

		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MainActivity noFix = start();
		// Advances the clock 31 seconds without any fix, after which the can_not_get_location
		// warning is expected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(main.getString(R.string.can_not_get_location), warning(noFix));

		// The place service is down: no woeid.
		int port = server.port();
		server.stop();
		try {
			MainActivity noWoeid = start();
			lm.simulateLocation(fix(48.85, 2.35));
			waitFor(() -> warning(noWoeid).equals(main.getString(R.string.can_not_get_woeid)));
		} finally {
			// The finally block restarts the server even if the wait fails, so later steps still
			// reach the stub.
			server = StubServer.start(port);
		}

		// The last fix (Paris) is found.
		MainActivity located = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for a broadcast with the weather-changed action naming Paris's woeid 615702.
		waitFor(() -> shadowOf(main.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "615702".equals(
				i.getStringExtra("woeid")) && i.getAction().equals("home.solo.launcher.free.ACTION.WEATHER_CHANGED")));
		assertEquals("Paris", ((TextView) located.findViewById(R.id.weather_city_name)).getText().toString());
		// The located city is stored with sort 0 and its woeid requested for sync.
		assertEquals(0, sortOf("615702"));
		assertEquals("615702", syncedWoeid());
	}
}
