package home.solo.plugin.weather;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the launcher-side screens: a support FragmentActivity, so they have the support
 * fragment and loader managers.
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * The screen's back button (R.id.back_btn) goes back as the Back key does.
	 */
	protected void setBackBtnOnClickListener() {
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
