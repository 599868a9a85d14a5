/*
 * Checks SplashActivity's first-run agreement screen and its one-time nature across two launches
 * in one test. The first instance verifies the privacy link's spans and click, that Back is
 * ignored, and that the start button writes show_splash as false. A second instance, created after
 * that flag is stored, must finish at once and forward to MainActivity without showing the
 * agreement.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Agreement with its privacy link, Back swallowed, start stores the flag, next launch skips. */
	@Test
	public void firstLaunchShowsAgreementThenSkips() {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		TextView agreement = (TextView) splash.findViewById(R.id.license_agreement);
		Spanned text = (Spanned) agreement.getText();
		String privacy = splash.getString(R.string.privacy);
		// lastIndexOf locates the privacy phrase inside the agreement text; the underline and link
		// spans must then cover exactly start to start + privacy.length().
		int start = text.toString().lastIndexOf(privacy);
		assertTrue(start >= 0);
		UnderlineSpan[] underlines = text.getSpans(start, start + privacy.length(), UnderlineSpan.class);
		assertEquals(start, text.getSpanStart(underlines[0]));
		assertEquals(start + privacy.length(), text.getSpanEnd(underlines[0]));
		// A zero-length query at start returns spans touching that offset, so the link span is
		// found even though only its end is checked.
		SplashLinkSpan[] links = text.getSpans(start, start, SplashLinkSpan.class);
		assertEquals(start + privacy.length(), text.getSpanEnd(links[0]));
		assertTrue(agreement.getMovementMethod() instanceof LinkMovementMethod);
		// onClick is called directly instead of routing a tap through LinkMovementMethod.
		links[0].onClick(agreement);
		assertEquals(PrivacyActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		splash.onBackPressed();
		assertFalse(splash.isFinishing());

		splash.findViewById(R.id.layout_start_btn).performClick();
		assertFalse(splash.getSharedPreferences("home.solo.plugin.weather_preferences", Context.MODE_PRIVATE)
				.getBoolean("show_splash", true));
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		// Only create() runs here, so the redirect has to happen in onCreate, and findViewById
		// returning null shows no agreement layout was set.
		SplashActivity again = Robolectric.buildActivity(SplashActivity.class).create().get();
		assertTrue(again.isFinishing());
		Intent next = shadowOf(again).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(null, again.findViewById(R.id.license_agreement));
	}
}
