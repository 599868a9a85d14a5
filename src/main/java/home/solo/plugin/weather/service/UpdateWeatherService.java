/*
 * Handles each request by broadcasting a weather-changed action through the application context,
 * leaving the actual refresh to its receivers.
 */
package home.solo.plugin.weather.service;

import android.app.IntentService;
import android.content.Intent;

public class UpdateWeatherService extends IntentService {

    public UpdateWeatherService() {
        super("UpdateWeatherService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getApplication().sendBroadcast(new Intent("home.solo.launcher.free.ACTION.WEATHER_CHANGED"));
    }
}
