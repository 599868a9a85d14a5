/*
 * Registers itself for both alarm registries when loaded; size 4, layout 1.
 */
package home.solo.plugin.weather.provider;

public class WeatherWidgetProvider4x1 extends CompatWeatherWidgetProvider {
	static {
		registerWeatherProvider(WeatherWidgetProvider4x1.class);
	}

	public WeatherWidgetProvider4x1() {
		super(4, 1);
	}
}
