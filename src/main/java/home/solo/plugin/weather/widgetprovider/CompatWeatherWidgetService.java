/*
 * Builds the clock-and-weather home-screen widget on a background worker thread. onHandleIntent
 * reads the widget id and layout from the intent, and updateViews fills a RemoteViews with the
 * current time, date and weekday. It then overlays the newest cached forecast for the default
 * city, read from the weather content provider, and hands the result to AppWidgetManager. Tapping
 * the weather parts opens MainActivity. Tapping the clock area opens an installed clock app found
 * from CLOCKS, or the system date settings when none is found.
 */
package home.solo.plugin.weather.widgetprovider;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.fasterxml.jackson.databind.ObjectMapper;

import home.solo.plugin.weather.MainActivity;
import home.solo.plugin.weather.R;
import home.solo.plugin.weather.bean.Channel;
import home.solo.plugin.weather.bean.Condition;
import home.solo.plugin.weather.bean.Forecast;
import home.solo.plugin.weather.bean.YahooWeather;
import home.solo.plugin.weather.common.ConditionUtils;
import home.solo.plugin.weather.common.UnitUtils;
import home.solo.plugin.weather.provider.WeatherContract;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CompatWeatherWidgetService extends IntentService {

    /**
     * Intent extra keys read by onHandleIntent; UPDATE_CONTENT carries one of the UPDATE_* values
     * below.
     */
    public static final String APP_WIDGET_ID = "app_widget_id";
    public static final String SIZE = "size";
    public static final String LAYOUT = "layout";
    public static final String UPDATE_CONTENT = "update_content";
    public static final int UPDATE_ALL = 0;
    public static final int UPDATE_TIME = 1;
    public static final int UPDATE_WEATHER = 2;
    /**
     * Candidate clock activities, one row per app holding a display label, a package and an
     * activity class; getClockPendingIntent reads only the package and class columns.
     */
    public static final String[][] CLOCKS = {
            {"HTC Alarm Clock", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"},
            {"Standar Alarm Clock", "com.android.deskclock", "com.android.deskclock.AlarmClock"},
            {"Standar Alarm Clock2", "com.google.android.deskclock", "com.android.deskclock.AlarmClock"},
            {"Standar Alarm Clock3", "com.android.deskclock", "com.android.deskclock.DeskClock"},
            {"Froyo Nexus Alarm Clock", "com.google.android.deskclock", "com.android.deskclock.DeskClock"},
            {"Moto Blur Alarm Clock", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"},
            {"Samsung Galaxy Clock", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"},
            {"ZTE Clock", "zte.com.cn.alarmclock", "zte.com.cn.alarmclock.AlarmClock"},
            {"Sony Ericsson Xperia Z", "com.sonyericsson.organizer", "com.sonyericsson.organizer.Organizer_WorldClock"}
    };

    public CompatWeatherWidgetService() {
        super("CompatWeatherWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Missing extras fall back to widget id 0 and to 1 for the other values.
        int appWidgetId = intent.getIntExtra(APP_WIDGET_ID, 0);
        int size = intent.getIntExtra(SIZE, 1);
        int layout = intent.getIntExtra(LAYOUT, 1);
        int updateContent = intent.getIntExtra(UPDATE_CONTENT, 1);
        // IntentService runs this off the main thread, so the provider query and JSON parsing
        // inside updateViews do not block the UI.
        RemoteViews views = updateViews(size, layout, updateContent);
        AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId, views);

    }

    protected RemoteViews updateViews(int size, int layout, int updateContent) {
        Intent weatherClockIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, weatherClockIntent, 0);
        RemoteViews views = getRemoteViews(layout);
        // Weather icon, temperature and text all open MainActivity, while the top container gets
        // the clock intent instead.
        views.setOnClickPendingIntent(R.id.widget_weather_clock_weather_icon, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_weather_clock_weather_temperature, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_weather_clock_weather_text, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_weather_clock_top_container, getClockPendingIntent());
        // The date line is the padded month/day string from getCurrentDate, a comma separator,
        // then the localized weekday name.
        StringBuilder dateWeek = new StringBuilder();
        dateWeek.append(getCurrentDate()).append(" , ");
        int weekDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        views.setTextViewText(R.id.time_text, getCurrentTimeWithFormat());
        // Calendar.DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so each real value hits a
        // case; the default would leave only the date and separator.
        switch (weekDay) {
            case Calendar.SUNDAY:
                dateWeek.append(getString(R.string.sunday));
                break;
            case Calendar.MONDAY:
                dateWeek.append(getString(R.string.monday));
                break;
            case Calendar.TUESDAY:
                dateWeek.append(getString(R.string.tuesday));
                break;
            case Calendar.WEDNESDAY:
                dateWeek.append(getString(R.string.wednesday));
                break;
            case Calendar.THURSDAY:
                dateWeek.append(getString(R.string.thursday));
                break;
            case Calendar.FRIDAY:
                dateWeek.append(getString(R.string.friday));
                break;
            case Calendar.SATURDAY:
                dateWeek.append(getString(R.string.saturday));
                break;
            default:
                break;
        }
        views.setTextViewText(R.id.widget_weather_clock_date, dateWeek.toString());
        YahooWeather forecast = getWeatherForecast();
        if (forecast != null) {
            // The query, results, channel path follows the shape of the Yahoo weather JSON as
            // mapped into the bean classes.
            Channel forecastChannel = forecast.getQuery().getResults().getChannel();
            views.setTextViewText(R.id.widget_weather_city, forecastChannel.getLocation().getCity());
            Condition forecastCondition = forecastChannel.getItem().getCondition();
            // The condition code is stored as a numeric string; ConditionUtils maps the same
            // integer to both the label and the icon.
            views.setTextViewText(R.id.widget_weather_clock_weather_text,
                    ConditionUtils.getConditionText(getApplicationContext(), Integer.parseInt(forecastCondition.getCode())));
            views.setImageViewResource(R.id.widget_weather_clock_weather_icon,
                    ConditionUtils.getConditionResource(Integer.parseInt(forecastCondition.getCode())));
            // Only the first forecast entry is used, shown as low~high after each value is
            // converted to the user's temperature unit.
            Forecast f = forecastChannel.getItem().getForecast().get(0);
            views.setTextViewText(R.id.widget_weather_clock_weather_temperature,
                    UnitUtils.convertToLocalTemperatureUnit(getApplicationContext(), f.getLow()) + "~" +
                            UnitUtils.convertToLocalTemperatureUnit(getApplicationContext(), f.getHigh()));
        } else {
            // Without cached data only the city field changes; the icon, temperature and weather
            // text keep whatever the layout declares.
            views.setTextViewText(R.id.widget_weather_city, getString(R.string.no_weather_info));
        }

        return views;
    }

    /**
     * Returns the most recently updated cached forecast for the default city, or null when no row
     * matches, the JSON column is empty, or Jackson cannot parse it.
     */
    private YahooWeather getWeatherForecast() {
        YahooWeather forecast = null;
        SharedPreferences setting = getSharedPreferences("weather_settings", MODE_PRIVATE);
        // default_city holds a value matched against the provider's sort column, 0 when unset, so
        // it selects rows by that position.
        int defaultCity = setting.getInt("default_city", 0);
        String PROJECTION[] = {"_id",
                "woeid",
                "forecast_data",
                "update_time",
                "city_name",};
        String SELECTION_ARGS[] = new String[]{String.valueOf(defaultCity)};
        // Ordering by update_time descending puts the newest row first, so moveToFirst picks the
        // freshest forecast.
        Cursor cursor = getContentResolver().query(WeatherContract.Forecast.CONTENT_URI, PROJECTION,
                "sort = ?", SELECTION_ARGS, "update_time desc");
        if (cursor.moveToFirst()) {
            int woeidColumn = cursor.getColumnIndex("woeid");
            int forecastDataColumn = cursor.getColumnIndex("forecast_data");
            int updateTimeColumn = cursor.getColumnIndex("update_time");
            int cityNameColumn = cursor.getColumnIndex("city_name");
            Long updateTime = cursor.getLong(updateTimeColumn);
            String name = cursor.getString(cityNameColumn);
            String json = cursor.getString(forecastDataColumn);
            if (!TextUtils.isEmpty(json)) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // A parse failure is swallowed and leaves forecast null, which updateViews
                    // shows as no weather info.
                    forecast = mapper.readValue(json, YahooWeather.class);
                } catch (IOException e) {
                }
            }
        }
        // The cursor is closed on both the found and empty paths before returning.
        cursor.close();

        return forecast;
    }

    /**
     * Probes each CLOCKS entry with getActivityInfo; any lookup that throws just moves on to the
     * next entry.
     */
    private PendingIntent getClockPendingIntent() {
        PendingIntent clockPendingIntent = null;
        Intent clockIntent = new Intent();
        boolean found = false;
        String packageName = null;
        String className = null;
        // The loop does not stop at a hit, so each later installed match replaces the component
        // and the last one in the table wins; if both com.android.deskclock rows resolve, the
        // DeskClock row overrides AlarmClock.
        for (int i = 0; i < CLOCKS.length; i++) {
            packageName = CLOCKS[i][1];
            className = CLOCKS[i][2];
            try {
                ComponentName cn = new ComponentName(packageName, className);
                getPackageManager().getActivityInfo(cn, PackageManager.GET_META_DATA);
                clockIntent.setComponent(cn);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
                //clock application not installed or not set to componentName
            } catch (SecurityException ex) {
                //special case give a exception
            } catch (Exception e) {
            }
        }
        if (found) {
            // NEW_TASK is set because the activity is launched from a widget, outside any existing
            // task.
            clockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clockPendingIntent = PendingIntent.getActivity(this, 0, clockIntent, 0);
        } else {
            // With no listed clock installed, the tap opens the system date and time settings
            // instead.
            Intent intent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            clockPendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        }
        return clockPendingIntent;
    }

    /**
     * Maps the layout extra to a widget layout; only 2 (the 4x2 view) is supported, and any other
     * value throws RuntimeException.
     */
    private RemoteViews getRemoteViews(int layout) {
        RemoteViews views = null;
        switch (layout) {
            case 2:
                views = new RemoteViews(getPackageName(), R.layout.weather_widget_view_4x2);
                break;
            default:
                throw new RuntimeException("Invalid layout: " + layout);
        }
        return views;
    }

    /**
     * will get the current time and format it
     */
    private String getCurrentTimeWithFormat() {
        boolean is24 = DateFormat.is24HourFormat(getApplicationContext());
        Date curDate = Calendar.getInstance().getTime();
        // In 12-hour mode the pattern has no AM/PM marker, so 14:05 shows as 02:05.
        SimpleDateFormat timeFormat = new SimpleDateFormat(is24 ? "HH:mm" : "hh:mm");
        return timeFormat.format(curDate);
    }

    /**
     * @return the current month and day, day first for Portuguese
     */
    public String getCurrentDate() {
        String date = null;
        Context context = getApplicationContext();
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; month and day are then zero-padded to two
        // digits, so March 7 gives 03 and 07.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        String mon;
        String d;
        if (month > 9) {
            mon = String.valueOf(month);
        } else {
            mon = "0" + month;
        }
        if (day > 9) {
            d = String.valueOf(day);
        } else {
            d = "0" + day;
        }
        // For Portuguese the day is passed first into R.string.date, so March 7 fills it as 07,
        // 03; other languages get 03, 07.
        if (getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase("PT")) {
            date = context.getString(R.string.date, d, mon);
        } else {
            date = context.getString(R.string.date, mon, d);
        }
        return date;
    }
}
