/*
 * Drives SettingsActivity through one scripted session and checks that each change reaches shared
 * preferences and, where the app announces it, the last broadcast sent. All steps run in order on
 * one activity instance, so each assertion depends on the state the step before left behind: unit
 * toggles, then auto-update, then the interval dialog, then leaving by the back button and by
 * Back.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Robolectric records every broadcast the application sends, so the last entry is the one the
	 * preceding click caused; with nothing sent, size() - 1 is -1 and get throws.
	 */
	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	/**
	 * Reads which drawable resource the view's background was created from, so the switch state is
	 * checked through its image rather than a checked flag.
	 */
	private static int backgroundRes(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Unit toggles, auto-update switch, interval dialog, and the way back to MainActivity. */
	@Test
	public void settingsAreStoredAndBroadcast() {
		Application app = RuntimeEnvironment.getApplication();
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		SharedPreferences prefs = app.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
		ToggleButton celsius = (ToggleButton) settings.findViewById(R.id.celsius);
		ToggleButton fahrenheit = (ToggleButton) settings.findViewById(R.id.fahrenheit);
		// Celsius is the starting state on a fresh preferences file.
		assertTrue(celsius.isChecked());

		fahrenheit.performClick();
		assertFalse(celsius.isChecked());
		// Stored unit codes are 2 for Fahrenheit here and 1 for Celsius below; the default 0
		// passed to getInt makes a missing write fail.
		assertEquals(2, prefs.getInt("temperature_unit", 0));
		assertEquals(SettingsActivity.ACTION_WEATHERCLOCK_REFRESH_UNIT, lastBroadcast().getAction());
		assertEquals("F", lastBroadcast().getStringExtra("solo.weather.unit"));
		// Tapping the checked toggle switches to the other unit instead of leaving none.
		fahrenheit.performClick();
		assertTrue(celsius.isChecked());
		assertEquals(1, prefs.getInt("temperature_unit", 0));
		assertEquals("C", lastBroadcast().getStringExtra("solo.weather.unit"));

		View autoUpdate = settings.findViewById(R.id.auto_update_switch);
		// The switch starts on; below, getBoolean's default true makes a missing write fail the
		// assertFalse.
		assertEquals(R.drawable.switch_on, backgroundRes(autoUpdate));
		autoUpdate.performClick();
		assertFalse(prefs.getBoolean("auto_update", true));
		assertEquals(R.drawable.switch_off, backgroundRes(autoUpdate));

		TextView label = (TextView) settings.findViewById(R.id.time_interval_text);
		assertEquals("1 hour", label.getText().toString());
		settings.findViewById(R.id.update_time_interval).performClick();
		// Item index 2 stores 180, which the label shows as 3 hours; the interval is written to
		// the separate "weather" preferences file, not "weather_settings".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(180, app.getSharedPreferences("weather", Context.MODE_PRIVATE)
				.getInt("auto_update_interval", 0));
		assertEquals(SettingsActivity.ACTION_WEATHERCLOCK_UPDATE_INTERVAL, lastBroadcast().getAction());
		assertEquals("3 hours", label.getText().toString());

		settings.findViewById(R.id.back_btn).performClick();
		assertTrue(settings.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// getNextStartedActivity takes started activities off a queue, so this checks a second
		// start to MainActivity caused by Back, not the one from the button.
		settings.onBackPressed();
		assertEquals(MainActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
