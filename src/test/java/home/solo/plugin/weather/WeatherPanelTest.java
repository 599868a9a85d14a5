/*
 * Exercises WeatherActivity end to end: saved cities are fetched, stored in the forecast table and
 * shown one per pager page. The tests read the activity's fields (pagerAdapter, cities,
 * cityNameText, viewPager) and poll with waitFor, since loading finishes asynchronously and
 * results are delivered through the main looper. forecastDown points the forecast address at a
 * closed port to force failures, and useStubServer restores the shared server through
 * MainActivityTest.app() before and after each test. Scenarios within a test share preferences and
 * database state, so their order matters.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import home.solo.plugin.pulltorefreshlib.PullToRefreshBase;
import home.solo.plugin.pulltorefreshlib.PullToRefreshListView;
import home.solo.plugin.weather.bean.CityWeather;
import home.solo.plugin.weather.database.DatabaseHelper;
import home.solo.plugin.weather.database.ForecastTable;
import home.solo.plugin.weather.util.WeatherUtils;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherPanelTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The run's one stub server (the app reads some addresses once), also after forecastDown. */
	@Before
	@After
	public void useStubServer() {
		MainActivityTest.app();
	}

	/** Points the forecast address at a closed port. */
	private static void forecastDown() throws IOException {
		// Binding port 0 gets a free port from the OS; closing the socket at once leaves an
		// address where connections are refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("weather.forecast.url", "http://127.0.0.1:" + socket.getLocalPort() + "/forecast?woeid=");
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls for up to 15 seconds, idling the main looper every 20 ms so posted results get
		// delivered, and fails with "timed out" rather than hanging.
		long deadline = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private WeatherActivity start(int pages) throws InterruptedException {
		WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
		// setup() returns before loading finishes; the activity counts as ready once its adapter
		// exists with the expected page count.
		waitFor(() -> a.pagerAdapter != null && a.pagerAdapter.getCount() == pages);
		return a;
	}

	/**
	 * Flattens a view tree's texts into one string, each followed by "|". A ListView's rows are
	 * built through its adapter's getView rather than read from attached children, so every row
	 * counts; other ViewGroups are walked child by child.
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ListView && i < ((ListView) v).getCount(); i++) {
			s.append(texts(((ListView) v).getAdapter().getView(i, null, (ListView) v)));
		}
		for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	private int cached() {
		// Opens the helper's database, counts the rows ForecastTable reads back and closes it
		// again; prepare() runs before each fromCursor.
		SQLiteDatabase db = DatabaseHelper.getInstance().open(app);
		ForecastTable.prepare();
		int n = ForecastTable.fromCursor(db.query(ForecastTable.NAME, null, null, null, null, null, null)).size();
		DatabaseHelper.getInstance().close();
		return n;
	}

	private static String city(WeatherActivity a, int i) {
		return ((CityWeather) a.cities.get(i)).getLocation().getCity();
	}

	/** Saved cities fetched, then shown from the tables; title follows the page; refresh, pull, locate. */
	@Test
	public void weatherPanel() throws Exception {
		WeatherUtils.saveCityWoeids(app, new String[] { "44418", "615702" });
		WeatherUtils.setCurrentCity(app, "615702");
		WeatherActivity a = start(2);
		// Page 0 shows the current city, which carries a left compound drawable; London on page 1
		// has none.
		assertEquals("Paris", a.cityNameText.getText().toString());
		assertNotNull(a.cityNameText.getCompoundDrawables()[0]);
		String shown = texts(a.viewPager);
		for (int i = 0; i < 2; i++) {
			assertTrue(shown, shown.contains(((CityWeather) a.cities.get(i)).getAstronomy().getSunrise()));
		}
		assertTrue(shown, shown.contains("°C|") && shown.contains("Humidity"));
		a.viewPager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("London", a.cityNameText.getText().toString());
		assertNull(a.cityNameText.getCompoundDrawables()[0]);
		// Both fetched cities are now stored in the forecast table.
		assertEquals(2, cached());

		// Offline: the tables show them; the refresh button tells of the failure.
		forecastDown();
		// With the forecast address down, a new activity still gets two pages from the table; no
		// toast appears on load, only after the explicit refresh.
		a = start(2);
		assertEquals("Paris", city(a, 0));
		assertNull(ShadowToast.getLatestToast());
		a.findViewById(R.id.button_refresh).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.internet_unrechable), ShadowToast.getTextOfLatestToast());

		// Online again: the refresh button fetches a newly saved city; pulling a page stores its city anew.
		MainActivityTest.app();
		// Stored order becomes 615702, 44418, 1118370, so the refresh must add a third page for
		// the new woeid, asserted to be Tokyo.
		WeatherUtils.saveCityWoeids(app, new String[] { "615702", "44418", "1118370" });
		a.findViewById(R.id.button_refresh).performClick();
		final WeatherActivity b = a;
		waitFor(() -> b.pagerAdapter.getCount() == 3);
		assertEquals("Tokyo", city(a, 2));
		// Clears cached data for every saved city so that only the pull below can bring a row
		// back; cached() == 1 shows the pull stored just one city.
		for (String woeid : WeatherUtils.getCityWoeids(app)) {
			a.deleteCityData(woeid);
		}
		PullToRefreshListView pull = find(a.viewPager);
		// Setting REFRESHING fires the list's refresh listener as a user pull would; the wait ends
		// once the row is stored and the list has left the refreshing state.
		pull.setState(PullToRefreshBase.State.REFRESHING, false);
		waitFor(() -> cached() == 1 && !pull.isRefreshing());

		// Nothing saved: the city is found by location and fetched.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		a = start(1);
		assertEquals("Paris", a.cityNameText.getText().toString());
		assertEquals("615702", WeatherUtils.getCurrentCity(app));
	}

	/**
	 * Depth-first search returning the first pull-to-refresh list met in child order, or null if
	 * the tree has none.
	 */
	private static PullToRefreshListView find(View v) {
		if (v instanceof PullToRefreshListView) {
			return (PullToRefreshListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			PullToRefreshListView found = find(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** An incomplete cache is refreshed; a silent refresh (auto-locate) keeps a failure quiet. */
	@Test
	public void cacheRules() throws Exception {
		WeatherUtils.saveCityWoeids(app, new String[] { "44418", "615702" });
		WeatherActivity a = start(2);
		// Removes one city's row so the cache is incomplete; the next start(2) must refetch it and
		// bring the table back to 2 rows.
		a.deleteCityData("615702");
		assertEquals(1, cached());
		start(2);
		assertEquals(2, cached());

		forecastDown();
		a.deleteCityData("615702");
		// With the forecast down and 615702's row gone, only London can be shown, so one page, and
		// the failed fetch produces a toast.
		a = start(1);
		assertEquals("London", city(a, 0));
		waitFor(() -> ShadowToast.getLatestToast() != null);
		ShadowToast.reset();
		// With auto-locate on, the same failure stays silent: no toast appears after the reset.
		WeatherUtils.setAutoLocate(app, true);
		start(1);
		assertNull(ShadowToast.getLatestToast());
	}
}
