package home.solo.plugin.weather;

import android.app.Activity;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The privacy link of the splash agreement: a click opens PrivacyActivity.
 */
public class SplashLinkSpan extends ClickableSpan {
	private final Activity mActivity;

	public SplashLinkSpan(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View widget) {
		mActivity.startActivity(new Intent(mActivity, PrivacyActivity.class));
	}
}
