package home.solo.plugin.weather;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import home.solo.plugin.weather.util.ThemeHelper;

/**
 * Stores the picked skin and tells the widgets to redraw, with the extras of
 * WidgetColorActivity's saveAndExit.
 */
class SkinClickListener implements AdapterView.OnItemClickListener {
	private final WidgetSkinActivity activity;

	SkinClickListener(final WidgetSkinActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		String skin = ((SkinItem) activity.skins.get(position)).skinName;
		ThemeHelper.getEditor(activity).putString("widget_weather_skin", skin).commit();
		Intent i = new Intent("home.solo.launcher.free.ACTION.WEATHERSKIN_CHANGED");
		i.putExtra("widget_weather_skin", skin);
		i.putExtra("widget_weather_color", ThemeHelper.getWidgetColor(activity));
		activity.sendBroadcast(i);
	}
}
