/*
 * Stand-in for Google Play services' LocationClient, which no registry reachable here serves.
 * Location lives on the device, so this hands on to the platform's LocationManager: connect()
 * reports onConnected while a provider is enabled, else onConnectionFailed with no resolution;
 * requestLocationUpdates forwards that provider's fixes, its last known fix first.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

    private final LocationManager locationManager;
    private final GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;
    private final GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;
    private android.location.LocationListener platformListener;
    private boolean connected;

    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
            GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
    }

    /**
     * Unlike Play services, whose connect() returns at once and reports onConnected later, this
     * stub calls back before returning.
     */
    public void connect() {
        if (enabledProvider() == null) {
            connectionFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_DISABLED, null));
        } else {
            connected = true;
            connectionCallbacks.onConnected(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void disconnect() {
        if (platformListener != null) {
            locationManager.removeUpdates(platformListener);
            platformListener = null;
        }
        connected = false;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        String provider = enabledProvider();
        if (provider == null) {
            return;
        }
        Location lastKnown = locationManager.getLastKnownLocation(provider);
        if (lastKnown != null) {
            listener.onLocationChanged(lastKnown);
        }
        platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        // Only the request's interval is passed on, with no minimum distance. Play services would
        // also apply the request's other settings, such as priority.
        locationManager.requestLocationUpdates(provider, request.getInterval(), 0, platformListener, Looper.getMainLooper());
    }

    private String enabledProvider() {
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                return provider;
            }
        }
        return null;
    }
}
