package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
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

@RunWith(RobolectricTestRunner.class)
public class WidgetPickerTest {
	private static final String SKIN_CHANGED = "home.solo.launcher.free.ACTION.WEATHERSKIN_CHANGED";

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		return sent.get(sent.size() - 1);
	}

	private static void touch(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	private static int drawableRes(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** J17: six skins, each shown by its drawable; a pick is stored and broadcast. */
	@Test
	public void skinPicker() {
		WidgetSkinActivity a = Robolectric.buildActivity(WidgetSkinActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.skin_list);
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(R.drawable.launcher_default_home_wallpaper,
				drawableRes((ImageView) list.getAdapter().getView(0, null, list)));
		assertEquals(R.drawable.skin_widget_weather_black,
				drawableRes((ImageView) list.getAdapter().getView(5, null, list)));
		ThemeHelper.getEditor(a).putInt("widget_weather_color", Color.YELLOW).commit();

		shadowOf(list).performItemClick(2);
		assertEquals("skin_widget_weather_pink", ThemeHelper.getWidgetSkin(a));
		Intent sent = lastBroadcast();
		assertEquals(SKIN_CHANGED, sent.getAction());
		assertEquals("skin_widget_weather_pink", sent.getStringExtra("widget_weather_skin"));
		assertEquals(Color.YELLOW, sent.getIntExtra("widget_weather_color", 0));

		a.findViewById(R.id.button_back_layout).performClick();
		assertTrue(a.isFinishing());
	}

	/** J18: starts from the stored colour; wheel and bars tint the preview; leaving saves. */
	@Test
	public void colorPicker() {
		ThemeHelper.getEditor(app).putInt("widget_weather_color", Color.GREEN)
				.putString("widget_weather_skin", "skin_widget_weather_glass").commit();
		WidgetColorActivity a = Robolectric.buildActivity(WidgetColorActivity.class).setup().get();
		ColorPicker picker = (ColorPicker) a.findViewById(R.id.widget_color_picker);
		TextView location = (TextView) a.findViewById(R.id.location);
		assertEquals(Color.GREEN, picker.getColor());
		assertEquals(Color.GREEN, location.getCurrentTextColor());
		assertEquals(R.drawable.skin_widget_weather_glass,
				shadowOf(a.findViewById(R.id.default_skin).getBackground()).getCreatedFromResId());

		// Right of the centre is hue 0.
		touch(picker, picker.getWidth() - 1, picker.getHeight() / 2f);
		assertEquals(Color.RED, picker.getColor());
		assertEquals(Color.RED, location.getCurrentTextColor());
		// Three quarters along the SV bar: full saturation, half value.
		View sv = a.findViewById(R.id.widget_color_svBar);
		touch(sv, sv.getWidth() * 0.75f, 1);
		assertEquals(Color.HSVToColor(new float[] { 0, 1, 0.5f }), picker.getColor());
		// The left end of the opacity bar is transparent.
		touch(a.findViewById(R.id.widget_color_opacityBar), 0, 1);
		int picked = picker.getColor();
		assertEquals(0, Color.alpha(picked));
		assertEquals(picked, location.getCurrentTextColor());

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertEquals(picked, ThemeHelper.getWidgetColor(a));
		Intent sent = lastBroadcast();
		assertEquals(SKIN_CHANGED, sent.getAction());
		assertEquals("skin_widget_weather_glass", sent.getStringExtra("widget_weather_skin"));
		assertEquals(picked, sent.getIntExtra("widget_weather_color", 0));

		// The back button saves too, and a new picker starts from what was saved.
		a = Robolectric.buildActivity(WidgetColorActivity.class).setup().get();
		picker = (ColorPicker) a.findViewById(R.id.widget_color_picker);
		assertEquals(picked, picker.getColor());
		touch(picker, picker.getWidth() / 2f, picker.getHeight() - 1);
		assertNotEquals(picked, picker.getColor());
		a.findViewById(R.id.button_back_layout).performClick();
		assertTrue(a.isFinishing());
		assertEquals(picker.getColor(), ThemeHelper.getWidgetColor(a));
	}
}
