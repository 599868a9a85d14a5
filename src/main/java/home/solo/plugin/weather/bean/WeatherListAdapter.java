/*
 * Turns the fragment's city into a flat list of three-slot rows and draws each row as an icon, a
 * title and a detail. build fills the rows from fragment.cityWeather when the adapter is made and
 * again on every notifyDataSetChanged. The rows therefore reflect the city and the unit settings
 * as they stood at the last change. The first row is the current condition, then comes one row per
 * forecast day, then six fixed rows for wind, humidity, pressure, visibility, sunrise and sunset.
 * getView only reads rows that build made.
 */
package home.solo.plugin.weather.bean;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import home.solo.plugin.weather.R;
import home.solo.plugin.weather.common.ConditionUtils;
import home.solo.plugin.weather.common.WeekUtits;
import home.solo.plugin.weather.util.WeatherUtils;

import java.util.ArrayList;

/**
 * A city page's rows: the current condition, the forecast days, the wind, the atmosphere and the
 * astronomy, temperatures and the wind in the units of the settings.
 */
class WeatherListAdapter extends BaseAdapter {

	/**
	 * Supplies both the city and the context. It is read anew on every build, so a replaced
	 * cityWeather shows after notifyDataSetChanged.
	 */
	private final YWeatherFragment fragment;

	/**
	 * Each row's icon (0: none), title and detail.
	 */
	private final ArrayList<Object[]> rows = new ArrayList<Object[]>();

	WeatherListAdapter(YWeatherFragment fragment) {
		this.fragment = fragment;
		build();
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilds before notifying, so the list asks for the count and views of the new rows, for
		// example after the unit setting changes.
		build();
		super.notifyDataSetChanged();
	}

	private void build() {
		// Cleared first, so a null city leaves an empty list rather than stale rows.
		rows.clear();
		CityWeather city = fragment.cityWeather;
		if (city == null) {
			return;
		}
		Context context = fragment.weatherActivity;
		// The service sends the code as a numeric string; it is parsed here to choose the icon and
		// text resources.
		int code = Integer.parseInt(city.getCondition().getCode());
		// In this first row the title slot holds the temperature and the detail slot holds the
		// condition text, unlike the fixed rows below, whose titles are labels.
		rows.add(new Object[] { ConditionUtils.getConditionResource(code), temperature(city, city.getCondition().getTemp()),
				ConditionUtils.getConditionText(context, code) });
		for (Forecast forecast : city.getWeather()) {
			code = Integer.parseInt(forecast.getCode());
			// With Celsius settings, a low of "59" and a high of "77" in F give "15°C~25°C",
			// followed by the condition text.
			rows.add(new Object[] { ConditionUtils.getConditionSmallResource(code),
					WeekUtits.getWeatherWeekDay(context, forecast.getDay()),
					temperature(city, forecast.getLow()) + "~" + temperature(city, forecast.getHigh()) + " "
							+ ConditionUtils.getConditionText(context, code) });
		}
		Units units = city.getUnits();
		// An icon value of 0 marks a row without an icon. The speed goes through
		// WeatherUtils.formatSpeed together with the city.
		rows.add(new Object[] { 0, context.getString(R.string.weather_wind), WeatherUtils.formatSpeed(context, city, city.getWind().getSpeed()) });
		rows.add(new Object[] { 0, context.getString(R.string.weather_humidity), city.getAtmosphere().getHumidity() + "%" });
		// Pressure and visibility keep the service's own units and are not converted; for example,
		// a pressure of 29.5 with the unit "in" shows as "29.5 in".
		rows.add(new Object[] { 0, context.getString(R.string.weather_pressure),
				city.getAtmosphere().getPressure() + " " + units.getPressure() });
		rows.add(new Object[] { 0, context.getString(R.string.weather_visibility),
				city.getAtmosphere().getVisibility() + " " + units.getDistance() });
		rows.add(new Object[] { 0, context.getString(R.string.weather_sunrise), city.getAstronomy().getSunrise() });
		rows.add(new Object[] { 0, context.getString(R.string.weather_sunset), city.getAstronomy().getSunset() });
	}

	/**
	 * A temperature of the city's unit in the unit of the settings, e.g. "77" in F as "25°C".
	 */
	private String temperature(CityWeather city, String value) {
		Context context = fragment.weatherActivity;
		// The converted number, a degree sign, and then the unit letter from the settings.
		return WeatherUtils.convertTemperature(context, city, value) + "°" + WeatherUtils.getTemperatureUnit(context);
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		return rows.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when there is no recycled view to reuse.
			convertView = LayoutInflater.from(fragment.weatherActivity).inflate(R.layout.weather_list_item, parent, false);
		}
		Object[] row = rows.get(position);
		ImageView icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
		icon.setImageResource((Integer) row[0]);
		// Compares against the boxed Integer 0. Visibility is set on every call because a recycled
		// view may still carry the previous row's setting.
		icon.setVisibility(row[0].equals(0) ? View.GONE : View.VISIBLE);
		((TextView) convertView.findViewById(R.id.list_item_title)).setText((String) row[1]);
		((TextView) convertView.findViewById(R.id.list_item_detail)).setText((String) row[2]);
		return convertView;
	}
}
