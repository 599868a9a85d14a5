/*
 * Shows the stored weather for one woeid. A CursorLoader queries the forecast provider for that
 * woeid's rows, newest update_time first, and onLoadFinished parses the first row's forecast_data
 * JSON with Jackson into a YahooWeather tree that the bind methods spread over the views.
 * Pull-to-refresh asks SyncUtils for a sync, and the new load it produces ends the refresh
 * spinner. A blurred overlay is built once on a worker thread, cached as a file, and fades in as
 * the user scrolls. The current condition code is looked up in a second provider table to choose a
 * wallpaper URL, which ImageLoader displays.
 */
package home.solo.plugin.weather;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.nostra13.universalimageloader.core.ImageLoader;

import home.solo.plugin.pulltorefreshlib.ObservableScrollView;
import home.solo.plugin.pulltorefreshlib.PullToRefreshBase;
import home.solo.plugin.pulltorefreshlib.PullToRefreshScrollView;
import home.solo.plugin.weather.bean.Astronomy;
import home.solo.plugin.weather.bean.Atmosphere;
import home.solo.plugin.weather.bean.Channel;
import home.solo.plugin.weather.bean.Condition;
import home.solo.plugin.weather.bean.Forecast;
import home.solo.plugin.weather.bean.Item;
import home.solo.plugin.weather.bean.Wind;
import home.solo.plugin.weather.bean.YahooWeather;
import home.solo.plugin.weather.common.ConditionUtils;
import home.solo.plugin.weather.common.UnitUtils;
import home.solo.plugin.weather.common.WeekUtits;
import home.solo.plugin.weather.provider.WeatherContract;
import home.solo.plugin.weather.sync.SyncUtils;
import home.solo.plugin.weather.widget.Blur;
import home.solo.plugin.weather.widget.ImageUtils;
import home.solo.plugin.weather.widget.TrendView;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WeatherFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class WeatherFragment extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Bundle key under which newInstance stores the woeid and onCreate reads it back.
	 */
	private static final String WOEID = "woeid";
	private LayoutInflater mInflater;
	/**
	 * Last parsed forecast tree, read by bindView; it becomes null when parsing fails or the
	 * loader resets.
	 */
	private YahooWeather mYahooWeather;
	/**
	 * Only selection argument of the forecast query and the id passed to a sync; stays null when
	 * the fragment has no arguments.
	 */
	private String mWoeid;
	/**
	 * Application context rather than the activity, used by WallpaperTask for its query on a
	 * background thread.
	 */
	private Context mContext;
	private TextView mCurrentTemperatureTV;
	private TextView mCurrentTextTV;
	private TextView mTomorrowWeatherTemperatureTV;
	private TextView mTomorrowWeatherTextTV;
	private TextView mTomorrowDateTV;
	private TextView mAfterTomorrowWeatherTemperatureTV;
	private TextView mAfterTomorrowWeatherTextTV;
	private TextView mAfterTomorrowDateTV;
	private LinearLayout mWeatherForecast;
	private ImageView mCurrentConditionIcon;
	private ImageView mTomorrowConditionIcon;
	private ImageView mAfterTomorrowConditionIcon;
	private TextView mWeatherWindTV;
	private TextView mWeatherAtmospherePressureTV;
	private TextView mWeatherAtmosphereHumidityTV;
	private TextView mWeatherAtmosphereVisibilityTV;
	private TrendView mTrendView;
	private TextView mSunriseTV;
	private TextView mSunsetTV;
	private TextView mPublishedDate;
	private PullToRefreshScrollView mWeatherDataContainer;
	/**
	 * Cursor last delivered by the loader; onLoaderReset closes it.
	 */
	private Cursor mCursor;
	private boolean mRefresh;
	private View mWeatherData;
	private View mWeatherCurrent;
	private View mExpirationDataContainer;
	private ImageView mWallpaperIV;
	private TextView mUpdateTimeTV;
	/**
	 * Overlay whose alpha follows the scroll position from 0 to 1.
	 */
	private ImageView mBlurredImage;
	/**
	 * Appended directly to the files directory path both when the image is stored and when it is
	 * decoded, so both sides use the same path.
	 */
	private static final String BLURRED_IMG_PATH =
			"blurred_image.png";

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param woeid
	 * @return A new instance of fragment WeatherFragment.
	 */
	public static WeatherFragment newInstance(String woeid) {
		// The woeid goes into the arguments bundle rather than a field, so it is still there when
		// the framework recreates the fragment through the empty constructor.
		WeatherFragment fragment = new WeatherFragment();
		Bundle args = new Bundle();
		args.putString(WOEID, woeid);
		fragment.setArguments(args);
		return fragment;
	}

	public WeatherFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments mWoeid stays null, so the query matches no rows and onRefresh never
		// starts a sync.
		if (getArguments() != null) {
			mWoeid = getArguments().getString(WOEID);
		}
		mContext = getActivity().getApplicationContext();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weather, container, false);
		mWallpaperIV = (ImageView) view.findViewById(R.id.weather_content_bg_iv);
		mBlurredImage = (ImageView) view.findViewById(R.id.blurred_image);
		// Starts fully transparent, so only the wallpaper shows until the user scrolls.
		mBlurredImage.setAlpha(0.0f);
		// Must run after mBlurredImage is assigned, because updateView may set its bitmap right
		// away when the cached file exists.
		blurredImage();
		mUpdateTimeTV = (TextView) view.findViewById(R.id.weather_update_time);
		// current
		mCurrentTemperatureTV = (TextView) view.findViewById(R.id.weather_current_temperature_tv);
		mCurrentTextTV = (TextView) view.findViewById(R.id.weather_current_text_tv);
		mCurrentConditionIcon = (ImageView) view.findViewById(R.id.weather_condition_icon);
		// tomorrow
		View tomorrowView = view.findViewById(R.id.weather_condition_tomorrow);
		mTomorrowWeatherTextTV = (TextView) tomorrowView.findViewById(R.id.weather_text_tv);
		mTomorrowWeatherTemperatureTV = (TextView) tomorrowView.findViewById(R.id.weather_temperature_tv);
		mTomorrowDateTV = (TextView) tomorrowView.findViewById(R.id.weather_date);
		mTomorrowConditionIcon = (ImageView) tomorrowView.findViewById(R.id.weather_condition_icon);
		// after tomorrow
		View afterTomorrowView = view.findViewById(R.id.weather_condition_after_tomorrow);
		mAfterTomorrowWeatherTextTV = (TextView) afterTomorrowView.findViewById(R.id.weather_text_tv);
		mAfterTomorrowWeatherTemperatureTV = (TextView) afterTomorrowView.findViewById(R.id.weather_temperature_tv);
		mAfterTomorrowDateTV = (TextView) afterTomorrowView.findViewById(R.id.weather_date);
		mAfterTomorrowConditionIcon = (ImageView) afterTomorrowView.findViewById(R.id.weather_condition_icon);
		// forecast
		mWeatherForecast = (LinearLayout) view.findViewById(R.id.weather_forecast);
		// trend
		mTrendView = (TrendView) view.findViewById(R.id.trend);
		// wind
		mWeatherWindTV = (TextView) view.findViewById(R.id.weather_wind);
		mWeatherAtmospherePressureTV = (TextView) view.findViewById(R.id.atmosphere_pressure);
		mWeatherAtmosphereHumidityTV = (TextView) view.findViewById(R.id.atmosphere_humidity);
		mWeatherAtmosphereVisibilityTV = (TextView) view.findViewById(R.id.atmosphere_visibility);
		//set wind animation
		ImageView imageView = (ImageView) view.findViewById(R.id.weather_wind_icon);
		// Linear interpolation keeps the wind icon animation moving at a constant rate instead of
		// easing in and out.
		Animation tipAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.tip);
		tipAnimation.setInterpolator(new LinearInterpolator());
		imageView.startAnimation(tipAnimation);
		// sunise and sunset
		mSunriseTV = (TextView) view.findViewById(R.id.sunrise);
		mSunsetTV = (TextView) view.findViewById(R.id.sunset);
		//published
		mPublishedDate = (TextView) view.findViewById(R.id.published_date);
		//weather_data_container
		mWeatherDataContainer = (PullToRefreshScrollView) view.findViewById(R.id.weather_data_container);
		mWeatherData = view.findViewById(R.id.weather_data);
		mWeatherCurrent = view.findViewById(R.id.item_weather_current);
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int widthPixels = displaymetrics.widthPixels;
		// Padding by the full screen height keeps the detail section below the screen until layout
		// is done. The posted runnable runs after layout, when real heights are known, and pads by
		// container height minus current-block height, so the current weather sits at the bottom
		// of the visible area (container 1800, block 600 → padding 1200).
		mWeatherData.setPadding(0, height, 0, 0);
		mWeatherDataContainer.post(new Runnable() {
			@Override
			public void run() {
				int paddingTop = mWeatherDataContainer.getHeight() - mWeatherCurrent.getHeight();
				mWeatherData.setPadding(0, paddingTop, 0, 0);
			}
		});
		//expiration
		mExpirationDataContainer = view.findViewById(R.id.expiration_data_container);
		mWeatherDataContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// mRefresh blocks a second sync while one is pending. It is cleared at the next
				// onLoadFinished, which a sync brings also when it fails.
				if (!TextUtils.isEmpty(mWoeid) && !mRefresh) {
					mRefresh = true;
					SyncUtils.TriggerRefresh(mWoeid);
				}
			}
		});
		mWeatherDataContainer.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
				float paddingTop = mWeatherDataContainer.getHeight() - mWeatherCurrent.getHeight();
				// Alpha grows with scroll distance over the same padding span: with padding 1200,
				// y = 600 gives 0.5, and any y of 1200 or more is capped at 1.
				float alpha = y / paddingTop;
				if (alpha > 1) {
					alpha = 1f;
				}
				mBlurredImage.setAlpha(alpha);
			}
		});
		return view;
	}

	/**
	 * If the cached file is missing, a worker thread builds a small bitmap, blurs it with radius
	 * 12, stores it, and posts updateView to the UI thread. Otherwise updateView runs at once.
	 */
	private void blurredImage() {
		final int screenWidth = ImageUtils.getScreenWidth(getActivity());
		final File blurredImage = new File(getActivity().getFilesDir()+BLURRED_IMG_PATH);
		if (!blurredImage.exists()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					int[] colors = initColors();
					Bitmap image = Bitmap.createBitmap(colors, WIDTH , HEIGHT,Bitmap.Config.ARGB_8888);
					Bitmap newImg = Blur.fastblur(getActivity(), image, 12);
					ImageUtils.storeImage(newImg, blurredImage);
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateView(screenWidth);
						}
					});
					// updateView decodes the stored file, not these objects, so recycling them
					// after posting does not affect what it shows.
					image.recycle();
					newImg.recycle();
				}
			}).start();
		} else {
			updateView(screenWidth);
		}
	}

	/**
	 * Size of the source bitmap: it is blurred at 10×10, then scaled up to screen width in
	 * updateView.
	 */
	private static final int WIDTH = 10;
	private static final int HEIGHT = 10;

	/**
	 * Every pixel gets the same ARGB value, alpha 0xAA with zero colour channels, so the blurred
	 * result is a uniform translucent black.
	 */
	private int[] initColors() {
		int[] colors = new int[WIDTH * HEIGHT];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = 0xAA000000;
		}
		return colors;
	}

	private void updateView(int screenWidth) {
		try {
			Bitmap bmpBlurred = BitmapFactory.decodeFile(getActivity().getFilesDir()+ BLURRED_IMG_PATH);
			if (bmpBlurred != null) {
				// Scales to screen width and keeps the aspect ratio: the 10×10 image at width 1080
				// becomes 1080×(10·1080/10) = 1080×1080. A null decode leaves the view unchanged,
				// and any exception is swallowed.
				bmpBlurred = Bitmap.createScaledBitmap(bmpBlurred, screenWidth, (int) ((float) bmpBlurred.getHeight() * screenWidth / bmpBlurred.getWidth()), false);
				mBlurredImage.setImageBitmap(bmpBlurred);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 with this fragment as callbacks; initLoader reuses an existing loader with
		// that id instead of creating a new one.
		getLoaderManager().initLoader(0, null, this);
		// Inflater used by bindWeatherForecast to build forecast rows.
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Columns are later found by name through getColumnIndex, so the positions noted here are
		// not relied on.
		final String[] PROJECTION = new String[]{
				"_id",//0
				"woeid",//1
				"forecast_data",//2
				"update_time",//3
				"city_name",//4
		};
		final String[] SELECTION_ARGS = new String[]{
				mWoeid
		};
		// Matches only mWoeid's rows, sorted newest first, so moveToFirst in onLoadFinished reads
		// the latest stored forecast.
		return new CursorLoader(
				getActivity(),
				WeatherContract.Forecast.CONTENT_URI,
				PROJECTION,
				"woeid = ?",
				SELECTION_ARGS,
				"update_time desc"
		);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mCursor = cursor;
		// The spinner stops on whatever load comes next, whether the sync brought it or something
		// else did.
		if (mRefresh) {
			mRefresh = false;
			mWeatherDataContainer.onRefreshComplete();
		}
		// An empty cursor, meaning no stored data for this woeid, leaves the views unchanged.
		if (cursor.moveToFirst()) {
			int woeidIndex = cursor.getColumnIndex("woeid");
			int forecastDataIndex = cursor.getColumnIndex("forecast_data");
			int updateTimeIndex = cursor.getColumnIndex("update_time");
			int cityNameIndex = cursor.getColumnIndex("city_name");

			long updateTime = cursor.getLong(updateTimeIndex);
			String cityName = cursor.getString(cityNameIndex);
			bindTitleView(cityName, updateTime);
			// Data older than 24 hours hides the weather container and shows the expiration one,
			// but the views below are still bound.
			if (expiration(updateTime)) {
				mExpirationDataContainer.setVisibility(View.VISIBLE);
				mWeatherDataContainer.setVisibility(View.INVISIBLE);
			} else {
				mExpirationDataContainer.setVisibility(View.INVISIBLE);
				mWeatherDataContainer.setVisibility(View.VISIBLE);
			}
			String weatherJson = cursor.getString(forecastDataIndex);
			if (!TextUtils.isEmpty(weatherJson)) {
				// A parse failure leaves this null. Assigning it clears mYahooWeather, so bindView
				// does nothing and the views keep their previous values.
				YahooWeather yahooWeather = null;
				ObjectMapper objectMapper = new ObjectMapper();
				try {
					yahooWeather = objectMapper.readValue(weatherJson, YahooWeather.class);
				} catch (IOException e) {
				}
				mYahooWeather = yahooWeather;
				bindView();
			}

		}
	}

	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long EXPIRATION_TIME = 24 * 60 * 60 * 1000;//过期时间 24小时

	/**
	 * An update_time of 0 counts as never expiring. Data updated 25 hours ago gives 90,000,000 >
	 * 86,400,000 and counts as expired.
	 */
	private boolean expiration(long updateTime) {
		if (updateTime == 0) {
			return false;
		}
		return System.currentTimeMillis() - updateTime > EXPIRATION_TIME;
	}

	private void bindTitleView(String cityName, long updateTime) {
		// Shows the raw millisecond difference: data written 90,000 ms ago gives "time 90000 ago".
		long elapsedMillis = System.currentTimeMillis() - updateTime;
		mUpdateTimeTV.setText("time " + elapsedMillis + " ago");
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the parsed tree and closes the cursor delivered last, because the loader's data is
		// no longer valid.
		mYahooWeather = null;
		mCursor.close();
	}

	private void bindView() {
		if (mYahooWeather != null) {
			// Walks query → results → channel. The current item also fills the two-day slots
			// inside bindCurrentWeatherInfo, then come the forecast list, trend, wind and
			// atmosphere, astronomy and publish date.
			Channel channel = mYahooWeather.getQuery().getResults().getChannel();
			Item item = channel.getItem();
			//Current
			bindCurrentWeatherInfo(item);
			//Forecast
			bindWeatherForecast(item.getForecast());
			//Trend
			bindWeatherTrend(item.getForecast());
			//Wind and Pressure
			bindWindAndPressure(channel.getWind(), channel.getAtmosphere());
			//Sun  and  Moon
			bindSunAndMoon(channel.getAstronomy());
			bindPublished(item);
		}

	}

	private void bindPublished(Item item) {
		mPublishedDate.setText(item.getPubDate());
	}

	private void bindSunAndMoon(Astronomy astronomy) {
		mSunriseTV.setText(astronomy.getSunrise());
		mSunsetTV.setText(astronomy.getSunset());
	}

	private void bindWindAndPressure(Wind wind, Atmosphere atmosphere) {
		mWeatherWindTV.setText(UnitUtils.convertToLocalWindUnit(getActivity(), wind.getSpeed()));
		mWeatherAtmospherePressureTV.setText(UnitUtils.convertToLocalPressureUnit(getActivity(), atmosphere.getPressure()));
		mWeatherAtmosphereHumidityTV.setText(UnitUtils.convertToLocalHumidityUnit(getActivity(), atmosphere.getHumidity()));
		mWeatherAtmosphereVisibilityTV.setText(UnitUtils.convertToLocalVisibilityUnit(getActivity(), atmosphere.getVisibility()));
	}

	private void bindWeatherForecast(List<Forecast> forecasts) {
		if (forecasts != null && forecasts.size() > 0) {
			// Old rows are removed before adding, so repeated loads do not stack duplicates. A
			// null or empty list keeps the previous rows.
			mWeatherForecast.removeAllViews();
			for (Forecast forecast : forecasts) {
				View child = mInflater.inflate(R.layout.item_forecast, null, false);
				TextView forecastDayTV = (TextView) child.findViewById(R.id.forecast_day);
				TextView forecastTemperatureTV = (TextView) child.findViewById(R.id.forecast_temperature);
				TextView forecastTextTV = (TextView) child.findViewById(R.id.forecast_text);
				ImageView forecastIcon = (ImageView) child.findViewById(R.id.forecast_icon);
				forecastDayTV.setText(WeekUtits.getWeatherWeekDay(getActivity(), forecast.getDay()));
				forecastTemperatureTV.setText(UnitUtils.convertToLocalTemperatureUnit(getActivity(), forecast.getLow()) + "~"
						+ UnitUtils.convertToLocalTemperatureUnit(getActivity(), forecast.getHigh()));
				// The condition code arrives as a string and is parsed to an int for both the text
				// and the small icon lookup.
				forecastTextTV.setText(ConditionUtils.getConditionText(getActivity(), Integer.parseInt(forecast.getCode())));
				forecastIcon.setImageResource(ConditionUtils.getConditionSmallResource(Integer.parseInt(forecast.getCode())));
				mWeatherForecast.addView(child);
			}
		}
	}

	private void bindWeatherTrend(List<Forecast> forecasts) {
		if (forecasts != null && !forecasts.isEmpty()) {
			// The whole list goes to the trend view. A null or empty list leaves the last trend on
			// screen.
			mTrendView.setElements(forecasts);
		}
	}

	private void bindFutureTwoDaysWeatherInfo(List<Forecast> forecasts) {
		if (forecasts != null && !forecasts.isEmpty()) {
			// Entries 0 and 1 of the forecast list fill the tomorrow and after-tomorrow slots in
			// that order.
			Forecast tomorrow = forecasts.get(0);
			//Tomorrow
			mTomorrowWeatherTextTV.setText(ConditionUtils.getConditionText(getActivity(), Integer.parseInt(tomorrow.getCode())));
			mTomorrowWeatherTemperatureTV.setText(UnitUtils.convertToLocalTemperatureUnit(getActivity(), tomorrow.getLow())
					+ "~" + UnitUtils.convertToLocalTemperatureUnit(getActivity(), tomorrow.getHigh()));
			mTomorrowDateTV.setText(WeekUtits.getWeatherWeekDay(getActivity(), tomorrow.getDay()));
			mTomorrowConditionIcon.setImageResource(ConditionUtils.getConditionSmallResource(Integer.parseInt(tomorrow.getCode())));
			//After Tomorrow
			Forecast afterTomorrow = forecasts.get(1);
			mAfterTomorrowWeatherTextTV.setText(ConditionUtils.getConditionText(getActivity(), Integer.parseInt(afterTomorrow.getCode())));
			mAfterTomorrowWeatherTemperatureTV.setText(UnitUtils.convertToLocalTemperatureUnit(getActivity(), afterTomorrow.getLow())
					+ "~" + UnitUtils.convertToLocalTemperatureUnit(getActivity(), afterTomorrow.getHigh()));
			mAfterTomorrowDateTV.setText(WeekUtits.getWeatherWeekDay(getActivity(), afterTomorrow.getDay()));
			mAfterTomorrowConditionIcon.setImageResource(ConditionUtils.getConditionSmallResource(Integer.parseInt(afterTomorrow.getCode())));

		}
	}

	private void bindCurrentWeatherInfo(Item item) {
		if (item != null) {
			Condition condition = item.getCondition();
			// Without a condition, current temperature, text, icon and wallpaper keep their old
			// values, but the two-day slots are still bound below.
			if (condition != null) {
				mCurrentTemperatureTV.setText(UnitUtils.convertToLocalTemperatureUnit(getActivity(), condition.getTemp()));
				mCurrentTextTV.setText(ConditionUtils.getConditionText(getActivity(), Integer.parseInt(condition.getCode())));
				// Each bind starts a new task that receives the raw code string, so every load
				// looks the wallpaper up again.
				new WallpaperTask().execute(condition.getCode());
				mCurrentConditionIcon.setImageResource(ConditionUtils.getConditionResource(Integer.parseInt(condition.getCode())));
			}
			bindFutureTwoDaysWeatherInfo(item.getForecast());
		}
	}

	/**
	 * Runs the wallpaper query off the main thread and returns the day_url of the lowest-_id row
	 * for the condition code, or null when no row matches. onPostExecute then hands the URL to
	 * ImageLoader on the UI thread.
	 */
	private class WallpaperTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String code = params[0];
			String path = null;
			final String[] SELECTION_ARGS = new String[]{
					code
			};
			final String[] PROJECTION = new String[]{
					"condition_code",
					"day_url",
					"night_url"
			};
			Cursor cursor = mContext.getContentResolver().query(//
					WeatherContract.ConditionWallpaper.CONTENT_URI,//
					PROJECTION,//
					"condition_code = ?",//
					SELECTION_ARGS,//
					"_id ASC");
			if (cursor.moveToFirst()) {
				int dayIndex = cursor.getColumnIndex("day_url");
				int nightIndex = cursor.getColumnIndex("night_url");
				path = cursor.getString(dayIndex);
				String nightPath = cursor.getString(nightIndex);
			}
			// The cursor is closed before returning, whether or not a row was found.
			cursor.close();
			return path;
		}

		@Override
		protected void onPostExecute(String wallpaperUrl) {
			super.onPostExecute(wallpaperUrl);
			// A null or empty URL leaves the current wallpaper in place.
			if (!TextUtils.isEmpty(wallpaperUrl)) {
				ImageLoader.getInstance().displayImage(wallpaperUrl, mWallpaperIV);
			}
		}
	}
}
