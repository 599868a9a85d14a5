package home.solo.plugin.weather;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import home.solo.plugin.weather.bean.City;

/**
 * The city search of WeatherActivity: SearchActivity's search, whose pick is handed back to the
 * caller as RESULT_OK with weather_woeid, weather_city and weather_country.
 */
public class SearchCityActivity extends SearchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The located city is the launcher side's (stored in the forecast provider); WeatherActivity
		// has a locate button of its own.
		findViewById(R.id.location_btn).setVisibility(View.GONE);
		ListView listView = (ListView) findViewById(R.id.search_suggestion_lv);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				City city = mWeatherCities.get(position);
				Intent intent = new Intent();
				intent.putExtra("weather_woeid", city.getWoeid());
				intent.putExtra("weather_city", city.getName());
				intent.putExtra("weather_country", city.getCountry());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
