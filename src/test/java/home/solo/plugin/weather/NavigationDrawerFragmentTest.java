/*
 * Checks the navigation drawer in MainActivity: the menu button opens it, and the five list
 * entries close it or start their screens. DrawerLayout animates its slide, so settle advances the
 * looper and the scroll step before each isDrawerOpen check. Entries are clicked by position: 4
 * about, 2 store page, 3 share chooser, 1 settings and 0 locations.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NavigationDrawerFragmentTest {

	/** Runs the drawer's slide as frames would. */
	private static void settle(DrawerLayout drawer) {
		// Runs 40 frames of 16 ms, about 640 ms; computeScroll is called each frame to advance the
		// slide because no real frames are drawn.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	/** The menu button opens the drawer; each entry closes it and opens its screen. */
	@Test
	public void menuOpensDrawerAndEntriesOpenTheirScreens() {
		// Called first so the stub server is in use before MainActivity starts.
		MainActivityTest.app();
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		NavigationDrawerFragment fragment = (NavigationDrawerFragment) main.getFragmentManager()
				.findFragmentById(R.id.navigation_drawer);
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		assertFalse(fragment.isDrawerOpen());
		main.findViewById(R.id.slider_menu_btn).performClick();
		settle(drawer);
		assertTrue(fragment.isDrawerOpen());

		ListView list = (ListView) main.findViewById(R.id.navigation_drawer);
		assertEquals(5, list.getCount());
		list.performItemClick(null, 4, 4);
		settle(drawer);
		assertFalse(fragment.isDrawerOpen());
		assertEquals(AboutActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		list.performItemClick(null, 2, 2);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=home.solo.plugin.weather", store.getDataString());

		list.performItemClick(null, 3, 3);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(main.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
		// The store and share entries leave the activity running, unlike the settings and
		// locations entries below.
		assertFalse(main.isFinishing());

		list.performItemClick(null, 1, 1);
		assertTrue(main.isFinishing());
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Clears the finishing flag so the next check shows that entry 0 finishes the activity on
		// its own.
		shadowOf(main).resetIsFinishing();
		list.performItemClick(null, 0, 0);
		assertTrue(main.isFinishing());
		assertEquals(LocationsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
