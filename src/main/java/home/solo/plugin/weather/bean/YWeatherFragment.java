/*
 * Shows one city's weather in a pull-to-refresh list whose adapter and refresh listener are both
 * given this fragment. Scrolling the list is turned into an alpha that the host WeatherActivity
 * applies to its image. The two-argument constructor supplies the activity, city and loading
 * animation; after the framework re-creates the fragment only the activity is restored, in
 * onAttach.
 */
package home.solo.plugin.weather.bean;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ListView;

import home.solo.plugin.pulltorefreshlib.PullToRefreshBase;
import home.solo.plugin.pulltorefreshlib.PullToRefreshListView;

import home.solo.plugin.weather.R;
import home.solo.plugin.weather.WeatherActivity;
import home.solo.plugin.weather.view.ListScrollHelper;

public class YWeatherFragment extends Fragment implements
		home.solo.plugin.weather.view.ScrollListener {
	/**
	 * The framework needs a no-arg constructor to re-create the fragment. When it is used,
	 * weatherActivity is filled in onAttach, while cityWeather and loadingAnimation stay null.
	 */
	public YWeatherFragment() {
	}

	/**
	 * Data of the city this page shows.
	 */
	CityWeather cityWeather;
	Animation loadingAnimation;
	PullToRefreshListView pullToRefreshView;
	WeatherActivity weatherActivity;
	WeatherListAdapter listAdapter;

	public YWeatherFragment(final WeatherActivity weatherActivity,
			final CityWeather cityWeather) {
		this.weatherActivity = weatherActivity;
		this.cityWeather = cityWeather;
		// Needs a non-null activity to load the animation; the linear interpolator set next keeps
		// its speed constant instead of easing in and out.
		loadingAnimation = AnimationUtils.loadAnimation(this.weatherActivity,
				R.anim.loading);
		// 加在动画效果
		loadingAnimation.setInterpolator(new LinearInterpolator());
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Set only when the no-arg constructor was used; a host of another type fails with its own
		// description in the message.
		if (this.weatherActivity == null) {
			try {
				this.weatherActivity = (WeatherActivity) activity;
			} catch (final ClassCastException e) {
				throw new ClassCastException(new StringBuilder()
						.append(activity.toString()).append(" is not WeatherActivity")
						.toString());
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		setUserVisibleHint(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without a parent; the framework attaches the returned view to the container
		// itself.
		final View view = LayoutInflater.from(this.weatherActivity).inflate(
				R.layout.weather_fragment, null);
		this.pullToRefreshView = (PullToRefreshListView) view
				.findViewById(R.id.list);
		final ListView lv = this.pullToRefreshView.getRefreshableView();
		lv.setSelector(R.drawable.corners_bg_alpha);
		listAdapter = new WeatherListAdapter(this);
		lv.setAdapter(listAdapter);
		// The helper reports the list's scroll position to onScrollChanged.
		new ListScrollHelper(lv).setScrollListener(this);
		// Lets the user keep scrolling the list while a refresh is running.
		this.pullToRefreshView.setScrollingWhileRefreshingEnabled(true);
		this.pullToRefreshView.setState(PullToRefreshBase.State.RESET, false);
		this.pullToRefreshView
				.setOnRefreshListener(new WeatherRefreshListener(this));

		return view;
	}

	/**
	 * Only positions set automatically change the image. Example: value -125 gives alpha 125/250 =
	 * 0.5, and value -400 gives 1.6, clamped to 1.
	 */
	@Override
	public final void onScrollChanged(final int value, final boolean autoSet) {
		if (autoSet) {
			// pulling down up to 250 pixels maps to an alpha of 0..1
			float alpha = -value / 250.0F;
			if (alpha > 1) {
				alpha = 1F;
			}
			Math.max(-250, value);
			weatherActivity.setImageAlpha(alpha);
		}
	}
}
