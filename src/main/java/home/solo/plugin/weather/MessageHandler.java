package home.solo.plugin.weather;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * WeatherActivity's messages from its background work: 0 shows the loaded cities, 1 says there is
 * no network; both end the progress.
 */
class MessageHandler extends Handler {

	private final WeatherActivity activity;

	MessageHandler(WeatherActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			WeatherActivity.updateCityViews(activity, false);
			activity.hideProgress();
			break;
		case 1:
			activity.hideProgress();
			Toast.makeText(activity, R.string.internet_unrechable, Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
