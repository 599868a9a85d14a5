/*
 * Drives the city grid screen against cities seeded through the shared helpers of
 * MainActivityTest, which insert rows into the forecast provider with forecast JSON fetched from
 * the stub server. Cells are taken straight from the grid's adapter, including one recycled for
 * another city, and checked against the stored JSON. The test then clicks the add cell, the
 * set-default button and a confirmed delete, and finally both back paths. The order matters:
 * London's delete button only appears once Paris has been made the default.
 */
package home.solo.plugin.weather;

import static home.solo.plugin.weather.MainActivityTest.app;
import static home.solo.plugin.weather.MainActivityTest.celsius;
import static home.solo.plugin.weather.MainActivityTest.sortOf;
import static home.solo.plugin.weather.MainActivityTest.store;
import static home.solo.plugin.weather.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import home.solo.plugin.weather.bean.Forecast;
import home.solo.plugin.weather.bean.Item;
import home.solo.plugin.weather.bean.YahooWeather;
import home.solo.plugin.weather.common.ConditionUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LocationsActivityTest {

	@Test
	public void gridSetsDefaultDeletesAndGoesBack() throws Exception {
		// London and Paris get a forecast stamped now, while Berlin, stored with update time 0,
		// gets no forecast data, so store returns null for it.
		long now = System.currentTimeMillis();
		String json = store("44418", "London", 0, now);
		store("615702", "Paris", 1, now);
		store("638242", "Berlin", 2, 0);
		LocationsActivity activity = Robolectric.buildActivity(LocationsActivity.class).setup().get();
		GridView grid = activity.findViewById(R.id.weather_city_grid);
		// Three cities give four cells; the extra cell at position 3 is the one whose click opens
		// SearchActivity below.
		waitFor(() -> grid.getAdapter().getCount() == 4);

		View london = grid.getAdapter().getView(0, null, grid);
		// Expected values are parsed from the same JSON that was stored, so the assertions hold
		// whatever the stub serves.
		Item item = new ObjectMapper().readValue(json, YahooWeather.class).getQuery().getResults().getChannel().getItem();
		Forecast first = item.getForecast().get(0);
		assertEquals("London", ((TextView) london.findViewById(R.id.location_city_name)).getText().toString());
		// celsius converts the stored Fahrenheit strings as the cell should, e.g. low "50" and
		// high "68" give "10°C~20°C".
		assertEquals(celsius(first.getLow()) + "~" + celsius(first.getHigh()),
				((TextView) london.findViewById(R.id.location_temperature)).getText().toString());
		assertEquals(ConditionUtils.getConditionSmallResource(Integer.parseInt(item.getCondition().getCode())),
				shadowOf(((ImageView) london.findViewById(R.id.location_weather_info_icon)).getDrawable()).getCreatedFromResId());
		// London is still the default city here, so its delete button is hidden.
		assertEquals(View.GONE, london.findViewById(R.id.delete_location_btn).getVisibility());
		// London's cell recycled for Berlin, which has no forecast yet, shows none.
		View berlin = grid.getAdapter().getView(2, london, grid);
		assertEquals("Berlin", ((TextView) berlin.findViewById(R.id.location_city_name)).getText().toString());
		assertEquals("", ((TextView) berlin.findViewById(R.id.location_temperature)).getText().toString());
		// A null drawable shows that the recycled cell's icon was cleared rather than left as
		// London's.
		assertEquals(null, ((ImageView) berlin.findViewById(R.id.location_weather_info_icon)).getDrawable());

		// Position 3 lies past the three cities, which is the add cell.
		grid.performItemClick(null, 3, 3);
		assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Paris becomes the default city; London can now be deleted, after a confirmation.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.set_default_location_btn).performClick();
		// The saved default is the sort of the clicked city, 1 for Paris.
		assertEquals(1, app().getSharedPreferences("weather_settings", 0).getInt("default_city", 0));
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// The newest broadcast is the one sent by the click, carrying the new default city's
		// woeid.
		Intent changed = broadcasts.get(broadcasts.size() - 1);
		assertEquals(LocationsActivity.ACTION_WEATHERCLOCK_REFRESH, changed.getAction());
		assertEquals("615702", changed.getStringExtra("woeid"));
		View delete = grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete_location_btn);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Deletion finishes asynchronously, so this waits until sortOf reports -1 for the removed
		// row and the grid is down to three cells.
		waitFor(() -> sortOf("44418") == -1 && grid.getAdapter().getCount() == 3);

		// The back button must finish the activity and start MainActivity; a second activity then
		// checks that the system back key does the same.
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		LocationsActivity other = Robolectric.buildActivity(LocationsActivity.class).setup().get();
		other.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
	}
}
