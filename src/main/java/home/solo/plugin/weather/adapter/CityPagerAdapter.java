/*
 * Shows one YWeatherFragment per city of the shared list and adds or removes those fragments in
 * one framework transaction per pager update. instantiateItem and destroyItem open that
 * transaction lazily and only queue the change. finishUpdate then commits the transaction and runs
 * it at once. Because getItemPosition marks every page as gone, notifyDataSetChanged removes and
 * recreates all of the pages.
 */
package home.solo.plugin.weather.adapter;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import home.solo.plugin.weather.WeatherActivity;
import home.solo.plugin.weather.bean.CityWeather;
import home.solo.plugin.weather.bean.YWeatherFragment;

import java.util.ArrayList;

/**
 * WeatherActivity's pages, a YWeatherFragment per city, added through the framework's fragment
 * manager. Every change of the cities builds the pages anew.
 */
public class CityPagerAdapter extends PagerAdapter {

	private WeatherActivity activity;

	private ArrayList cities;

	/**
	 * Open from the first instantiateItem or destroyItem of an update until finishUpdate, and null
	 * at other times.
	 */
	private FragmentTransaction transaction;

	public CityPagerAdapter(WeatherActivity activity, ArrayList cities) {
		this.activity = activity;
		this.cities = cities;
	}

	/**
	 * Swaps in the activity and the list; the pages follow only after notifyDataSetChanged.
	 */
	public void setCities(WeatherActivity activity, ArrayList cities) {
		this.activity = activity;
		this.cities = cities;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = activity.getFragmentManager().beginTransaction();
		}
		Fragment fragment = new YWeatherFragment(activity, (CityWeather) cities.get(position));
		// Queued into the pager's own container, which is found by its id.
		transaction.add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = activity.getFragmentManager().beginTransaction();
		}
		transaction.remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// Committing while allowing state loss keeps an update that comes after the activity
			// has saved its state from throwing.
			transaction.commitAllowingStateLoss();
			transaction = null;
			// Runs the commit at once, so each fragment's view exists when the pager next matches
			// views to fragments.
			activity.getFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A fragment that has no view yet matches no view.
		return ((Fragment) object).getView() == view;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE for every page makes the pager destroy and recreate all pages on each data
		// change.
		return POSITION_NONE;
	}
}
