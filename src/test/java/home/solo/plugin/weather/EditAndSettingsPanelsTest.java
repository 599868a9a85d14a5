/*
 * Drives WeatherActivity under Robolectric through its edit and settings panels, and checks the
 * result SearchCityActivity hands back. Each test saves city WOEIDs through WeatherUtils, builds
 * the activity and polls until those cities are loaded. It then clicks views and feeds picked
 * cities through onActivityResult. The checks cover the stored WOEIDs, the current city, the
 * forecast table, toasts, dialogs, started intents and the broadcast of the temperature unit.
 * Asynchronous work is awaited by polling while idling the main looper, and after each test the
 * controller is torn down if start built one.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import home.solo.plugin.weather.bean.CityWeather;
import home.solo.plugin.weather.database.DatabaseHelper;
import home.solo.plugin.weather.util.WeatherUtils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** WeatherActivity's edit panel and settings panel. */
@RunWith(RobolectricTestRunner.class)
public class EditAndSettingsPanelsTest {
	/**
	 * This is set by start and stays null in a test that never calls it, so destroy skips the
	 * teardown there.
	 */
	private ActivityController<WeatherActivity> controller;
	private WeatherActivity activity;

	/** The run's one stub server (the app reads its addresses once). */
	@Before
	public void useStubServer() {
		MainActivityTest.app();
	}

	@After
	public void destroy() {
		if (controller != null) {
			// Pausing, stopping and destroying in lifecycle order releases the activity between
			// tests.
			controller.pause().stop().destroy();
		}
	}

	private void start(String... woeids) throws Exception {
		WeatherUtils.saveCityWoeids(RuntimeEnvironment.getApplication(), woeids);
		controller = Robolectric.buildActivity(WeatherActivity.class).setup();
		activity = controller.get();
		// This waits for the grid adapter and one loaded city per stored WOEID; an empty start
		// waits for nothing.
		if (woeids.length > 0) {
			await(() -> activity.gridAdapter != null && activity.cities.size() == woeids.length);
		}
	}

	/**
	 * Checks the condition every 20 ms for up to 20 seconds, idling the main looper between checks
	 * so that posted results are delivered. The assertion fails the test on timeout.
	 */
	private void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void click(int id) {
		// Idling after the click runs whatever the click posted to the main looper.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	private String city(int index) {
		return ((CityWeather) activity.cities.get(index)).getLocation().getCity();
	}

	private Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	private LocationManager locationManager() {
		return (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
	}

	private void pickCity(String woeid, String city, String country) {
		// Feeds the activity the same three extras that searchCityHandsThePickBack expects
		// SearchCityActivity to return, with request code 0.
		activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("weather_woeid", woeid).putExtra("weather_city", city)
				.putExtra("weather_country", country));
	}

	@Test
	public void editPanelDeletesAddsAndLocatesCities() throws Exception {
		// The cities are London (44418) and Paris (615702).
		start("44418", "615702");
		click(R.id.button_edit);
		assertEquals(View.VISIBLE, visibility(R.id.view_edit));
		// The toggle enters edit mode and swaps its icon to the done drawable.
		click(R.id.button_toggle_edit);
		assertTrue(activity.gridAdapter.isEditMode());
		ImageView icon = (ImageView) activity.findViewById(R.id.toggle_edit_icon);
		assertEquals(R.drawable.detail_done_white, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// Clicking Paris's cell in edit mode marks it for deletion. Back then leaves the panel,
		// and the city is gone from the stored list, the loaded cities and the forecast table.
		activity.gridAdapter.getView(1, null, activity.gridView).performClick();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.VISIBLE, visibility(R.id.view_main));
		assertArrayEquals(new String[] { "44418" }, WeatherUtils.getCityWoeids(activity));
		assertEquals(1, activity.cities.size());
		// No forecast rows may remain for the deleted WOEID; the helper is closed once the check
		// is done.
		Cursor rows = DatabaseHelper.getInstance().open(activity).query("tb_yweatherforcast", null, "woeid=?",
				new String[] { "615702" }, null, null, null);
		assertEquals(0, rows.getCount());
		rows.close();
		DatabaseHelper.getInstance().close();

		// Add city opens SearchCityActivity, and the pick is then fed back directly through
		// pickCity.
		click(R.id.button_add_city);
		assertEquals(SearchCityActivity.class.getName(), started().getComponent().getClassName());
		pickCity("638242", "Berlin", "Germany");
		// Berlin is appended after London and stored in that order.
		await(() -> activity.cities.size() == 2);
		assertEquals("Berlin", city(1));
		assertArrayEquals(new String[] { "44418", "638242" }, WeatherUtils.getCityWoeids(activity));

		// A last known network location in Tokyo is set; the location button resolves it to WOEID
		// 1118370, which goes first in the list and becomes the current city.
		Location tokyo = new Location(LocationManager.NETWORK_PROVIDER);
		tokyo.setLatitude(35.69);
		tokyo.setLongitude(139.69);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, tokyo);
		click(R.id.button_location);
		await(() -> activity.cities.size() == 3);
		assertEquals("Tokyo", city(0));
		assertEquals("1118370", WeatherUtils.getCurrentCity(activity));
	}

	@Test
	public void addAndLocateRefuseAndDeletingTheCurrentCityMovesIt() throws Exception {
		start("44418", "615702");
		// A different WOEID with the same name and country, compared without regard to case, still
		// counts as an existing city.
		pickCity("1", "paris", "France");
		assertEquals(activity.getString(R.string.hint_city_exists), ShadowToast.getTextOfLatestToast());
		// Seven placeholders make nine cities, which triggers the maximum-cities toast and starts
		// no activity. They are removed right after the click, so the later steps see two cities
		// again.
		for (int i = 0; i < 7; i++) {
			activity.cities.add(new CityWeather());
		}
		activity.findViewById(R.id.button_add_city).performClick();
		activity.cities.subList(2, 9).clear();
		assertEquals(activity.getString(R.string.hint_cities_max), ShadowToast.getTextOfLatestToast());
		assertNull(started());
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, adding a city is refused with the unreachable toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		click(R.id.button_add_city);
		assertEquals(activity.getString(R.string.internet_unrechable), ShadowToast.getTextOfLatestToast());

		ShadowLocationManager locations = shadowOf(locationManager());
		// With both providers off, the location button asks whether to open the location settings;
		// button -1 is the dialog's positive button.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(R.id.button_location);
		ShadowAlertDialog prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.location_prompt), prompt.getTitle().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(-1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, started().getAction());

		// The last city can't be marked; London, the current city, goes and Paris becomes current.
		click(R.id.button_edit);
		click(R.id.button_toggle_edit);
		activity.gridAdapter.getView(0, null, activity.gridView).performClick();
		activity.gridAdapter.getView(1, null, activity.gridView).performClick();
		// Toggling edit mode off applies the marks, as back does in the first test, and restores
		// the edit icon.
		click(R.id.button_toggle_edit);
		assertFalse(activity.gridAdapter.isEditMode());
		ImageView icon = (ImageView) activity.findViewById(R.id.toggle_edit_icon);
		assertEquals(R.drawable.edit_plugin_white, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertArrayEquals(new String[] { "615702" }, WeatherUtils.getCityWoeids(activity));
		// The remaining city becomes current in the stored setting, in the loaded entry and in the
		// city name shown.
		assertEquals("615702", WeatherUtils.getCurrentCity(activity));
		assertTrue(((CityWeather) activity.cities.get(0)).isCurrent());
		assertEquals("Paris", text(R.id.textview_city_name));
	}

	/** With no city cached or located, picked cities are added in turn. */
	@Test
	public void pickedCitiesAreAddedToAnEmptyList() throws Exception {
		// With no WOEID stored and no location set, the activity shows the location-failed toast.
		start();
		await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(activity.getString(R.string.hint_location_failed), ShadowToast.getTextOfLatestToast());
		pickCity("615702", "Paris", "France");
		await(() -> activity.cities.size() == 1);
		pickCity("44418", "London", "United Kingdom");
		await(() -> activity.cities.size() == 2);
		// Each added city also gets a pager page, and the pages follow the pick order.
		assertEquals(2, activity.pagerAdapter.getCount());
		assertEquals("Paris", city(0));
		assertEquals("London", city(1));
		assertArrayEquals(new String[] { "615702", "44418" }, WeatherUtils.getCityWoeids(activity));
		// Picking Paris a second time is refused.
		pickCity("615702", "Paris", "France");
		assertEquals(activity.getString(R.string.hint_city_exists), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchCityHandsThePickBack() throws Exception {
		// Typing a prefix starts a search, and the test waits until the suggestions hold exactly
		// one city.
		SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_view)).setText("Berl");
		ListView list = (ListView) search.findViewById(R.id.search_suggestion_lv);
		await(() -> search.mWeatherCities != null && search.mWeatherCities.size() == 1);
		// Clicking row 0 sets RESULT_OK with the WOEID, city and country extras and finishes the
		// activity.
		list.performItemClick(null, 0, 0);
		Intent result = shadowOf(search).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
		assertEquals("638242", result.getStringExtra("weather_woeid"));
		assertEquals("Berlin", result.getStringExtra("weather_city"));
		assertEquals("Germany", result.getStringExtra("weather_country"));
		assertTrue(search.isFinishing());
	}

	@Test
	public void settingsPanelStoresChoicesAndOpensTargets() throws Exception {
		start("44418");
		click(R.id.button_setting);
		assertEquals(View.VISIBLE, visibility(R.id.view_setting));
		// The interval button stays hidden while auto-locate is off.
		assertEquals(View.GONE, visibility(R.id.button_change_interval));
		// The location switch stores auto-locate and reveals the interval button.
		click(R.id.switch_location);
		assertTrue(WeatherUtils.isAutoLocate(activity));
		assertEquals(View.VISIBLE, visibility(R.id.button_change_interval));
		// The Fahrenheit switch stores "F" and broadcasts the unit change with the unit as an
		// extra; the test reads the first broadcast recorded.
		click(R.id.switch_fahrenheit);
		assertEquals("F", WeatherUtils.getTemperatureUnit(activity));
		Intent unit = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("home.solo.launcher.free.ACTION.WEATHERUNIT_CHANGED", unit.getAction());
		assertEquals("F", unit.getStringExtra("solo.weather.unit"));

		click(R.id.button_change_interval);
		// Item 2 of the interval list is three hours, stored as 180 minutes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(180, WeatherUtils.getRefreshInterval(activity));
		assertEquals("3 hours", text(R.id.textview_refresh_interval));
		((CityWeather) activity.cities.get(0)).getWind().setSpeed("10");
		click(R.id.button_change_unit);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("m/s", WeatherUtils.getUnitCode(activity));
		assertEquals("Metres per second", text(R.id.textview_temperature_unit));
		assertTrue(WeatherPanelTest.texts(activity.viewPager).contains("Wind|4 m/s|"));
		click(R.id.button_change_unit);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Back in km/h the same wind shows as round(10 * 1.609344) = 16.
		assertTrue(WeatherPanelTest.texts(activity.viewPager).contains("Wind|16 km/h|"));

		// Pause and resume make the activity read the network and GPS state again; with GPS off
		// and no Wi-Fi, the label gets the quick hint appended.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		controller.pause().resume();
		assertEquals(activity.getString(R.string.label_wifi_disconnected) + activity.getString(R.string.network_quick_hint),
				text(R.id.textview_location_info));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi drops the hint and switches the network status icon on.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		controller.pause().resume();
		assertEquals(activity.getString(R.string.label_wifi_connected), text(R.id.textview_location_info));
		assertEquals(R.drawable.bt_internet_on,
				shadowOf(activity.findViewById(R.id.imageview_network_status).getBackground()).getCreatedFromResId());

		// Without the launcher package installed, the skin and locker buttons open market pages;
		// once it is installed, the skin button opens WidgetSkinActivity instead.
		click(R.id.button_weather_skin);
		assertEquals("market://details?id=home.solo.launcher.free", started().getDataString());
		click(R.id.button_locker);
		assertEquals("market://details?id=home.solo.plugin.locker", started().getDataString());
		PackageInfo launcher = new PackageInfo();
		launcher.packageName = "home.solo.launcher.free";
		shadowOf(activity.getPackageManager()).installPackage(launcher);
		click(R.id.button_weather_skin);
		assertEquals(WidgetSkinActivity.class.getName(), started().getComponent().getClassName());
		click(R.id.button_widget_color);
		assertEquals(WidgetColorActivity.class.getName(), started().getComponent().getClassName());
		// The calculator button starts the calculator package's launcher activity, so the test
		// registers one with a MAIN/LAUNCHER filter before clicking.
		ComponentName calculator = new ComponentName("home.solo.plugin.calculator", "home.solo.plugin.calculator.Main");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(calculator);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(calculator, filter);
		click(R.id.button_calculator);
		assertEquals(calculator, started().getComponent());
		click(R.id.button_date_settings);
		assertEquals(Settings.ACTION_DATE_SETTINGS, started().getAction());
		click(R.id.view_about);
		assertEquals(AboutActivity.class.getName(), started().getComponent().getClassName());
	}
}
