/*
 * Lets the user pick a tint for the weather widget and previews it live on a sample widget drawn
 * with the stored skin. The picker reports each change to onColorChanged, which repaints the
 * preview through applyColor. Leaving by the save button or the Back key stores the chosen color
 * in preferences and broadcasts the skin-changed action with the skin name and color, then closes.
 */
package home.solo.plugin.weather;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import home.solo.plugin.weather.util.ThemeHelper;
import home.solo.plugin.weather.view.ColorChangeListener;
import home.solo.plugin.weather.view.ColorPicker;
import home.solo.plugin.weather.view.OpacityBar;
import home.solo.plugin.weather.view.SVBar;

public class WidgetColorActivity extends Activity implements View.OnClickListener,
		ColorChangeListener {
	private LinearLayout saveButton;
	private TextView titleView;
	private View previewView;
	private ImageView weatherIconOne;
	private ImageView weatherIconTwo;
	private ImageView weatherIconThree;
	private ImageView weatherIconFour;
	private ImageView weatherIconFive;
	private ImageView weatherIconSix;
	private TextView dateView;
	private TextView conditionView;
	private ImageView temperatureIcon;
	private TextView locationView;
	private TextView temperatureView;
	private ColorPicker colorPicker;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.widget_skin);
		saveButton = (LinearLayout) findViewById(R.id.button_back_layout);
		titleView = (TextView) findViewById(R.id.window_title);
		previewView = (View) findViewById(R.id.default_skin);
		weatherIconOne = (ImageView) findViewById(R.id.weatherInfo_one_icon);
		weatherIconTwo = (ImageView) findViewById(R.id.weatherInfo_two_icon);
		weatherIconThree = (ImageView) findViewById(R.id.weatherInfo_three_icon);
		weatherIconFour = (ImageView) findViewById(R.id.weatherInfo_four_icon);
		weatherIconFive = (ImageView) findViewById(R.id.weatherInfo_five_icon);
		weatherIconSix = (ImageView) findViewById(R.id.weatherInfo_six_icon);
		dateView = (TextView) findViewById(R.id.date);
		conditionView = (TextView) findViewById(R.id.condition);
		temperatureIcon = (ImageView) findViewById(R.id.temperature_icon);
		locationView = (TextView) findViewById(R.id.location);
		temperatureView = (TextView) findViewById(R.id.temperature);
		colorPicker = (ColorPicker) findViewById(R.id.widget_color_picker);
		// The saturation/value and opacity bars are attached to the picker, so moving them changes
		// the picker's color and reaches onColorChanged as well.
		SVBar sBar = (SVBar) findViewById(R.id.widget_color_svBar);
		OpacityBar opacityBar = (OpacityBar) findViewById(R.id.widget_color_opacityBar);

		titleView.setText(R.string.custom_color);
		// Fixed sample text, so the preview looks like a filled widget without real weather data.
		locationView.setText("New York");
		conditionView.setText("Fair");
		dateView.setText("12/14");
		temperatureView.setText("3~11\u00b0C");
		saveButton.setOnClickListener(this);
		colorPicker.setOnColorChangedListener(this);
		colorPicker.addSVBar(sBar);
		colorPicker.addOpacityBar(opacityBar);
		String skinName = ThemeHelper.getWidgetSkin(this);
		// getIdentifier returns 0 when no drawable has the stored skin name, and the preview is
		// then left without a background.
		int skinResId = getResources().getIdentifier(skinName, "drawable",
				getPackageName());
		if (skinResId != 0) {
			this.previewView.setBackgroundResource(skinResId);
		} else {
			this.previewView.setBackgroundDrawable(null);
		}
		// The stored color tints the preview before the picker is set, so the preview is correct
		// even if setting the picker reports no change.
		int colorInt = ThemeHelper.getWidgetColor(this);
		applyColor(colorInt);
		colorPicker.setOriginalColor(colorInt);
		colorPicker.setColor(colorInt);
	}

	/**
	 * Commits the color before broadcasting, so a receiver that reads the preferences after the
	 * broadcast sees the new value. ClockWidgetProvider reacts to this action by refreshing all
	 * its widgets while the screen is on.
	 */
	private void saveAndExit() {
		int colorInt = colorPicker.getColor();
		SharedPreferences.Editor editor = ThemeHelper.getEditor(this);
		editor.putInt("widget_weather_color", colorInt);
		editor.commit();
		Intent i = new Intent();
		i.putExtra("widget_weather_skin", ThemeHelper.getWidgetSkin(this));
		i.putExtra("widget_weather_color", colorPicker.getColor());
		i.setAction("home.solo.launcher.free.ACTION.WEATHERSKIN_CHANGED");
		this.sendBroadcast(i);
		this.finish();
	}

	@Override
	public void onClick(final View view) {
		// Only the save button is wired to this listener, so other ids fall through.
		switch (view.getId()) {
		case R.id.button_back_layout:
			saveAndExit();
			break;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		switch (keyCode) {
		// The Back key also saves before the default handling runs.
		case KeyEvent.KEYCODE_BACK:
			saveAndExit();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * SRC_IN keeps each icon's shape and alpha but replaces its pixels with the color, so the
	 * icons take the tint exactly while the text views just take it as text color.
	 */
	private void applyColor(int color) {
		weatherIconOne.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		weatherIconTwo.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		weatherIconThree.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		weatherIconFour.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		weatherIconFive.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		weatherIconSix.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		temperatureIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		dateView.setTextColor(color);
		conditionView.setTextColor(color);
		locationView.setTextColor(color);
		temperatureView.setTextColor(color);
	}

	/**
	 * Only the preview changes here; nothing is stored until saveAndExit.
	 */
	@Override
	public final void onColorChanged(final int color) {
		applyColor(color);
	}
}
