/*
 * Starts AboutActivity under Robolectric and checks the text of its name and version views.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	/** The about screen shows the app's name and the manifest's version. */
	@Test
	public void showsNameAndVersion() {
		// setupActivity runs create, start and resume, so the views are already filled when they
		// are read.
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		assertEquals("Weather", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
		assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}
}
