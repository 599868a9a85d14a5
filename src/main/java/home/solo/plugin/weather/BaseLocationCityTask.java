package home.solo.plugin.weather;

import android.os.AsyncTask;

import com.fasterxml.jackson.databind.ObjectMapper;

import home.solo.plugin.weather.bean.FlickrPlace;
import home.solo.plugin.weather.bean.Place;
import home.solo.plugin.weather.bean.Places;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Looks up the place nearest a coordinate pair off the UI thread and returns {woeid, placeName}.
 * Both stay empty strings when the request or parsing fails, or nothing is found.
 */
public class BaseLocationCityTask extends AsyncTask<String[], Integer, String[]>{
	private static final String FLICKR_FIND_PLACES_URL = System.getProperty("weather.places.url", "https://api.flickr.com/services/rest/?method=flickr.places.findByLatLon&api_key=YOUR_FLICKR_API_KEY&lat=%1$s&lon=%2$s&accuracy=11&format=json");
	@Override
	protected String[] doInBackground(String[]... params) {
		// Expects params[0] as {lat, lon}. They go into the URL exactly as given, so they must
		// already be plain decimal strings.
		String[] location = params[0];
		String lat = location[0];
		String lon = location[1];
		String urlStr = String.format(FLICKR_FIND_PLACES_URL,lat,lon);
		String woeid = "";
		String placeName = "";
		try {
			URL url = new URL(urlStr);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			// Only the connect phase has a timeout. Reading may block until the server answers or
			// closes.
			connection.setConnectTimeout(4000);
			InputStream inputStream = connection
					.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuilder sb = new StringBuilder();
			String line = "";

			while ((line = bufferedReader.readLine()) != null) {
				sb.append(line);
			}
			bufferedReader.close();
			connection.disconnect();
			ObjectMapper objectMapper = new ObjectMapper();
			String json = sb.toString();
			// strip the JSONP wrapper around the response body
			json = json.subSequence(14, json.length()-1).toString();
			FlickrPlace flickrPlace = objectMapper.readValue(
					json, FlickrPlace.class);
			Places places = flickrPlace.getPlaces();
			// Only the first place of the result is used.
			if(places.getTotal() > 0){
				Place place = places.getPlace().get(0);
				woeid = place.getWoeid();
				placeName = place.getWoe_name();
			}
		} catch (Exception e) {
			
		}
		return new String[]{woeid,placeName};
	}

}
