package home.solo.plugin.weather.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets one location fix from the enabled GPS and network providers.
 */
public class LocationHelper {

	/** How long a single update is waited for before giving up. */
	private static final long LOCATION_TIMEOUT = 30 * 1000;

	private final LocationManager mLocationManager;

	public interface LocationChangedListener {
		/**
		 * @param location the fix, or null when none can be had
		 */
		void onLocationChanged(Location location);
	}

	public LocationHelper(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private List<String> getEnabledProviders() {
		List<String> providers = new ArrayList<String>();
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				if (mLocationManager.isProviderEnabled(provider)) {
					providers.add(provider);
				}
			} catch (Exception e) {
			}
		}
		return providers;
	}

	public boolean isLocationProviderEnable() {
		return !getEnabledProviders().isEmpty();
	}

	/**
	 * Delivers the newest last known fix of the enabled providers when useLastKnown is set and
	 * there is one; otherwise waits for a single update, on the main thread.
	 */
	public void requestLocation(final LocationChangedListener listener, boolean useLastKnown) {
		final List<String> providers = getEnabledProviders();
		if (providers.isEmpty()) {
			listener.onLocationChanged(null);
			return;
		}
		if (useLastKnown) {
			Location best = null;
			for (String provider : providers) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
			if (best != null) {
				listener.onLocationChanged(best);
				return;
			}
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		final LocationListener locationListener = new LocationListener() {
			private boolean mDone;

			@Override
			public void onLocationChanged(Location location) {
				if (mDone) {
					return;
				}
				mDone = true;
				mLocationManager.removeUpdates(this);
				handler.removeCallbacksAndMessages(null);
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		for (String provider : providers) {
			mLocationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
		}
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				locationListener.onLocationChanged((Location) null);
			}
		}, LOCATION_TIMEOUT);
	}
}
