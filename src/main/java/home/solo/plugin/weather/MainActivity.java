/*
 * Runs the main screen, which shows one weather page per saved city in a swipeable pager. A cursor
 * loader reads the city rows from the forecast provider, and onLoadFinished copies them into two
 * parallel lists of woeids and names that the pager adapter and the title view read by index.
 * After each load the activity picks which page to show: a city just added from search, the saved
 * default city on first load or widget launch, or, when no city is saved, one found from the
 * device location and inserted into the provider. The navigation drawer and the search button
 * start the other screens.
 */
package home.solo.plugin.weather;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import home.solo.plugin.weather.common.AppRater;
import home.solo.plugin.weather.common.LocationHelper;
import home.solo.plugin.weather.provider.WeatherContract;
import home.solo.plugin.weather.sync.SyncUtils;
import home.solo.plugin.weather.widget.RippleView;

import java.util.ArrayList;

public class MainActivity extends BaseActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        LoaderManager.LoaderCallbacks<Cursor>{
	
	/**
	 * Page count and the fragment for each position come from mWoeids, so the pager must be told
	 * of changes after those lists are refilled.
	 */
	private ViewPager mWeatherPager;
	private WeatherCityAdapter mPagerAdapter;
	private TextView mCityNameTV;
	private View mWorningInfoView;
	private View mWeatherContentBgIV;
	private TextView mWorningText;
	
	/**
	 * Set in onCreate and cleared by the first onLoadFinished, so the jump to the saved default
	 * city happens only once per creation.
	 */
	private boolean first = false;
	/**
	 * Kept parallel with mCityNames: index i in both lists is the same provider row and the same
	 * pager page.
	 */
	private ArrayList<String> mWoeids;
	private ArrayList<String> mCityNames;
	/**
	 * Non-empty only when the activity was started with the widget extra; it then asks later loads
	 * to show the default city.
	 */
	private String widgetWoeid;
	private Cursor mCursor;
	/**
	 * Index of a newly added city to select once a load holds that many rows; null when nothing is
	 * pending.
	 */
	private Integer destSort;
	private RippleView mRippleView;
	
	/**
	 * Only the woeid and city_name columns are read by name in onLoadFinished; _id is requested
	 * too.
	 */
	private static final String[] PROJECTION = {
        "_id",
        "woeid",
        "city_name",
    };
	
	/**
	 * Positions of the navigation drawer items, as handled in onNavigationDrawerItemSelected.
	 */
	private static final int CITY_MANAGEMENT = 0;
	private static final int SETTINGS = 1;
	private static final int RATE_STARS = 2;
	private static final int SHARE = 3;
	private static final int ABOUT = 4;
	
	private LocationHelper mLocationHelper;
    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private NavigationDrawerFragment mNavigationDrawerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        if(intent != null){
        	widgetWoeid = intent.getStringExtra("widget_woeid");
        }
        first = true;
        mNavigationDrawerFragment = (NavigationDrawerFragment)
                getFragmentManager().findFragmentById(R.id.navigation_drawer);
        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));
        mWeatherPager = (ViewPager) findViewById(R.id.weather_pager);
        mWoeids = new ArrayList<String>();
        mCityNames = new ArrayList<String>();
        mPagerAdapter = new WeatherCityAdapter(getSupportFragmentManager());
        mWeatherPager.setAdapter(mPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so nearby cities are not
        // rebuilt while swiping.
        mWeatherPager.setOffscreenPageLimit(3);
        mCityNameTV = (TextView)findViewById(R.id.weather_city_name);
        mWeatherPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageSelected(int position) {
				// Position indexes the names list filled by the last load, so the title follows
				// the same order as the pages.
				String name = mCityNames.get(position);
				mCityNameTV.setText(name);
			}
			
		});
        ImageButton button = (ImageButton)findViewById(R.id.add_city_btn);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startSearchActivity();
				
			}
		});
        ImageButton sliderMenuBtn = (ImageButton)findViewById(R.id.slider_menu_btn);
        sliderMenuBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mNavigationDrawerFragment.isDrawerOpen()){
					mNavigationDrawerFragment.closeDrawer();
				}else {
					mNavigationDrawerFragment.openDrawer();
				}
			}
		});
        SyncUtils.CreateSyncAccount(this);
        // Loader id 0 is the only loader here; its callbacks are the methods of this activity.
        getSupportLoaderManager().initLoader(0, null, this);
        if(mNavigationDrawerFragment.isDrawerOpen()){
        	mNavigationDrawerFragment.closeDrawer();
        }
        syncConditionWallpaper();
        mWorningInfoView = findViewById(R.id.worning_info_pointing);
        mWeatherContentBgIV = findViewById(R.id.weather_content_bg_iv);
        mWorningText = (TextView)findViewById(R.id.warning_text);
        setWorningInfoViewInvisible();
        mRippleView = (RippleView)findViewById(R.id.location_ripple);
        mRippleView.startWaving();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
    
	private void syncConditionWallpaper() {
		long currentTime = System.currentTimeMillis();
		SharedPreferences sharedPreferences = getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
		long condition_wallpaper_update_time = sharedPreferences.getLong("condition_wallpaper_update_time", 0);
		// The stored time defaults to 0 when absent, so a first run always starts the wallpaper
		// task.
		if((currentTime - condition_wallpaper_update_time) > 0){
			new SyncConditionWallpaperTask(
					getApplicationContext()).execute();
		}
	}
	
	private void setWorningInfoViewInvisible(){
		mWorningInfoView.setVisibility(View.INVISIBLE);
	}
	
	private void setWorningInfoText(int resid){
		mWorningInfoView.setVisibility(View.VISIBLE);
		mWorningText.setText(resid);
	}
	
	/**
	 * Request code 100 is matched again in onActivityResult.
	 */
	private void startSearchActivity(){
		Intent intent = new Intent(this, SearchActivity.class);
		startActivityForResult(intent, 100);
		// Clears any earlier pending target so an old index is not applied after this search.
		this.destSort = null;
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(100 == requestCode && data != null) {
			// With no sort extra the result points at page 0. If sort equals the current count,
			// the new city's row is not loaded yet: with 3 cities a returned sort of 3 is stored
			// and applied once a load has 4 names; smaller values are selected at once.
			int sort = data.getIntExtra("weather_city_sort", 0);
			if(sort == mWoeids.size()){
				this.destSort = new Integer(sort);
			}else {
				mWeatherPager.setCurrentItem(sort);
			}
		}
	}

    /**
     * Positions match CITY_MANAGEMENT through ABOUT. CITY_MANAGEMENT and SETTINGS finish this
     * activity before starting the next one.
     */
    @Override
    public void onNavigationDrawerItemSelected(int position) {
    	switch (position) {
		case CITY_MANAGEMENT:
			finish();
			startActivity(new Intent(this, LocationsActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case SETTINGS:
			finish();
			startActivity(new Intent(this, SettingsActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case RATE_STARS:
			AppRater.openGooglePlay(getApplicationContext());
			break;
		case SHARE:
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_text));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		case ABOUT:
			startActivity(new Intent(this, AboutActivity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		default:
			break;
		}
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, WeatherContract.Forecast.CONTENT_URI,
				PROJECTION, null, null, null);
	}

	/**
	 * Rebuilds both lists from the cursor in the provider's row order, then chooses the page to
	 * show and updates warnings and the broadcast.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		this.mCursor = cursor;
		if(mWoeids != null){
			mWoeids.clear();
			mCityNames.clear();
		}
		// On an empty cursor moveToFirst leaves it after the last row, so the loop adds nothing
		// and the lists stay empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int woeidIndex = cursor.getColumnIndex("woeid");
			String woeid = cursor.getString(woeidIndex);
			String cityName = cursor.getString(cursor
					.getColumnIndex("city_name"));
			mWoeids.add(woeid);
			mCityNames.add(cityName);
			cursor.moveToNext();
		}
		if(mPagerAdapter != null){
			mPagerAdapter.notifyDataSetChanged();
		}
		
		// The bound check keeps a pending index waiting until a load includes the new row; it is
		// cleared only after it is applied.
		if(destSort != null && destSort < mCityNames.size()){
			mWeatherPager.setCurrentItem(destSort);
			mCityNameTV.setText(mCityNames.get(destSort));
			destSort = null;
		}
		
		// Opening from a widget shows the saved default city, not the widget's woeid. The flag is
		// cleared only after a load that holds that index, so a shorter load retries on the next one.
		if(!TextUtils.isEmpty(this.widgetWoeid)){
			SharedPreferences sharedPreferences = this.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
			int default_city = sharedPreferences.getInt("default_city", 0);
			if(mWoeids.size() > default_city){
				mWeatherPager.setCurrentItem(default_city);
				mCityNameTV.setText(mCityNames.get(default_city));
				widgetWoeid = null;
			}
		}
		
		if(first){
			// The default city index comes from the same weather_settings preferences the widget
			// branch reads, with 0 when unset.
			SharedPreferences sharedPreferences = this.getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
			int default_city = sharedPreferences.getInt("default_city", 0);
			mWeatherPager.setCurrentItem(default_city);
			// The pager gets the index even if it is out of range, but the title is set only when
			// that name exists.
			if(mCityNames.size() > default_city){
				mCityNameTV.setText(mCityNames.get(default_city));
			}
			first = false;
		}
		// No saved city starts locating the device to create one; otherwise the warning and
		// empty-state background are hidden.
		if(mWoeids != null && mWoeids.size() == 0){
			startGenerateDefaultCity();
		}else {
			setWorningInfoViewInvisible();
			mWeatherContentBgIV.setVisibility(View.INVISIBLE);
		}
		// With exactly one city its woeid is broadcast under the weather-changed action, so
		// listeners learn which city is current.
		if(mWoeids != null && mWoeids.size() == 1){
			String woeid = mWoeids.get(0);
			Intent intent = new Intent();
		    intent.putExtra("woeid", woeid);
		    intent.setAction("home.solo.launcher.free.ACTION.WEATHER_CHANGED");
		    sendBroadcast(intent);
		}
	}

	/**
	 * Stops with a warning if no location provider is enabled; otherwise shows the ripple while
	 * waiting for a fix.
	 */
	private void startGenerateDefaultCity(){
		mLocationHelper = new LocationHelper(this);
		if(!mLocationHelper.isLocationProviderEnable()){
			setWorningInfoText(R.string.gps_is_close);
			return;
		}
		mRippleView.setVisibility(View.VISIBLE);
		mLocationHelper.requestLocation(new LocationHelper.LocationChangedListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				// A null fix hides the ripple and shows a warning, and nothing is inserted.
				if(location == null){
					mRippleView.setVisibility(View.GONE);
					setWorningInfoText(R.string.can_not_get_location);
				}else {
					String latitude = String.valueOf(location.getLatitude());
					String longitude = String.valueOf(location.getLongitude());
					// Latitude then longitude, passed as strings to the lookup task.
					String[] currentLocation = new String[]{latitude, longitude};
					new DefaultCityTask().execute(currentLocation);
				}
				
			}
		}, true);
	}
	
    /**
     * Reads result[0] as the woeid and result[1] as the place name from the base task's lookup.
     */
    private class DefaultCityTask extends BaseLocationCityTask {
		
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			String woeid = result[0];
			String placeName = result[1];
			if(TextUtils.isEmpty(woeid)){
				mRippleView.setVisibility(View.GONE);
				setWorningInfoText(R.string.can_not_get_woeid);
        	}else {
        		// The new row gets sort 0 because it is the first and only city when this path
        		// runs.
        		ContentValues values = new ContentValues();
        		values.put("woeid", woeid);
        		values.put("city_name", placeName);
        		values.put("sort", 0);
        		getContentResolver().insert(WeatherContract.Forecast.CONTENT_URI, values);
        		// Starts a sync for just this woeid so its forecast is fetched right after the
        		// insert.
        		SyncUtils.TriggerRefresh(woeid);
        		mCityNameTV.setText(placeName);
        		mRippleView.setVisibility(View.GONE);
        	}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Empties the lists so the adapter reads a count of 0 until the next load.
		if(mWoeids != null){
			mWoeids.clear();
			mCityNames.clear();
		}
		mCursor.close();
	}
	
	/**
	 * FragmentPagerAdapter calls getItem only when it holds no fragment for a position, so each
	 * page's woeid is fixed when its fragment is first made.
	 */
	private class WeatherCityAdapter extends FragmentPagerAdapter {
		public WeatherCityAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			String woeid = mWoeids.get(position);
			return WeatherFragment.newInstance(woeid);
		}

		@Override
		public int getCount() {
			return mWoeids.size();
		}
	}

}
