package home.solo.plugin.weather;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * Shows each of the activity's skins by the drawable of its name.
 */
class SkinAdapter extends BaseAdapter {
	private final Context context;
	private final WidgetSkinActivity activity;

	SkinAdapter(final Context context, final WidgetSkinActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.skins.size();
	}

	@Override
	public Object getItem(final int position) {
		return activity.skins.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (64 * context.getResources().getDisplayMetrics().density)));
		}
		int resId = context.getResources().getIdentifier(((SkinItem) getItem(position)).skinName,
				"drawable", context.getPackageName());
		view.setImageResource(resId != 0 ? resId : R.drawable.launcher_default_home_wallpaper);
		return view;
	}
}
