/*
 * Sets both saturation and value of an attached ColorPicker from one touch position: the left half
 * raises saturation at full value, and the right half lowers value at full saturation. It writes
 * picker.hsv, calls changed(), and places its thumb at the position worked back from the picker's
 * current colour.
 */
package home.solo.plugin.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Saturation/value bar of a ColorPicker: from white through the pure hue (middle) to black.
 */
public class SVBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	ColorPicker picker;

	public SVBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The bar position 0..1 of the picker's saturation and value.
	 */
	private float position() {
		// This inverts the touch mapping. A value below 1 puts the thumb right of the middle, so
		// value 0.5 sits at 0.75; otherwise saturation alone decides, so saturation 0.5 sits at
		// 0.25.
		return picker.hsv[2] < 1f ? 1f - picker.hsv[2] / 2 : picker.hsv[1] / 2;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (picker != null && (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE)) {
			// For example, p 0.25 gives saturation 0.5 and value 1, while p 0.75 gives saturation
			// 1 and value 0.5.
			float p = Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
			picker.hsv[1] = Math.min(1f, p * 2);
			picker.hsv[2] = Math.min(1f, 2 - p * 2);
			picker.changed();
		}
		return true;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (picker == null) {
			return;
		}
		int hue = Color.HSVToColor(new float[] { picker.hsv[0], 1f, 1f });
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, new int[] { Color.WHITE, hue,
				Color.BLACK }, null, Shader.TileMode.CLAMP));
		canvas.drawRect(0, getHeight() / 4f, getWidth(), getHeight() * 3 / 4f, paint);
		paint.setShader(null);
		// The thumb is drawn opaque whatever alpha the picker holds.
		paint.setColor(picker.getColor() | 0xFF000000);
		canvas.drawCircle(position() * getWidth(), getHeight() / 2f, getHeight() / 2f, paint);
	}
}
