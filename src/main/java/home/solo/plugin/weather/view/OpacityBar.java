/*
 * Sets the alpha of an attached ColorPicker by touch and draws the picker's colour as a gradient
 * from transparent to opaque, with a thumb at the current alpha. It writes picker.alpha directly
 * and calls changed(), so the wheel, both bars and the picker's listener all update together.
 */
package home.solo.plugin.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Opacity bar of a ColorPicker: from transparent (left) to opaque (right).
 */
public class OpacityBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	ColorPicker picker;

	public OpacityBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (picker != null && (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE)) {
			// The touch x becomes a fraction of the width, clamped to 0..1, and Math.max(1, width)
			// avoids dividing by zero before layout. For example, x 150 on a width of 200 gives
			// 0.75 and an alpha of round(191.25) = 191.
			float p = Math.max(0f, Math.min(1f, event.getX() / Math.max(1, getWidth())));
			picker.alpha = Math.round(p * 0xFF);
			picker.changed();
		}
		return true;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (picker == null) {
			return;
		}
		int opaque = picker.getColor() | 0xFF000000;
		paint.setShader(new LinearGradient(0, 0, getWidth(), 0, opaque & 0x00FFFFFF, opaque,
				Shader.TileMode.CLAMP));
		canvas.drawRect(0, getHeight() / 4f, getWidth(), getHeight() * 3 / 4f, paint);
		paint.setShader(null);
		paint.setColor(picker.getColor());
		canvas.drawCircle(picker.alpha / 255f * getWidth(), getHeight() / 2f, getHeight() / 2f,
				paint);
	}
}
