/*
 * Lets the user find a city by typing, then adds it to the stored forecast list, or adds the
 * current location. Each keystroke cancels the running lookup and clears the list. For non-empty
 * text it starts a SuggestionAsyncTask that fetches suggestions over HTTP, passing the last known
 * position. The task builds a list of City objects and, on the main thread, moves their names into
 * the list adapter; a tap maps the tapped position back to its City. The map of woeid to sort,
 * loaded from the content provider at creation, decides whether a tapped city must be inserted
 * before the result is returned.
 */
package home.solo.plugin.weather;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import home.solo.plugin.weather.bean.City;
import home.solo.plugin.weather.common.LocationHelper;
import home.solo.plugin.weather.provider.WeatherContract;
import home.solo.plugin.weather.sync.SyncUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
    private final static String TAG = "SearchActivity";

    /**
     * Template for the suggestion request, which a system property can override. String.format
     * fills %1$s and %2$s with longitude and latitude and %3$s with the URL-encoded query text.
     */
    private final static String SEARCH_SUGGESTION_URL = System.getProperty("weather.suggestion.url", "http://search.yahoo.com/sugg/gossip/gossip-gl-location/?appid=weather&output=sd1&p2=cn,t,pt,z&p1=%1$s,%2$s&command=%3$s");
    private EditText mSearchView;

    private SuggestionAsyncTask mSuggestionAsyncTask;
    /**
     * Backing list of the adapter; it is changed only on the main thread, and each change is
     * followed by notifyDataSetChanged.
     */
    private ArrayList<String> mSuggestionStrings;
    private ArrayAdapter mAdapter;
    private ListView mSearchSuggestionLV;
    private TextView mSearchResultStatusTV;
    /**
     * Cities from the latest lookup that reached onPostExecute, in the same order as the names
     * shown, so a list position indexes it directly. It is null until such a lookup has finished.
     */
    protected ArrayList<City> mWeatherCities;

    private ContentResolver mContentResolver;
    /**
     * Maps the woeid of each stored forecast city to its sort value; querySortOfCities fills it.
     */
    private HashMap<String, Integer> mCitiesSortMap;

    private LocationHelper mLocationHelper;
    /**
     * Last fix delivered by getCurrentLocation; while it is null, searches send empty coordinates.
     */
    private android.location.Location mLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        getWindow().setBackgroundDrawableResource(R.drawable.wallpaper);
        // Requested before the views are set up, so a fix has the most time to arrive before the
        // first search.
        getCurrentLocation();
        mSearchView = (EditText) findViewById(R.id.search_view);

        mSearchSuggestionLV = (ListView) findViewById(R.id.search_suggestion_lv);
        mSuggestionStrings = new ArrayList();
        mAdapter = new ArrayAdapter(this, R.layout.item_search_suggestion_list, mSuggestionStrings);
        mSearchSuggestionLV.setAdapter(mAdapter);

        setupSearchView();

        mSearchSuggestionLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to mWeatherCities because the names and cities were
                // added in the same loop.
                City city = mWeatherCities.get(position);
                String woeid = city.getWoeid();
                // A city already stored keeps its sort value and is not inserted again; a new one
                // gets the current map size, e.g. three stored cities give sort 3.
                Integer sort = mCitiesSortMap.get(woeid);
                if (sort == null) {
                    sort = mCitiesSortMap.size();
                    ContentValues values = new ContentValues();
                    values.put("woeid", woeid);
                    values.put("city_name", city.getPlaceName());
                    values.put("sort", sort);
                    mContentResolver.insert(WeatherContract.Forecast.CONTENT_URI, values);
                }

                Intent intent = new Intent();
                // The caller receives the sort value of the chosen city together with result code
                // 100.
                intent.putExtra("weather_city_sort", sort.intValue());
                setResult(100, intent);

                // Requests a sync for the chosen woeid before closing, whether or not the city was
                // newly inserted.
                SyncUtils.TriggerRefresh(woeid);

                finish();
            }
        });

        setBackBtnOnClickListener();

        ImageButton clearBtn = (ImageButton) findViewById(R.id.delete_btn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchView.setText("");
            }
        });

        mSearchResultStatusTV = (TextView) findViewById(R.id.search_result_status_tv);

        mContentResolver = getContentResolver();
        // Filled here, after the listeners are attached; those listeners only read it on later
        // user input.
        mCitiesSortMap = new HashMap<String, Integer>();
        querySortOfCities();

        mLocationHelper = new LocationHelper(this);
        ImageView locationBtn = (ImageView) findViewById(R.id.location_btn);
        locationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no enabled provider, the system location settings open under request code
                // 101, and onActivityResult checks again on return.
                if (!mLocationHelper.isLocationProviderEnable()) {
                    startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                } else {
                    requestCurrentLocation();
                }
            }
        });
    }

    /**
     * Makes one request at start-up with the application context; its only effect is to store the
     * fix in mLocation for later searches.
     */
    private void getCurrentLocation() {
        LocationHelper locationHelper = new LocationHelper(getApplicationContext());
        locationHelper.requestLocation(new LocationHelper.LocationChangedListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                mLocation = location;
            }
        }, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the return from the settings screen opened by the location button is handled, and
        // location is requested only if a provider is now enabled.
        if (101 == requestCode) {
            if (mLocationHelper.isLocationProviderEnable()) {
                requestCurrentLocation();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    /**
     * Turns the coordinates found by requestCurrentLocation into a stored city: result[0] is the
     * woeid and result[1] the place name, and nothing is stored when the woeid is empty.
     */
    private class LocationCityTask extends BaseLocationCityTask {
        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);

            String woeid = result[0];
            String placeName = result[1];
            if (!TextUtils.isEmpty(woeid)) {
                ContentValues values = new ContentValues();
                values.put("woeid", woeid);
                values.put("city_name", placeName);
                // Inserted with sort 0; mCitiesSortMap is not updated here.
                values.put("sort", 0);
                getContentResolver().insert(WeatherContract.Forecast.CONTENT_URI, values);

                SyncUtils.TriggerRefresh(woeid);
            }
        }
    }

    private void requestCurrentLocation() {
        mLocationHelper.requestLocation(new LocationHelper.LocationChangedListener() {
            @Override
            public void onLocationChanged(android.location.Location location) {
                if (location != null) {
                    String lat = String.valueOf(location.getLatitude());
                    String lon = String.valueOf(location.getLongitude());
                    // Passed as latitude then longitude, the order the base task receives in its
                    // params.
                    String[] params = {lat, lon};
                    new LocationCityTask().execute(params);
                }
            }
        }, true);
    }

    private void querySortOfCities() {
        String[] PROJECTION = {"woeid", "sort"};
        // Reads every stored forecast row; the map is cleared first, so calling this again
        // rebuilds it from scratch.
        Cursor cursor = mContentResolver.query(WeatherContract.Forecast.CONTENT_URI, PROJECTION, null, null, null);
        mCitiesSortMap.clear();
        // On an empty table moveToFirst leaves the cursor after the last row, so the loop body
        // does not run.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String woeid = cursor.getString(cursor.getColumnIndex("woeid"));
            Integer sort = cursor.getInt(cursor.getColumnIndex("sort"));
            mCitiesSortMap.put(woeid, sort);
            cursor.moveToNext();
        }
        cursor.close();
    }

    private class SuggestionAsyncTask extends AsyncTask<String, Integer, ArrayList<City>> {
        // This lookup's names. The adapter's list takes them on the main thread in onPostExecute.
        private final ArrayList<String> suggestionStrings = new ArrayList<String>();

        /**
         * Reads the whole response into one string, then parses it as JSON with an "r" array of
         * entries. Each entry's "k" is the place name, and its "d" holds key=value pairs after the
         * first colon, joined by '&'. An IO or JSON failure ends the parse and returns the cities
         * gathered so far, possibly none.
         */
        @Override
        protected ArrayList<City> doInBackground(String... sUrl) {
            HttpURLConnection urlConnection = null;
            ArrayList<City> citys = new ArrayList<City>();
            try {
                String urlString = sUrl[0];
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection) url.openConnection();
                BufferedReader inputStreamReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder stringBuilder = new StringBuilder();
                String inputLine;
                while ((inputLine = inputStreamReader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }
                JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                JSONArray resultsJsonArray = jsonObject.getJSONArray("r");
                int size = resultsJsonArray.length();
                // Any earlier names of this lookup are discarded only once a response has parsed
                // as JSON with an "r" array.
                suggestionStrings.clear();
                for (int i = 0; i < size; i++) {
                    JSONObject result = resultsJsonArray.getJSONObject(i);
                    String data = result.getString("d");
                    String placeName = result.getString("k");
                    // With no colon, indexOf gives -1, so the whole string is parsed. Example:
                    // "x:woeid=123&n=Paris&iso=FR" yields woeid 123, name Paris and code FR.
                    String queryString = data.substring(data.indexOf(":") + 1);
                    Map<String, String> mapRequest = new HashMap<String, String>();
                    String[] arrSplit = queryString.split("&");
                    for (String strSplit : arrSplit) {
                        String[] arrSplitEqual = strSplit.split("=");
                        // Pieces without '=' or without a value are skipped, so a missing key
                        // leaves that City field null.
                        if (arrSplitEqual.length > 1) {
                            mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
                        }
                    }
                    //extract woeid
                    City city = new City();
                    city.setPlaceName(placeName);
                    city.setWoeid(mapRequest.get("woeid"));
                    city.setCountryIsoCode(mapRequest.get("iso"));
                    city.setCountry(mapRequest.get("c"));
                    city.setName(mapRequest.get("n"));

                    // Entries are added to the names and to citys in the same step, so a
                    // list position also indexes the matching City in mWeatherCities.
                    suggestionStrings.add(mapRequest.get("n"));
                    citys.add(city);
                }
                Log.d(TAG, "request success" + urlString);
                Log.d(TAG, "suggestions: " + String.valueOf(suggestionStrings));
            } catch (IOException | JSONException e) {
            } finally {
                if (urlConnection != null) {
                    // Disconnects in every case, including after a failure.
                    urlConnection.disconnect();
                }
            }
            return citys;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(ArrayList<City> citys) {
            super.onPostExecute(citys);
            // Replaced before the cancel check, so the city list follows the last task that
            // reached this point.
            mWeatherCities = citys;

            if (!this.isCancelled()) {
                Log.d(TAG, " refresh UI ");
                //Show result
                mSuggestionStrings.clear();
                mSuggestionStrings.addAll(suggestionStrings);
                mAdapter.notifyDataSetChanged();

                // An empty result shows "no result"; otherwise the searching message is cleared.
                if (mSuggestionStrings.isEmpty()) {
                    updateSearchStatus("no result");
                } else {
                    updateSearchStatus("");
                }
            }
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

    private void setupSearchView() {
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs before search, so an older lookup is cancelled before a new one starts for
                // the changed text.
                resetSearch();
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void search(String newText) {
        // For empty text the list stays cleared by resetSearch, and no request is sent.
        if (!TextUtils.isEmpty(newText)) {
            String lat = "";
            String lon = "";
            if (mLocation != null) {
                lat = String.valueOf(mLocation.getLatitude());
                lon = String.valueOf(mLocation.getLongitude());
            }
            mSuggestionAsyncTask = new SuggestionAsyncTask();
            // Passes longitude then latitude, matching the template's first two placeholders.
            mSuggestionAsyncTask.execute(getYahooSuggestionUrl(lon, lat, newText));
            Log.d(TAG, "new SuggestionAsyncTask execute " + newText);
            updateSearchStatus("searching... " + newText);
        }
    }

    private void resetSearch() {
        // Cancels the running lookup, with interruption of its thread, and drops the reference so
        // the next search starts a fresh task.
        if (mSuggestionAsyncTask != null && !mSuggestionAsyncTask.isCancelled()) {
            mSuggestionAsyncTask.cancel(true);
            mSuggestionAsyncTask = null;
            Log.d(TAG, "SuggestionAsyncTask is canceled");
        }
        mSuggestionStrings.clear();
        mAdapter.notifyDataSetChanged();
        updateSearchStatus("");
    }

    private void updateSearchStatus(String status) {
        mSearchResultStatusTV.setText(status);
    }


    /**
     * Encodes the query as UTF-8 form data, e.g. "new york" becomes "new+york"; if encoding
     * throws, the raw text is used.
     */
    private String getYahooSuggestionUrl(String lon, String lat, String newText) {
        try {
            newText = URLEncoder.encode(newText, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return String.format(SEARCH_SUGGESTION_URL, lon, lat, newText);
    }
}
