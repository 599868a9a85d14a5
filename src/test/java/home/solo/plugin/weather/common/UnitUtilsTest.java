/*
 * Checks UnitUtils on one context under the default setting and then under temperature_unit 2.
 * Inputs are imperial values: by default they are converted to metric and rounded, and with the
 * Fahrenheit setting they keep their value and gain the imperial suffix. The setting persists, so
 * the order of assertions matters.
 */
package home.solo.plugin.weather.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitUtilsTest {

	/** Celsius by default (metric units), Fahrenheit as stored (imperial); each value with its sign. */
	@Test
	public void convertsToTheStoredUnit() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("-40°C", UnitUtils.convertToLocalTemperatureUnit(context, "-40"));
		// 72 °F is (72 − 32) × 5/9 = 22.2, shown as 22; 10 mph ≈ 16.09 km/h, shown as 16; 29.92
		// inHg ≈ 1013.2 hPa, shown as 1013; an empty visibility stays empty.
		assertEquals("22°C", UnitUtils.convertToLocalTemperatureUnit(context, "72"));
		assertEquals("16 km/h", UnitUtils.convertToLocalWindUnit(context, "10"));
		assertEquals("1013 hPa", UnitUtils.convertToLocalPressureUnit(context, "29.92"));
		assertEquals("", UnitUtils.convertToLocalVisibilityUnit(context, ""));
		assertEquals("80%", UnitUtils.convertToLocalHumidityUnit(context, "80"));
		context.getSharedPreferences("weather_settings", Context.MODE_PRIVATE).edit().putInt("temperature_unit", 2).commit();
		assertEquals("72°F", UnitUtils.convertToLocalTemperatureUnit(context, "72"));
		assertEquals("10 mph", UnitUtils.convertToLocalWindUnit(context, "10"));
		assertEquals("29.92 in", UnitUtils.convertToLocalPressureUnit(context, "29.92"));
		// Imperial values are still rounded to whole numbers: 9.99 mi is shown as 10.
		assertEquals("10 mi", UnitUtils.convertToLocalVisibilityUnit(context, "9.99"));
	}
}
