/*
 * Registers itself for both alarm registries when loaded; size 4, layout 2.
 */
package home.solo.plugin.weather.provider;

public class WeatherWidgetProvider4x2 extends CompatWeatherWidgetProvider {
	static {
		registerWeatherProvider(WeatherWidgetProvider4x2.class);
	}

	public WeatherWidgetProvider4x2() {
		super(4, 2);
	}
}
