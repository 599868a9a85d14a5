package home.solo.plugin.weather.view;

/**
 * Told by ColorPicker each time its colour changes.
 */
public interface ColorChangeListener {
	void onColorChanged(int color);
}
