package home.solo.plugin.weather;

import android.graphics.BitmapFactory;

import home.solo.plugin.weather.widget.Blur;
import home.solo.plugin.weather.widget.ImageUtils;

import java.io.File;

/**
 * Makes WeatherActivity's blurred background file from its background picture.
 */
class BlurImageTask implements Runnable {

	private final WeatherActivity activity;

	private final File file;

	BlurImageTask(WeatherActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void run() {
		ImageUtils.storeImage(Blur.fastblur(activity, BitmapFactory.decodeResource(activity.getResources(),
				R.drawable.weather_background), 12), file);
	}
}
