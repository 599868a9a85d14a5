/*
 * Tests SearchActivity, the city lookup screen, with the helpers of MainActivityTest. One test
 * types queries, picks suggestions and feeds the result back to MainActivity. Another holds back
 * the lookup task to check that suggestions reach the list only through the main looper. The third
 * adds a city from the device location after the location settings screen returns.
 */
package home.solo.plugin.weather;

import static home.solo.plugin.weather.MainActivityTest.sortOf;
import static home.solo.plugin.weather.MainActivityTest.store;
import static home.solo.plugin.weather.MainActivityTest.syncedWoeid;
import static home.solo.plugin.weather.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

	/** Types the text and picks the only suggestion; returns the finished activity's shadow. */
	private static ShadowActivity pick(Intent intent, String text, String expected) throws Exception {
		// Each call builds a fresh activity from the same intent, so searches share no state.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		ListView list = search.findViewById(R.id.search_suggestion_lv);
		TextView status = search.findViewById(R.id.search_result_status_tv);
		((EditText) search.findViewById(R.id.search_view)).setText(text);
		// Waits until the city list has loaded, the status text is empty and there is exactly one
		// suggestion.
		waitFor(() -> search.mWeatherCities != null && status.length() == 0 && list.getAdapter().getCount() == 1);
		assertEquals(expected, list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertTrue(search.isFinishing());
		// A pick is expected to finish with result code 100.
		assertEquals(100, shadowOf(search).getResultCode());
		return shadowOf(search);
	}

	@Test
	public void suggestionsAndPickedCityShownByMainActivity() throws Exception {
		// London is stored without a forecast at sort 0.
		store("44418", "London", 0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = main.findViewById(R.id.weather_pager);
		waitFor(() -> pager.getAdapter().getCount() == 1);
		main.findViewById(R.id.add_city_btn).performClick();
		// The intent MainActivity sent for a result is reused, so the pick can be delivered back
		// to it below.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;

		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		EditText field = search.findViewById(R.id.search_view);
		TextView status = search.findViewById(R.id.search_result_status_tv);
		field.setText("Zz");
		// "Zz" matches nothing, so the status shows "no result".
		waitFor(() -> status.getText().toString().equals("no result"));
		search.findViewById(R.id.delete_btn).performClick();
		assertEquals("", field.getText().toString());

		// A stored city gives back its sort; a new one is stored with the next sort and synced.
		assertEquals(0, pick(intent, "Lon", "London").getResultIntent().getIntExtra("weather_city_sort", -1));
		ShadowActivity picked = pick(intent, "Par", "Paris");
		assertEquals(1, picked.getResultIntent().getIntExtra("weather_city_sort", -1));
		// Paris now has a row with sort 1 and its woeid was requested for sync.
		assertEquals(1, sortOf("615702"));
		assertEquals("615702", syncedWoeid());

		// Delivering the result makes MainActivity move its pager to the new page 1.
		shadowOf(main).receiveResult(intent, picked.getResultCode(), picked.getResultIntent());
		waitFor(() -> pager.getCurrentItem() == 1);
		assertEquals("Paris", ((TextView) main.findViewById(R.id.weather_city_name)).getText().toString());
	}

	/** A lookup run off the main thread changes the shown names only once it is posted back. */
	@Test
	public void suggestionsReachTheListOnTheMainThread() throws Exception {
		List<Runnable> lookups = new ArrayList<>();
		// Every AsyncTask submission is queued instead of run, so the test decides when and on
		// which thread each lookup runs.
		ShadowPausedAsyncTask.overrideExecutor(lookups::add);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		ListView list = search.findViewById(R.id.search_suggestion_lv);
		((EditText) search.findViewById(R.id.search_view)).setText("Par");
		// The latest queued lookup, the one for "Par", runs on its own thread; after join the list
		// is still empty because the result has not been posted to the main looper yet.
		Thread lookup = new Thread(lookups.get(lookups.size() - 1));
		lookup.start();
		lookup.join();
		assertEquals(0, list.getAdapter().getCount());
		// Idling the main looper delivers the posted result to the list.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Paris", list.getAdapter().getItem(0));
	}

	@Test
	public void locationButtonStoresLocatedCity() throws Exception {
		// Both providers are off, so the location button opens the location settings.
		ShadowLocationManager lm = MainActivityTest.locationManager(false);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		search.findViewById(R.id.location_btn).performClick();
		Intent settings = shadowOf(search).getNextStartedActivity();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

		// Back from the settings with location on.
		lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		lm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, MainActivityTest.fix(52.52, 13.4));
		// Returns from the settings with result code 0 and no data, after the last known fix has
		// been set.
		shadowOf(search).receiveResult(settings, 0, null);
		// The located city's woeid is stored with sort 0 and then requested for sync.
		waitFor(() -> sortOf("638242") == 0);
		assertEquals("638242", syncedWoeid());
	}
}
