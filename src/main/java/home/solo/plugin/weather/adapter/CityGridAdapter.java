package home.solo.plugin.weather.adapter;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import home.solo.plugin.weather.R;
import home.solo.plugin.weather.ViewState;
import home.solo.plugin.weather.WeatherActivity;
import home.solo.plugin.weather.bean.CityWeather;
import home.solo.plugin.weather.common.ConditionUtils;
import home.solo.plugin.weather.util.WeatherUtils;
import home.solo.plugin.weather.view.CirclePageIndicator;

import java.util.ArrayList;

/**
 * The edit panel's grid of cities, each cell with the city's name and weather. A tap opens the
 * city's page; in edit mode it marks the city for deletion instead (or unmarks it), the last city
 * staying. Leaving edit mode, or saveChanges, deletes the marked cities.
 */
public class CityGridAdapter extends BaseAdapter {

	private final WeatherActivity activity;

	private ArrayList cities;

	private final ArrayList deleted = new ArrayList();

	private boolean editMode;

	public CityGridAdapter(WeatherActivity activity, ArrayList cities) {
		this.activity = activity;
		this.cities = cities;
	}

	public void setCities(ArrayList cities) {
		this.cities = cities;
		deleted.retainAll(cities);
	}

	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Enters edit mode, or leaves it saving the deletions.
	 */
	public void toggleEditMode() {
		editMode = !editMode;
		if (!editMode) {
			saveChanges();
		}
	}

	/**
	 * Removes the marked cities from the tables, the list and the saved WOEIDs, and rebuilds the
	 * pages. When the current city goes, the first city left becomes the current one.
	 */
	public void saveChanges() {
		if (deleted.isEmpty()) {
			return;
		}
		String current = WeatherUtils.getCurrentCity(activity);
		boolean currentDeleted = false;
		for (Object city : deleted) {
			String woeid = ((CityWeather) city).getWoeid();
			activity.deleteCityData(woeid);
			cities.remove(city);
			currentDeleted |= woeid.equals(current);
		}
		if (currentDeleted) {
			CityWeather first = (CityWeather) cities.get(0);
			WeatherUtils.setCurrentCity(activity, first.getWoeid());
			first.setCurrent(true);
		}
		deleted.clear();
		activity.saveCities(cities);
		notifyDataSetChanged();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_city_weather);
		if (pager.getAdapter() != null) {
			pager.getAdapter().notifyDataSetChanged();
			// The title follows the page the pager is left on.
			((CirclePageIndicator) activity.findViewById(R.id.pager_indicator)).onPageSelected(pager.getCurrentItem());
		}
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_city_grid, parent, false);
		}
		final CityWeather city = (CityWeather) cities.get(position);
		((TextView) convertView.findViewById(R.id.textview_grid_city)).setText(city.getLocation().getCity());
		if (city.getCondition() != null) {
			int code = Integer.parseInt(city.getCondition().getCode());
			((ImageView) convertView.findViewById(R.id.imageview_grid_weather)).setImageResource(ConditionUtils
					.getConditionSmallResource(code));
			((TextView) convertView.findViewById(R.id.textview_grid_weather)).setText(ConditionUtils.getConditionText(
					activity, code));
		}
		convertView.findViewById(R.id.imageview_grid_delete).setVisibility(editMode ? View.VISIBLE : View.GONE);
		convertView.setAlpha(deleted.contains(city) ? 0.3F : 1F);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!editMode) {
					activity.showView(ViewState.MainView, position);
				} else if (deleted.contains(city)) {
					deleted.remove(city);
				} else if (deleted.size() < cities.size() - 1) {
					deleted.add(city);
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}
}
