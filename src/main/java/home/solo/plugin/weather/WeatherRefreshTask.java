package home.solo.plugin.weather;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.fasterxml.jackson.databind.ObjectMapper;

import home.solo.plugin.weather.bean.Channel;
import home.solo.plugin.weather.bean.CityWeather;
import home.solo.plugin.weather.bean.YahooWeather;
import home.solo.plugin.weather.database.DatabaseHelper;
import home.solo.plugin.weather.database.ForecastTable;
import home.solo.plugin.weather.sync.SyncAdapter;
import home.solo.plugin.weather.util.WeatherUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fetches WeatherActivity's cities from the forecast service (the address the sync uses), the given
 * city first and then the other saved ones, stores them in the tables and shows them, the current
 * city first. A city that can't be fetched is shown from the tables; unless silent, a failure is
 * told as no network.
 */
public class WeatherRefreshTask implements Runnable {

	private final WeatherActivity activity;

	private final String woeid;

	private final boolean silent;

	public WeatherRefreshTask(WeatherActivity activity, String woeid, boolean silent) {
		this.activity = activity;
		this.woeid = woeid;
		this.silent = silent;
	}

	@Override
	public void run() {
		ArrayList list = new ArrayList();
		boolean failed = refresh(activity, woeid, list);
		MessageHandler handler = new MessageHandler(activity, Looper.getMainLooper());
		if (failed && !silent) {
			handler.sendEmptyMessage(1);
		}
		if (list.size() > 0) {
			activity.cities = list;
			handler.sendEmptyMessage(0);
		} else {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.hideProgress();
				}
			});
		}
	}

	/**
	 * Fetches the city (saved if it wasn't) and the other saved cities into the list, each fetched
	 * one stored and the others taken from the tables, the current city first; says whether a fetch
	 * failed.
	 */
	static boolean refresh(WeatherActivity activity, String woeid, ArrayList list) {
		ArrayList<String> woeids = new ArrayList<String>(Arrays.asList(WeatherUtils.getCityWoeids(activity)));
		if (woeid != null && woeid.length() > 0 && !woeids.contains(woeid)) {
			woeids.add(0, woeid);
			WeatherUtils.saveCityWoeids(activity, woeids.toArray(new String[woeids.size()]));
		} else if (woeids.remove(woeid)) {
			woeids.add(0, woeid);
		}
		String current = WeatherUtils.getCurrentCity(activity);
		boolean failed = false;
		for (String id : woeids) {
			CityWeather city = fetch(activity, id);
			if (city == null) {
				failed = true;
				SQLiteDatabase db = DatabaseHelper.getInstance().open(activity);
				if (db != null) {
					city = ForecastTable.query(db, id);
					DatabaseHelper.getInstance().close();
				}
			}
			if (city != null) {
				city.setCurrent(id.equals(current));
				list.add(city.isCurrent() ? 0 : list.size(), city);
			}
		}
		return failed;
	}

	/**
	 * Fetches the city from the forecast service, keeps it for the widgets and stores it in the
	 * tables in place of its old rows; null when it can't be fetched.
	 */
	public static CityWeather fetch(WeatherActivity activity, String woeid) {
		CityWeather city = new CityWeather();
		try {
			String address = System.getProperty("weather.forecast.url", SyncAdapter.YAHOO_WEATHER_FORECAST_URL);
			HttpURLConnection connection = (HttpURLConnection) new URL(address + woeid).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(10000);
			InputStream stream = connection.getInputStream();
			Channel channel;
			try {
				channel = new ObjectMapper().readValue(stream, YahooWeather.class).getQuery().getResults().getChannel();
			} finally {
				stream.close();
			}
			city.setWoeid(woeid);
			city.setLocation(channel.getLocation());
			city.setUnits(channel.getUnits());
			city.setCondition(channel.getItem().getCondition());
			city.setWeather(channel.getItem().getForecast());
			city.setAstronomy(channel.getAstronomy());
			city.setAtmosphere(channel.getAtmosphere());
			city.setWind(channel.getWind());
		} catch (Exception e) {
			return null;
		}
		WeatherUtils.setCachedWeather(activity, city);
		synchronized (WeatherRefreshTask.class) {
			activity.deleteCityData(woeid);
			SQLiteDatabase db = DatabaseHelper.getInstance().open(activity);
			if (db != null) {
				ForecastTable.insert(db, city);
				DatabaseHelper.getInstance().close();
			}
		}
		return city;
	}
}
