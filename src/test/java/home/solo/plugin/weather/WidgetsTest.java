/*
 * Checks the widget appearance screens and the simple home-screen widget. skinPicker and
 * colorPicker drive WidgetSkinActivity and WidgetColorActivity, reading back the stored skin and
 * colour through ThemeHelper and the last WEATHERSKIN_CHANGED broadcast. simpleWidget sends an
 * update to WeatherWidgetProvider as the system would, then checks that WeatherService is started,
 * that tapping the widget opens WeatherActivity, and that the service's time-tick receiver pushes
 * new views until the service is destroyed.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import home.solo.plugin.weather.util.ThemeHelper;
import home.solo.plugin.weather.view.ColorPicker;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Asserts the last broadcast is a skin change carrying both extras, and returns it; because
	 * getIntExtra defaults to 0, a missing colour extra passes only when the expected colour is
	 * fully clear.
	 */
	private Intent lastSkinChange(String skin, int color) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent i = sent.get(sent.size() - 1);
		assertEquals("home.solo.launcher.free.ACTION.WEATHERSKIN_CHANGED", i.getAction());
		assertEquals(skin, i.getStringExtra("widget_weather_skin"));
		assertEquals(color, i.getIntExtra("widget_weather_color", 0));
		return i;
	}

	private static void touch(View v, float x, float y) {
		// Only ACTION_DOWN is sent; the assertions that follow show the pickers act on the press
		// point alone, with no move or up event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Six skins, each shown by its drawable; a pick is stored and broadcast. */
	@Test
	public void skinPicker() {
		WidgetSkinActivity a = Robolectric.buildActivity(WidgetSkinActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.skin_list);
		assertEquals(6, list.getAdapter().getCount());
		ImageView row = (ImageView) list.getAdapter().getView(0, null, list);
		assertEquals(R.drawable.launcher_default_home_wallpaper, shadowOf(row.getDrawable()).getCreatedFromResId());
		// The colour is stored before the pick so the broadcast can be checked to carry the
		// already saved colour rather than a default.
		ThemeHelper.getEditor(a).putInt("widget_weather_color", Color.YELLOW).commit();

		// Row 2 of the six is the pink skin.
		shadowOf(list).performItemClick(2);
		assertEquals("skin_widget_weather_pink", ThemeHelper.getWidgetSkin(a));
		lastSkinChange("skin_widget_weather_pink", Color.YELLOW);
		a.findViewById(R.id.button_back_layout).performClick();
		assertTrue(a.isFinishing());
	}

	/** Starts from the stored colour; wheel and bars tint the preview; leaving saves. */
	@Test
	public void colorPicker() {
		ThemeHelper.getEditor(app).putInt("widget_weather_color", Color.GRAY)
				.putString("widget_weather_skin", "skin_widget_weather_glass").commit();
		WidgetColorActivity a = Robolectric.buildActivity(WidgetColorActivity.class).setup().get();
		ColorPicker picker = (ColorPicker) a.findViewById(R.id.widget_color_picker);
		TextView location = (TextView) a.findViewById(R.id.location);
		assertEquals(Color.GRAY, location.getCurrentTextColor());
		assertEquals(R.drawable.skin_widget_weather_glass,
				shadowOf(a.findViewById(R.id.default_skin).getBackground()).getCreatedFromResId());

		// Right of the centre is hue 0; 3/4 along the SV bar is half value; the opacity bar's left is clear.
		touch(picker, picker.getWidth() - 1, picker.getHeight() / 2f);
		assertEquals(Color.RED, location.getCurrentTextColor());
		View sv = a.findViewById(R.id.widget_color_svBar);
		touch(sv, sv.getWidth() * 0.75f, 1);
		// Hue 0 at full saturation and value 0.5 is a dark red: the SV bar changed only the value
		// and kept the wheel's hue.
		assertEquals(Color.HSVToColor(new float[] { 0, 1, 0.5f }), picker.getColor());
		touch(a.findViewById(R.id.widget_color_opacityBar), 0, 1);
		int picked = picker.getColor();
		// The picked colour has alpha 0, and the preview text takes that same fully clear colour.
		assertEquals(0, Color.alpha(picked));
		assertEquals(picked, location.getCurrentTextColor());

		// Back through onKeyDown saves the colour and finishes; the broadcast still carries the
		// glass skin stored before the activity started.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(picked, ThemeHelper.getWidgetColor(a));
		lastSkinChange("skin_widget_weather_glass", picked);

		// The back button saves too; the next picker starts from the saved colour.
		a = Robolectric.buildActivity(WidgetColorActivity.class).setup().get();
		picker = (ColorPicker) a.findViewById(R.id.widget_color_picker);
		// The new activity starts from the colour the first one saved.
		assertEquals(picked, picker.getColor());
		picker.setColor(Color.BLUE);
		a.findViewById(R.id.button_back_layout).performClick();
		assertEquals(Color.BLUE, ThemeHelper.getWidgetColor(a));
	}

	/**
	 * True while any registered receiver listens for ACTION_TIME_TICK, which WeatherService
	 * registers on create.
	 */
	private boolean tickRegistered() {
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK)) {
				return true;
			}
		}
		return false;
	}

	/** An update (as the system sends it) starts WeatherService and taps open WeatherActivity. */
	@Test
	public void simpleWidget() {
		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// The host keeps only the last views pushed, as after its restart.
		shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
		// createWidget binds an id to the provider and layout; clearing started services
		// afterwards makes the next one checked come from the update below.
		int id = shadowOf(manager).createWidget(WeatherWidgetProvider.class, R.layout.weather_widget);
		shadowOf(app).clearStartedServices();
		new WeatherWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		assertEquals(WeatherService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The host's view is inflated from the last RemoteViews pushed, so its click handler is
		// the one the provider set.
		shadowOf(manager).getViewFor(id).findViewById(R.id.ll_root).performClick();
		assertEquals(WeatherActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ServiceController<WeatherService> service = Robolectric.buildService(WeatherService.class).create();
		assertTrue(tickRegistered());
		// A tick refreshes the widget: the host gets new views.
		View before = shadowOf(manager).getViewFor(id);
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		// Reference comparison: since views are recreated on each update, a different View object
		// means the tick pushed an update.
		assertTrue(before != shadowOf(manager).getViewFor(id));
		service.destroy();
		// Destroying the service unregisters the tick receiver.
		assertTrue(!tickRegistered());
	}
}
