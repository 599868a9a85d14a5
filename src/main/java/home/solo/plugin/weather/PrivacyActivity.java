/*
 * Shows the privacy page in a WebView when a network is available. Otherwise it hides the WebView
 * and shows an error view.
 */
package home.solo.plugin.weather;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

public class PrivacyActivity extends Activity {
	/**
	 * Returns false when there is no active network or it is not available. Any exception, such as
	 * a missing connectivity service, is logged and also yields false.
	 */
	private boolean isNetworkAvailable(Context context) {
        boolean isNetworkAvailable = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                isNetworkAvailable = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isNetworkAvailable;
    }
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		
		WebView webView = (WebView) findViewById(R.id.webview);
		
		// With no network the page would fail to load, so the error view replaces the WebView
		// instead.
		if(isNetworkAvailable(this)) {
			webView.loadUrl("http://feedback.app-vendor.example/weather_privacy");
	    } else {
	        webView.setVisibility(View.GONE);
	        findViewById(R.id.network_error).setVisibility(View.VISIBLE);
	    }	
	}
}
