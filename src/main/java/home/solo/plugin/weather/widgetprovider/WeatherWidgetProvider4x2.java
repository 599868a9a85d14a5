/*
 * Registers the 4x2 widget class with the base provider and passes its 4-by-2 size.
 */
package home.solo.plugin.weather.widgetprovider;

public class WeatherWidgetProvider4x2 extends CompatWeatherWidgetProvider {
	
	static{
		registerWeatherWidget(WeatherWidgetProvider4x2.class);
	}
	
	public WeatherWidgetProvider4x2(){
		super(4,2);
	}

}
