/*
 * First-run screen that shows a license agreement with the privacy term underlined, tinted and
 * clickable. The user must press start to continue. Pressing start saves show_splash as false so
 * later launches skip straight to MainActivity. The back button is disabled while the screen is
 * shown.
 */
package home.solo.plugin.weather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

public class SplashActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Once the flag is false the splash layout is never inflated, and this activity closes
		// right after launching MainActivity.
		if (!shouldShowSplash()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			final String privacy = getString(R.string.privacy);
			String agreement = getString(R.string.license_agreement, privacy);
			int start = agreement.lastIndexOf(privacy);
			int end = agreement.lastIndexOf(privacy) + privacy.length();
			TextView licenseAgreement = (TextView) findViewById(R.id.license_agreement);
			SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(agreement);
			spannableStringBuilder.setSpan(new UnderlineSpan(), start, end, 0);
			spannableStringBuilder.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.transparent_text)), start, end, 0);
			// SplashLinkSpan covers the same range as the underline and color, so the styled text
			// is also the tap target.
			spannableStringBuilder.setSpan(new SplashLinkSpan(this), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			licenseAgreement.setText(spannableStringBuilder);
			// Without LinkMovementMethod the TextView does not dispatch taps to the clickable
			// span.
			licenseAgreement.setMovementMethod(LinkMovementMethod.getInstance());
			findViewById(R.id.layout_start_btn).setOnClickListener(this);
		}
	}

	/**
	 * Left empty so back cannot dismiss the splash. The user has to press the start button.
	 */
	@Override
	public void onBackPressed() {
	}

	private boolean shouldShowSplash() {
		// Same file and key as in onClick. A missing key defaults to true, so a first launch shows
		// the splash.
		SharedPreferences settings = getSharedPreferences("home.solo.plugin.weather_preferences", Context.MODE_PRIVATE);
		return settings.getBoolean("show_splash", true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_start_btn:
			SharedPreferences settings = getSharedPreferences("home.solo.plugin.weather_preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("show_splash", false);
			// commit writes synchronously, so the flag is saved before MainActivity starts and the
			// splash is not shown again on the next launch.
			editor.commit();
			finish();
			startActivity(new Intent(this, MainActivity.class));
			break;

		default:
			break;
		}
	}

}
