/*
 * Draws one dot per page of an attached ViewPager and fills the dot of the page last selected.
 * setViewPager makes this view the pager's page listener and reads the starting page. After that,
 * each page event updates the view where needed and is handed on to the listener given to
 * setOnPageChangeListener. Other code therefore registers with this view, not with the pager.
 */
package home.solo.plugin.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a ViewPager, one per page, the current one filled. It listens to the pager
 * and passes each page event on to its own listener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ViewPager viewPager;

	private ViewPager.OnPageChangeListener listener;

	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
		// This takes the pager's listener slot, so a listener set directly on the pager afterwards
		// would stop this view from following the pages.
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no pager or no adapter the count is 0, and nothing is drawn.
		int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
		// The radius is a quarter of the height, so each dot spans the middle half of the view.
		// Centres sit two diameters apart and the row is centred: width 200, height 20 and three
		// pages give radius 5, step 20 and x = (200 - 40) / 2 = 80, so dots at 80, 100 and 120.
		float radius = getHeight() / 4f, step = radius * 4;
		float x = (getWidth() - step * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			// Only the selected dot is filled; the others are drawn as outlines.
			paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection moves the filled dot; scroll events are forwarded without a redraw.
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
