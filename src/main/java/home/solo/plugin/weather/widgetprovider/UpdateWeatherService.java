/*
 * Whatever intent it receives, broadcasts the launcher's weather-changed action from a worker
 * thread, so receivers of that action can refresh their weather display.
 */
package home.solo.plugin.weather.widgetprovider;

import android.app.IntentService;
import android.content.Intent;

public class UpdateWeatherService extends IntentService {

    public static final String BACKGROUND_UPDATE = "backgroundUpdate";


    public UpdateWeatherService(String name) {
        super(name);
    }

    public  UpdateWeatherService(){

        super("UpdateWeatherService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        getApplication().sendBroadcast(new Intent("home.solo.launcher.free.ACTION.WEATHER_CHANGED"));
    }
}
