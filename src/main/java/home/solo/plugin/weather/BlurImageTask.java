package home.solo.plugin.weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Makes WeatherActivity's blurred background file from its background picture: shrunk to an eighth
 * and smoothed back up.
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
		try {
			Bitmap image = BitmapFactory.decodeResource(activity.getResources(), R.drawable.weather_background);
			int width = image.getWidth(), height = image.getHeight();
			Bitmap small = Bitmap.createScaledBitmap(image, Math.max(1, width / 8), Math.max(1, height / 8), true);
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createScaledBitmap(small, width, height, true).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			file.delete();
		}
	}
}
