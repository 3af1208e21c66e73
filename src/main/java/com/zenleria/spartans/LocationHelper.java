/*
 * Singleton that asks for location updates from the network provider, or GPS if that is off, and
 * forwards each fix's latitude and longitude to AppActivity.commitLocation. onCreate must be
 * called first: it stores the LocationManager and starts updates. onPause removes the listener and
 * onResume requests updates again, so fixes arrive only between those calls.
 */
package com.zenleria.spartans;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

/**
 * Sends the device location to the game while the activity is in the foreground.
 */
public class LocationHelper {
    /**
     * Minimum interval between fixes; together with the 10 m minimum distance this limits how
     * often commitLocation is called.
     */
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 10;

    /**
     * Created eagerly when the class loads; onCreate must still run before the other calls.
     */
    private static LocationHelper instance = new LocationHelper();

    public static LocationHelper getInstance() {
        return instance;
    }

    private Activity activity;
    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            AppActivity.commitLocation(location.getLatitude(), location.getLongitude());
        }
    };

    public void onCreate(Activity activity) {
        this.activity = activity;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // onResume normally follows and requests again with the same listener, which replaces the
        // earlier request instead of adding a second one.
        startUpdates();
    }

    public void onResume() {
        startUpdates();
    }

    public void onPause() {
        // Throws NullPointerException if onCreate has not run, because locationManager is still
        // null.
        locationManager.removeUpdates(locationListener);
    }

    /**
     * The network provider is preferred; with neither provider enabled no updates are requested.
     */
    private void startUpdates() {
        String provider = null;
        // Providers are checked again on every resume, so a provider switched on while paused is
        // picked up then.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        if (provider != null) {
            // Without location permission, requestLocationUpdates throws SecurityException.
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
        }
    }
}
