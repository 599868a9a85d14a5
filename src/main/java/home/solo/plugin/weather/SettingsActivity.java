/*
 * Shows and stores the weather preferences: temperature unit, automatic update on or off, and
 * update interval. The unit and the on/off flag live in the "weather_settings" preferences, while
 * the interval is read and written in a separate "weather" file. Unit and interval changes are
 * also announced by broadcast, so listeners outside this screen can react. The two unit toggles
 * share one listener, which keeps exactly one of them checked.
 */
package home.solo.plugin.weather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    private SharedPreferences sharedPreferences;

    private ToggleButton celsiusToggleBtn;
    private ToggleButton fahrenheitToggleBtn;
    private TextView mTimeIntervalText;
    private boolean autoUpdate;
	/**
	 * Broadcast after each unit change, with extra "solo.weather.unit" set to "C" or "F".
	 */
	public static final String ACTION_WEATHERCLOCK_REFRESH_UNIT = "home.solo.launcher.free.ACTION.WEATHERUNIT_CHANGED";
	/**
	 * Broadcast with no extras after a new interval is saved.
	 */
	public final static String ACTION_WEATHERCLOCK_UPDATE_INTERVAL = "home.solo.launcher.free.ACTION_WEATHER_UPDATE_INTERVAL";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        sharedPreferences = getSharedPreferences("weather_settings",
                Context.MODE_PRIVATE);

        celsiusToggleBtn = (ToggleButton) findViewById(R.id.celsius);
        fahrenheitToggleBtn = (ToggleButton) findViewById(R.id.fahrenheit);

        celsiusToggleBtn.setOnCheckedChangeListener(this);
        fahrenheitToggleBtn.setOnCheckedChangeListener(this);

        // Called after the listener is attached, so a toggle whose state changes here also fires
        // onCheckedChanged, which saves and broadcasts the unit again.
        readTemperatureUnit();

        ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes this screen and starts MainActivity explicitly, as onBackPressed also
                // does.
                SettingsActivity.this.finish();
                startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        final ImageView autoUpdateSwitch = (ImageView) findViewById(R.id.auto_update_switch);
        // Defaults to on when nothing has been saved yet.
        autoUpdate = sharedPreferences.getBoolean("auto_update", true);
        if (autoUpdate) {
            autoUpdateSwitch.setBackgroundResource(R.drawable.switch_on);
        } else {
            autoUpdateSwitch.setBackgroundResource(R.drawable.switch_off);
        }

        autoUpdateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, updates the switch image and commits the new value at once.
                autoUpdate = !autoUpdate;
                if (autoUpdate) {
                    autoUpdateSwitch.setBackgroundResource(R.drawable.switch_on);
                } else {
                    autoUpdateSwitch.setBackgroundResource(R.drawable.switch_off);
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("auto_update", autoUpdate);
                editor.commit();
            }
        });

        View updateTimeInterval = findViewById(R.id.update_time_interval);
        mTimeIntervalText = (TextView) findViewById(R.id.time_interval_text);
        updateTimeInterval.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSettingsIntervalDialog();
			}
		});
        View windUnit = findViewById(R.id.wind_unit);
        windUnit.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
			}
		});
        setUpInterval();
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
    
    private void showSettingsIntervalDialog(){
    	// Maps stored minutes to a list index as minutes/60 - 1, e.g. 180 gives 2. The index is
    	// clamped to 0..4, so an odd stored value still selects a row.
    	int checked = getAutoUpdateInterval()/60 - 1;
    	checked = Math.max(0, Math.min(4, checked));
    	AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK)
        .setIconAttribute(android.R.attr.alertDialogIcon)
        .setTitle(R.string.weather_update_interval)
        .setSingleChoiceItems(R.array.weather_intervals, checked, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	// Turns the row index back into minutes, e.g. row 2 saves 180; the value is
            	// committed before the broadcast is sent.
            	setAutoUpdateInterval((whichButton + 1) * 60);
            	Intent intent = new Intent();
        		intent.setAction(ACTION_WEATHERCLOCK_UPDATE_INTERVAL);
        		sendBroadcast(intent);
        		dialog.dismiss();
        		// Refreshes the summary text to show the newly chosen row.
        		setUpInterval();
            }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        })
        .create();
    	dialog.show();
    }
    
    /**
     * Shows the interval's label with the same minutes/60 - 1 mapping, clamped to the array's
     * bounds instead of a fixed 4.
     */
    private void setUpInterval(){
    	String[] array = getResources().getStringArray(R.array.weather_intervals);
    	int selected = getAutoUpdateInterval()/60 - 1;
    	selected = Math.max(0, Math.min(selected, array.length-1));
    	mTimeIntervalText.setText(array[selected]);
    }
    private int getAutoUpdateInterval() {
    	// Uses the "weather" file, not the "weather_settings" file held in sharedPreferences.
    	SharedPreferences sp = getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        // The default of 60 minutes maps to index 0.
        return sp.getInt(WEATHER_AUTO_UPDATE_INTERVAL, 60);
    }
    private static final String WEATHER = "weather";
    private static final String WEATHER_AUTO_UPDATE_INTERVAL = "auto_update_interval";
    
    private void setAutoUpdateInterval(int minute) {
    	SharedPreferences sp = getSharedPreferences(WEATHER, Context.MODE_PRIVATE);
        sp.edit().putInt(WEATHER_AUTO_UPDATE_INTERVAL, minute).commit();
    }

    private void readTemperatureUnit() {
        // 1 = Celsius, 2 = Fahrenheit
        int temperatureUnit = sharedPreferences.getInt("temperature_unit", 1);
        switch (temperatureUnit) {
            case 1:
                celsiusToggleBtn.setChecked(true);
                fahrenheitToggleBtn.setChecked(false);
                break;
            case 2:
                fahrenheitToggleBtn.setChecked(true);
                celsiusToggleBtn.setChecked(false);
                break;
            // Any other stored value is shown as Fahrenheit.
            default:
                fahrenheitToggleBtn.setChecked(true);
                celsiusToggleBtn.setChecked(false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.celsius:
                if (isChecked) {
                    saveTemperatureUnit(1);
                }
                swapChecked(isChecked, fahrenheitToggleBtn);
                break;
            case R.id.fahrenheit:
                if (isChecked) {
                    saveTemperatureUnit(2);
                }
                swapChecked(isChecked, celsiusToggleBtn);
                break;
            default:
                break;
        }
    }

    /**
     * Commits before broadcasting the unit.
     */
    private void saveTemperatureUnit(int unit) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("temperature_unit", unit);
        editor.commit();
        sendBroadcastToLauncher(unit);
    }

    private void sendBroadcastToLauncher(int unit) {
    	// Starts as "F", so any value other than 1 or 2 is sent as Fahrenheit.
    	String temperatureUnit = "F";
        switch(unit){
        case 1:
        	temperatureUnit = "C";
        	break;
        case 2:
        	temperatureUnit = "F";
        	break;
        }
        Intent intent = new Intent(ACTION_WEATHERCLOCK_REFRESH_UNIT);
        intent.putExtra("solo.weather.unit", temperatureUnit);
        sendBroadcast(intent);
    }

    /**
     * Sets the other toggle to the opposite of isChecked.
     */
    private void swapChecked(boolean isChecked, ToggleButton toggleButton) {
        if (isChecked) {
            toggleButton.setChecked(false);
        } else {
            toggleButton.setChecked(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Besides the normal back handling, also opens MainActivity with the reverse slide
        // animation.
        super.onBackPressed();
        startActivity(new Intent(SettingsActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }
}
