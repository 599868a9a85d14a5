package home.solo.plugin.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.umeng.analytics.MobclickAgent;

import home.solo.plugin.weather.bean.Condition;
import home.solo.plugin.weather.bean.Forecast;
import home.solo.plugin.weather.bean.Item;
import home.solo.plugin.weather.bean.YahooWeather;
import home.solo.plugin.weather.common.ConditionUtils;
import home.solo.plugin.weather.common.UnitUtils;
import home.solo.plugin.weather.provider.WeatherContract;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of saved cities read from the forecast provider, followed by one "add" cell. Lets the user
 * choose the default city or delete one.
 */
public class LocationsActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Broadcast when the default city changes. It carries the new city's woeid as an extra.
	 */
	public static final String ACTION_WEATHERCLOCK_REFRESH = "home.solo.launcher.free.ACTION.WEATHER_CHANGED";
	private static final int ITEM_TYPE_WEATHER = 1;
	private static final int ITEM_TYPE_ADD = 2;
    private static final String SELECTION_COLUMNS_FOR_DELETE = "woeid = ?";
	private int mDefaultCity;
	private ArrayList<WeatherItem> mWeatherItems;
	private WeatherItemAdapter mWeatherItemAdapter;
	private static final String[] PROJECTION = {
		"_id",
		"woeid",
		"forecast_data",
		"city_name",
		"sort"
	};
	private Cursor mCursor;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locations);
		getWindow().setBackgroundDrawableResource(R.drawable.wallpaper);
		mWeatherItems = new ArrayList<WeatherItem>();
		GridView weatherCityGrid = (GridView) findViewById(R.id.weather_city_grid);
		mWeatherItemAdapter = new WeatherItemAdapter(this);
		weatherCityGrid.setAdapter(mWeatherItemAdapter);
		weatherCityGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int type = mWeatherItemAdapter.getItemViewType(position);
				if(ITEM_TYPE_ADD == type){
					Intent intent = new Intent(LocationsActivity.this,SearchActivity.class);
					startActivity(intent);
				}
			}
		});
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to MainActivity explicitly, with a left-to-right slide, rather than
				// relying on the back stack.
				finish();
				startActivity(new Intent(LocationsActivity.this,MainActivity.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		// The default city is stored by its sort value, not its woeid. With nothing saved, the row
		// whose sort is 0 counts as default.
		SharedPreferences sp = getSharedPreferences("weather_settings",Context.MODE_PRIVATE);
		mDefaultCity = sp.getInt("default_city",0);
		// CursorLoader delivers a fresh cursor when the provider reports a change, so deletions
		// show up through onLoadFinished.
		getSupportLoaderManager().initLoader(0,null,this);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same explicit return to MainActivity as the back button.
		startActivity(new Intent(this,MainActivity.class));
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_locations, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this, WeatherContract.Forecast.CONTENT_URI,PROJECTION,null,null,null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		mCursor = cursor;
        mWeatherItems.clear();
        // On an empty cursor, moveToFirst leaves isAfterLast true. The loop is then skipped and
        // only the add cell shows.
        cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			int woeidIndex = cursor.getColumnIndex("woeid");
			int dataIndex = cursor.getColumnIndex("forecast_data");
			int cityNameIndex = cursor.getColumnIndex("city_name");
			int sortIndex = cursor.getColumnIndex("sort");
			String data = cursor.getString(dataIndex);
			String cityName = cursor.getString(cityNameIndex);
			String woeid = cursor.getString(woeidIndex);
			int sort = cursor.getInt(sortIndex);
			ObjectMapper objectMapper = new ObjectMapper();
			YahooWeather result = null;
			// A row with no forecast_data, or data that fails to parse, still appears with just
			// its name. Its code stays NO_CODE and its temperature stays null.
			if(!TextUtils.isEmpty(data)){
				try {
					result = objectMapper.readValue(data, YahooWeather.class);
				} catch (IOException e) {
					
				}
			}
			WeatherItem item = new WeatherItem();
			item.woeid = woeid;
			item.cityName = cityName;
			item.sort = sort;
			if(result != null){
				Item resultItem = result.getQuery().getResults().getChannel().getItem();
				if(resultItem != null){
					Condition condition = resultItem.getCondition();
					if(condition != null){
						item.code = Integer.parseInt(condition.getCode());
					}
					List<Forecast> forecasts = resultItem.getForecast();
					if(forecasts != null && !forecasts.isEmpty()){
						Forecast forecast = forecasts.get(0);
						// Shows the first forecast entry as "low~high", each part converted to the
						// user's unit, e.g. low 12 and high 20 give "12~20".
						item.temperature = UnitUtils.convertToLocalTemperatureUnit(this, forecast.getLow()) + "~" + UnitUtils.convertToLocalTemperatureUnit(this, forecast.getHigh());
					}
				}
			}
			mWeatherItems.add(item);
			cursor.moveToNext();
		}
        if(mWeatherItemAdapter != null){
            mWeatherItemAdapter.notifyDataSetChanged();
        }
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

    @Override
	public void onLoaderReset(Loader<Cursor> loader) {
        if(mWeatherItems != null){
            mWeatherItems.clear();
        }
        if(mWeatherItemAdapter != null){
            mWeatherItemAdapter.notifyDataSetChanged();
        }
        mCursor.close();
	}
	/**
	 * Positions 0..size-1 map to mWeatherItems in cursor order, and position size is the add cell.
	 */
	private class WeatherItemAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		private WeatherItemAdapter(Context context){
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// one extra cell at the end for the "add location" item
			return mWeatherItems.size() + 1;
		}

		@Override
		public WeatherItem getItem(int position) {
			// Returns null for the trailing add position. getItemViewType relies on that null to
			// choose ITEM_TYPE_ADD.
			return position < mWeatherItems.size() ? mWeatherItems.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
        @Override
        public int getItemViewType(int position) {
        	WeatherItem item = getItem(position);
        	return item == null ? ITEM_TYPE_ADD : ITEM_TYPE_WEATHER;
        }
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {
        	int itemType = getItemViewType(position);
        	View v = convertView;
        	switch (itemType) {
			case ITEM_TYPE_WEATHER:
				// Integer.valueOf caches small values, so this identity check matches the tag set
				// below only while the type constants stay within -128..127.
				if(v == null || v.getTag() != Integer.valueOf(ITEM_TYPE_WEATHER)){
					v = mInflater.inflate(R.layout.item_locations,parent, false);
					v.setTag(Integer.valueOf(ITEM_TYPE_WEATHER));
				}
				bindView(position, v);
				break;
			case ITEM_TYPE_ADD:
				// The add cell is inflated afresh each time and never reuses convertView.
				v = mInflater.inflate(R.layout.item_location_add,parent, false);
				v.setTag(Integer.valueOf(ITEM_TYPE_ADD));
				break;
			default:
				v = null;
				break;
			}
			return v;
		}

		private void bindView(int position, View v) {
			WeatherItem item = getItem(position);
			TextView cityNameTV = (TextView) v.findViewById(R.id.location_city_name);
			TextView temperatureTV = (TextView) v.findViewById(R.id.location_temperature);
			ImageView weatherInfoIcon = (ImageView) v.findViewById(R.id.location_weather_info_icon);
			final Button setDefaultLocationBtn = (Button) v.findViewById(R.id.set_default_location_btn);
			ImageView deleteLocationBtn = (ImageView) v.findViewById(R.id.delete_location_btn);
			// The default city gets no delete button, so it cannot be removed from this screen.
			if(mDefaultCity == item.sort){
				setDefaultLocationBtn.setText(getString(R.string.default_city));
				setDefaultLocationBtn.setBackgroundResource(R.drawable.default_city_btn_bg);
				deleteLocationBtn.setVisibility(View.GONE);
			}else{
				setDefaultLocationBtn.setText(getString(R.string.set_default_city_btn));
				setDefaultLocationBtn.setBackgroundResource(R.drawable.set_default_city_btn_bg);
				deleteLocationBtn.setVisibility(View.VISIBLE);
			}
			setDefaultLocationBtn.setTag(item);
			setDefaultLocationBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This button changes at once. Other cells drop their default look when
					// notifyDataSetChanged rebinds them.
					setDefaultLocationBtn.setText(getString(R.string.default_city));
					setDefaultLocationBtn.setBackgroundResource(R.drawable.default_city_btn_bg);
					WeatherItem item = (WeatherItem) v.getTag();
					int sort = item.sort;
					String woeid = item.woeid;
					// mDefaultCity is set before the rebind below so every cell compares against
					// the new default.
					mDefaultCity = sort;
					SharedPreferences sp = getSharedPreferences("weather_settings", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("default_city", sort);
					editor.commit();
                    mWeatherItemAdapter.notifyDataSetChanged();
					// Listeners receive the new default city's woeid with the refresh action.
					Intent intent = new Intent();
					intent.putExtra("woeid", woeid);
					intent.setAction(ACTION_WEATHERCLOCK_REFRESH);
					sendBroadcast(intent);
				}
			});
            deleteLocationBtn.setTag(item.woeid);
            deleteLocationBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String woeid = (String) v.getTag();
                    // Captured when the dialog opens, so the delete targets the woeid tapped even
                    // if the cell is later recycled.
                    final String[] SELECTION_ARGS_FOR_DELETE = { woeid };
                    AlertDialog.Builder builder = new AlertDialog.Builder(LocationsActivity.this,
                            AlertDialog.THEME_HOLO_DARK);
                    builder.setTitle(getString(R.string.warning)).setMessage(getString(R.string.sure_delete))
                            .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes every row with this woeid. The list is not touched
                                    // here; the grid changes only when the loader delivers a new
                                    // cursor.
                                    int deletedRows = getContentResolver().delete(WeatherContract.Forecast.CONTENT_URI,SELECTION_COLUMNS_FOR_DELETE,SELECTION_ARGS_FOR_DELETE);
                                    if(deletedRows > 0){
                                        Toast.makeText(LocationsActivity.this,getString(R.string.deleted),Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }).setNegativeButton(getString(R.string.cancel), null).show();
                }
            });
			cityNameTV.setText(item.cityName);
			// A recycled cell is cleared when this city has no temperature or condition.
			if(!TextUtils.isEmpty(item.temperature)){
				temperatureTV.setText(item.temperature);
			}else{
				temperatureTV.setText("");
			}
			if(item.code != WeatherItem.NO_CODE){
				weatherInfoIcon.setImageResource(ConditionUtils.getConditionSmallResource(item.code));
			}else{
				weatherInfoIcon.setImageDrawable(null);
			}
		}
	}
	/**
	 * One grid cell's data. code is NO_CODE (-1) until a current condition is parsed. sort is what
	 * the default-city setting stores.
	 */
	private class WeatherItem{
		public static final int NO_CODE = -1;
		public String cityName;
		public String temperature;
		public int code = NO_CODE;
		public String woeid;
		public int sort;
	}
}
