package home.solo.plugin.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A hue wheel: touching it picks the hue. The centre shows the original colour (left half) and the
 * current one (right half); the attached SVBar and OpacityBar set saturation/value and opacity.
 */
public class ColorPicker extends View {
	private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
			0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	final float[] hsv = { 0f, 1f, 1f };
	int alpha = 0xFF;
	private int originalColor;
	private SVBar svBar;
	private OpacityBar opacityBar;
	private ColorChangeListener listener;

	public ColorPicker(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(final ColorChangeListener listener) {
		this.listener = listener;
	}

	public void addSVBar(final SVBar bar) {
		svBar = bar;
		bar.picker = this;
	}

	public void addOpacityBar(final OpacityBar bar) {
		opacityBar = bar;
		bar.picker = this;
	}

	public void setOriginalColor(final int color) {
		originalColor = color;
		invalidate();
	}

	public void setColor(final int color) {
		Color.colorToHSV(color, hsv);
		alpha = Color.alpha(color);
		changed();
	}

	public int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	/**
	 * Redraws the wheel and the bars and tells the listener.
	 */
	void changed() {
		invalidate();
		if (svBar != null) {
			svBar.invalidate();
		}
		if (opacityBar != null) {
			opacityBar.invalidate();
		}
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
				|| event.getAction() == MotionEvent.ACTION_MOVE) {
			double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f,
					event.getX() - getWidth() / 2f));
			hsv[0] = (float) ((angle + 360) % 360);
			// The wheel shows pure hues: a touch picks one at full saturation and value.
			hsv[1] = 1f;
			hsv[2] = 1f;
			changed();
		}
		return true;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(r / 4);
		paint.setShader(new SweepGradient(cx, cy, HUES, null));
		canvas.drawCircle(cx, cy, r * 7 / 8, paint);
		paint.setShader(null);
		paint.setStyle(Paint.Style.FILL);
		oval.set(cx - r / 2, cy - r / 2, cx + r / 2, cy + r / 2);
		paint.setColor(originalColor);
		canvas.drawArc(oval, 90, 180, true, paint);
		paint.setColor(getColor());
		canvas.drawArc(oval, 270, 180, true, paint);
	}
}
