/*
 * Shows a list of widget skins, each a SkinItem holding a drawable name. The adapter and
 * item-click listener are built with this activity after skins is filled, so the list has its
 * entries when it is set.
 */
package home.solo.plugin.weather;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class WidgetSkinActivity extends Activity implements View.OnClickListener {
	private LinearLayout backButton;
	private TextView titleView;
	private ListView skinListView;
	private SkinAdapter skinAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.skin_picker);
		backButton = (LinearLayout) findViewById(R.id.button_back_layout);
		titleView = (TextView) findViewById(R.id.window_title);
		titleView.setText(R.string.skin_selector);
		backButton.setOnClickListener(this);
		skinListView = (ListView) findViewById(R.id.skin_list);
		skins = new ArrayList();
		// Each entry is a drawable resource name; a name that matches no drawable gives the
		// preview no background in WidgetColorActivity.
		String[] names = { "", "skin_widget_weather_leaf",
				"skin_widget_weather_pink", "skin_widget_weather_glass",
				"skin_widget_weather_white", "skin_widget_weather_black" };
		for (String name : names) {
			SkinItem item = new SkinItem(this);
			item.skinName = name;
			skins.add(item);
		}
		skinAdapter = new SkinAdapter(this, this);
		skinListView.setAdapter(skinAdapter);
		skinListView.setOnItemClickListener(new SkinClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.button_back_layout:
			// The back button only closes the screen; nothing is saved here.
			finish();
			break;
		}
	}

	/**
	 * Package-private, so other classes in this package can reach the list through the activity.
	 */
	ArrayList skins;
}
