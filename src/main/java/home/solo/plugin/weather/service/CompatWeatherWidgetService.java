/*
 * Builds the weather widget's RemoteViews on the IntentService worker thread and pushes them to
 * AppWidgetManager for one widget id. Each request picks one of two layouts from the intent. Taps
 * on the weather icon, temperature and date open WeatherActivity, and the clock button opens a
 * clock or date-settings screen. It then fills in the date, status and weather, read from the
 * forecast table or, failing that, from the cache. Text and image tint come from the theme's
 * widget color, and the background comes from a drawable named by the chosen skin.
 */
package home.solo.plugin.weather.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;

import home.solo.plugin.weather.R;
import home.solo.plugin.weather.WeatherActivity;
import home.solo.plugin.weather.database.DatabaseHelper;
import home.solo.plugin.weather.database.ForecastTable;
import home.solo.plugin.weather.bean.CityWeather;
import home.solo.plugin.weather.common.ConditionUtils;
import home.solo.plugin.weather.util.ThemeHelper;
import home.solo.plugin.weather.util.WeatherUtils;

import java.util.Calendar;

public class CompatWeatherWidgetService extends IntentService {
    public CompatWeatherWidgetService() {
        super("CompatWeatherWidgetService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing app_widget_id extra yields 0, and a missing layout extra falls back to layout
        // 1.
        int appWidgetId = intent.getIntExtra("app_widget_id", 0);
        int layout = intent.getIntExtra("layout", 1);

        Intent weatherActivityIntent = new Intent(this, WeatherActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, weatherActivityIntent, 0);

        RemoteViews views = null;
        // Only layouts 1 and 2 are handled; any other value throws, so the widget is not updated
        // for that request.
        switch (layout) {
            case 1:
                views = new RemoteViews(getPackageName(), R.layout.weather_widget_layout1);
                break;
            case 2:
                views = new RemoteViews(getPackageName(), R.layout.weather_widget_layout2);
                break;
            default:
                throw new RuntimeException("Invalid layout: " + layout);
        }
        views.setOnClickPendingIntent(R.id.imgview_state, pendingIntent);
        views.setOnClickPendingIntent(R.id.text_temperature, pendingIntent);
        views.setOnClickPendingIntent(R.id.button_date, pendingIntent);
        // The clock button gets its own target, resolved on every update against the activities
        // installed on the device.
        views.setOnClickPendingIntent(R.id.button_clock, buildAlarmClockPendingIntent());

        StringBuilder dateBuilder = new StringBuilder();
        // The date text is the date string, then " , ", then the localized weekday; on a Monday
        // that is the date string + " , " + text_monday.
        dateBuilder.append(WeatherUtils.getDateString(this)).append(" , ");
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        views.setTextViewText(R.id.status_text, WeatherUtils.formatStatus(WeatherUtils.getStatus(this)));

        // DAY_OF_WEEK is always one of SUNDAY through SATURDAY, so exactly one case matches.
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                dateBuilder.append(getString(R.string.text_monday));
                break;
            case Calendar.TUESDAY:
                dateBuilder.append(getString(R.string.text_tuesday));
                break;
            case Calendar.WEDNESDAY:
                dateBuilder.append(getString(R.string.text_wednesday));
                break;
            case Calendar.THURSDAY:
                dateBuilder.append(getString(R.string.text_thursday));
                break;
            case Calendar.FRIDAY:
                dateBuilder.append(getString(R.string.text_friday));
                break;
            case Calendar.SATURDAY:
                dateBuilder.append(getString(R.string.text_saturday));
                break;
            case Calendar.SUNDAY:
                dateBuilder.append(getString(R.string.text_weekday_sunday));
                break;
        }
        views.setTextViewText(R.id.button_date, dateBuilder.toString());


        // When open returns null the table query is skipped, and only the cached weather is tried.
        SQLiteDatabase db = DatabaseHelper.getInstance().open(this);
        CityWeather cw = null;
        if (db != null) {
            cw = ForecastTable.query(db,
                    WeatherUtils.getCurrentCity(this));
        }
        // Fall back to the cached weather when the database has nothing usable
        if (cw == null || cw.getLocation() == null) {
            cw = WeatherUtils.getCachedWeather(WeatherUtils.getCurrentCity(this));
        }

        // A result counts as usable only when it has a location. Today's high and low are taken
        // from the first entry of getWeather() and converted before they are formatted as a range.
        if (cw != null && cw.getLocation() != null) {
            views.setTextViewText(R.id.text_location, cw.getLocation().getCity());
            views.setTextViewText(R.id.text_temperature, WeatherUtils.convertTemperature(this, cw, cw.getCondition().getTemp()));
            // The condition code is a numeric string, parsed to an int to look up the matching
            // icon resource.
            views.setImageViewResource(R.id.imgview_state, ConditionUtils.getConditionResource(Integer.parseInt(cw.getCondition().getCode())));
            views.setTextViewText(R.id.status_text1, WeatherUtils.formatTemperatureRange(this,
                    WeatherUtils.convertTemperature(this, cw, cw.getWeather().get(0).getHigh()),
                    WeatherUtils.convertTemperature(this, cw, cw.getWeather().get(0).getLow())));
        } else {
            // Without usable weather only the location text changes, to an error message; the
            // temperature, icon and range keep whatever the layout shows by default.
            views.setTextViewText(R.id.text_location, getString(R.string.text_location_error));
        }

        // One color tints every text view and, through setColorFilter, both the state and clock
        // images.
        int txtColor = ThemeHelper.getWidgetColor(this);

        views.setTextColor(R.id.button_date, txtColor);
        views.setInt(R.id.imgview_state, "setColorFilter", txtColor);
        views.setInt(R.id.button_clock, "setColorFilter", txtColor);
        views.setTextColor(R.id.text_location, txtColor);
        views.setTextColor(R.id.text_temperature, txtColor);
        views.setTextColor(R.id.status_text1, txtColor);
        views.setTextColor(R.id.status_text, txtColor);

        String background = ThemeHelper.getWidgetSkin(this);
        // The skin is a drawable name. getIdentifier returns 0 when no drawable has that name, and
        // that case selects the default wallpaper drawable.
        int resId = getResources().getIdentifier(background, "drawable", getPackageName());
        if (resId != 0) {
            views.setInt(R.id.clock_Layout, "setBackgroundResource", resId);
        } else {
            views.setInt(R.id.clock_Layout, "setBackgroundResource", R.drawable.launcher_default_home_wallpaper);
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        // This RemoteViews replaces the widget's previous content for this id.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Returns an intent for an installed clock activity from the table below, or for the system
     * date settings screen when none of them exists.
     */
    private PendingIntent buildAlarmClockPendingIntent() {
        PendingIntent pendingIntent = null;

        // Each row holds a label, a package name and an activity class; only the package and class
        // are read.
        final String[][] alarmClockGroup = {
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
        Intent intent = new Intent();
        boolean found = false;
        // Every installed clock activity is checked; the last one found is used
        for (int i = 0; i < alarmClockGroup.length; ++i) {
            String pkgName = alarmClockGroup[i][1];
            String clsName = alarmClockGroup[i][2];
            try {
                ComponentName comp = new ComponentName(pkgName, clsName);
                // getActivityInfo throws NameNotFoundException when the component is not
                // installed, which leaves found and the intent unchanged for that row.
                getPackageManager().getActivityInfo(comp, PackageManager.GET_META_DATA);
                intent.setComponent(comp);
                found = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (found) {
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a widget click, outside any
            // existing task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        } else {
            Intent dateSettingsIntent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
            dateSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            pendingIntent = PendingIntent.getActivity(this, 0, dateSettingsIntent, 0);
        }
        return pendingIntent;
    }

}
