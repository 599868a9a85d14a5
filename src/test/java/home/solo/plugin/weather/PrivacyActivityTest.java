/*
 * Opens PrivacyActivity twice, with the shadowed connectivity manager first reporting a connected
 * Wi-Fi network and then none. It checks that the page is loaded into the WebView only in the
 * first case and that the error view takes its place in the second.
 */
package home.solo.plugin.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

	/**
	 * The active network is set before setupActivity, because the assertions follow setup
	 * directly.
	 */
	private PrivacyActivity open(NetworkInfo network) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
		return Robolectric.setupActivity(PrivacyActivity.class);
	}

	/** With a network the privacy page loads; without one the error view replaces the WebView. */
	@Test
	public void loadsPrivacyPageOnlyWithNetwork() {
		PrivacyActivity on = open(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("http://feedback.app-vendor.example/weather_privacy",
				shadowOf((WebView) on.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.GONE, on.findViewById(R.id.network_error).getVisibility());

		// Null means no active network at all.
		PrivacyActivity off = open(null);
		WebView webView = (WebView) off.findViewById(R.id.webview);
		assertEquals(View.GONE, webView.getVisibility());
		// A null last URL shows that nothing was loaded.
		assertEquals(null, shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.VISIBLE, off.findViewById(R.id.network_error).getVisibility());
	}
}
