package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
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
import home.solo.plugin.weather.provider.WeatherContract;
import home.solo.plugin.weather.sync.SyncUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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
	private static final long DAY = 24 * 60 * 60 * 1000L;
	private static StubServer server;

	/** One stub server for the whole run: the app reads its addresses once. */
	static Context app() {
		if (server == null) {
			server = StubServer.start(0).useForApp();
		}
		return RuntimeEnvironment.getApplication();
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	/** Stores a city as the sync leaves it (with the stub's forecast when updateTime > 0); returns the forecast. */
	static String store(String woeid, String name, int sort, long updateTime) throws Exception {
		ContentValues values = new ContentValues();
		values.put("woeid", woeid);
		values.put("city_name", name);
		values.put("sort", sort);
		String json = null;
		if (updateTime > 0) {
			try (InputStream in = new URL(System.getProperty("weather.forecast.url") + woeid).openStream()) {
				json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			values.put("forecast_data", json);
			values.put("update_time", updateTime);
		}
		app().getContentResolver().insert(WeatherContract.Forecast.CONTENT_URI, values);
		return json;
	}

	/** The sort of the stored city, -1 when it isn't stored. */
	static int sortOf(String woeid) {
		try (Cursor c = app().getContentResolver().query(WeatherContract.Forecast.CONTENT_URI,
				new String[]{"sort"}, "woeid = ?", new String[]{woeid}, null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	static String syncedWoeid() {
		Bundle extras = ShadowContentResolver.getStatus(GenericAccountService.GetAccount(SyncUtils.ACCOUNT_TYPE),
				WeatherContract.CONTENT_AUTHORITY).syncExtras;
		return extras.getString("woeids");
	}

	static ShadowLocationManager locationManager(boolean on) {
		ShadowLocationManager lm = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
		lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
		return lm;
	}

	static Location fix(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	private static View page(MainActivity main, int position) {
		android.support.v4.app.Fragment f = main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.weather_pager + ":" + position);
		return f == null ? null : f.getView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(android.app.Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String celsius(String f) {
		return Math.round((Double.parseDouble(f) - 32) * 5 / 9) + "°C";
	}

	@Test
	public void pagesShowStoredForecastsAndPullAsksSync() throws Exception {
		app().getSharedPreferences("weather_settings", 0).edit().putInt("default_city", 1).commit();
		long now = System.currentTimeMillis();
		String json = store("44418", "London", 0, now);
		store("615702", "Paris", 1, now - 2 * DAY);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.weather_pager);
		waitFor(() -> page(main, 0) != null && page(main, 1) != null && text(page(main, 0), R.id.sunrise).length() > 0
				&& page(main, 1).findViewById(R.id.expiration_data_container).getVisibility() == View.VISIBLE);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("Paris", text(main, R.id.weather_city_name));
		pager.setCurrentItem(0);
		assertEquals("London", text(main, R.id.weather_city_name));

		View london = page(main, 0);
		Channel channel = new ObjectMapper().readValue(json, YahooWeather.class).getQuery().getResults().getChannel();
		Forecast tomorrow = channel.getItem().getForecast().get(0);
		assertEquals(celsius(channel.getItem().getCondition().getTemp()), text(london, R.id.weather_current_temperature_tv));
		assertEquals(celsius(tomorrow.getLow()) + "~" + celsius(tomorrow.getHigh()),
				text(london.findViewById(R.id.weather_condition_tomorrow), R.id.weather_temperature_tv));
		assertEquals(channel.getItem().getForecast().size(),
				((LinearLayout) london.findViewById(R.id.weather_forecast)).getChildCount());
		assertEquals(channel.getAtmosphere().getHumidity() + "%", text(london, R.id.atmosphere_humidity));
		assertEquals(channel.getAstronomy().getSunset(), text(london, R.id.sunset));
		assertEquals(channel.getItem().getPubDate(), text(london, R.id.published_date));
		assertEquals(View.INVISIBLE, london.findViewById(R.id.expiration_data_container).getVisibility());

		PullToRefreshScrollView container = london.findViewById(R.id.weather_data_container);
		long t = SystemClock.uptimeMillis();
		int[] ys = {10, 60, 300, 600};
		for (int i = 0; i < ys.length; i++) {
			container.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		}
		container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		assertEquals("44418", syncedWoeid());
		assertTrue(container.isRefreshing());
		// The sync's write ends the refresh.
		ContentValues values = new ContentValues();
		values.put("update_time", System.currentTimeMillis());
		app().getContentResolver().update(WeatherContract.Forecast.CONTENT_URI, values, "woeid = ?", new String[]{"44418"});
		waitFor(() -> !container.isRefreshing());
	}

	@Test
	public void noCityIsLocatedStoredAndBroadcast() throws Exception {
		ShadowLocationManager lm = locationManager(false);
		MainActivity off = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> text(off, R.id.warning_text).equals(off.getString(R.string.gps_is_close)));

		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.location_ripple).getVisibility() == View.VISIBLE);
		lm.simulateLocation(fix(51.5, -0.12));
		waitFor(() -> text(main, R.id.weather_city_name).equals("London"));
		assertEquals(0, sortOf("44418"));
		assertEquals("44418", syncedWoeid());
		waitFor(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				if ("home.solo.launcher.free.ACTION.WEATHER_CHANGED".equals(i.getAction())
						&& "44418".equals(i.getStringExtra("woeid"))) {
					return true;
				}
			}
			return false;
		});
		assertEquals(View.GONE, main.findViewById(R.id.location_ripple).getVisibility());
	}

	@Test
	public void noFixOrNoWoeidShowTheirWarnings() throws Exception {
		ShadowLocationManager lm = locationManager(true);
		MainActivity noFix = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> noFix.findViewById(R.id.location_ripple).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		assertEquals(noFix.getString(R.string.can_not_get_location), text(noFix, R.id.warning_text));

		// The place service is down.
		int port = server.port();
		server.stop();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> main.findViewById(R.id.location_ripple).getVisibility() == View.VISIBLE);
			lm.simulateLocation(fix(48.85, 2.35));
			waitFor(() -> text(main, R.id.warning_text).equals(main.getString(R.string.can_not_get_woeid)));
		} finally {
			server = StubServer.start(port).useForApp();
		}
	}
}
