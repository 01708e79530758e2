/*
 * Tracks the device's location with a Google Play services LocationClient and fans changes out to
 * registered observers. connectLocationClient stores the context, creates the client once and
 * reconnects it; onConnected then asks for high-accuracy updates every 25 seconds, accepting them
 * as often as every 10. onLocationChanged keeps the latest fix and notifies observers only when
 * latitude or longitude differ. Connection failures are resolved through the context as an
 * Activity when the result allows, otherwise reported by toast and error callbacks. The lazily
 * created singleton holds the client, the last fix and the observers.
 */
package com.drarevan.littledebbie.managers;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public class MyLocationManager implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

    /**
     * getInstance is synchronized so concurrent first calls still create a single instance.
     */
    private static MyLocationManager instance;
    /**
     * Request code the Activity receives back with the resolution result.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private ArrayList<MyLocationObserver> locationUpdateObservers = new ArrayList<MyLocationObserver>();
    /**
     * Intervals are in milliseconds: 25000 is the desired rate and 10000 the fastest accepted.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(25000).setFastestInterval(10000)
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Last accepted fix; null until the first update or after clearMyLocation.
     */
    private Location myLocation;
    private LocationClient locationClient;

    private MyLocationManager() {

    }

    public static synchronized MyLocationManager getInstance() {
        if (instance == null) {
            instance = new MyLocationManager();
        }
        return instance;
    }

    /**
     * Set by connectLocationClient and used for the failure toast and resolution.
     */
    public Context currentContext;
    public float currentZoomLevel;

    public Location getMyLocation() {
        return myLocation;
    }

    /**
     * After clearing, the next update is treated as a first fix and always notifies observers.
     */
    public void clearMyLocation() {
        myLocation = null;
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        // Updates can be requested only on a connected client, hence here rather than in
        // connectLocationClient.
        locationClient.requestLocationUpdates(REQUEST, this);
    }

    @Override
    public void onDisconnected() {
        for (MyLocationObserver observer : locationUpdateObservers) {
            observer.onLocationClientDisconnected();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Resolution needs an Activity, so currentContext must be one whenever a
                // resolvable failure occurs.
                connectionResult.startResolutionForResult((Activity) currentContext,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                this.updateObserversOfLocationError();
            }
        } else {
            Toast.makeText(currentContext, "ERROR: " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
            this.updateObserversOfLocationError();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix is always stored and broadcast.
        if (myLocation == null) {
            myLocation = location;
            updateObserversOfLocationChange();
        } else if (myLocation != null
                && (myLocation.getLatitude() != location.getLatitude()
                || myLocation.getLongitude() != location.getLongitude())) {
            // A fix at the same coordinates, even with a different time or accuracy, is dropped
            // and the older fix kept.
            myLocation = location;
            updateObserversOfLocationChange();
        }
    }

    public void connectLocationClient(Context context) {
        // Stored first because setUpLocationClientIfNeeded builds the client from this context.
        this.currentContext = context;
        setUpLocationClientIfNeeded();
        // Disconnecting first makes connect start over, so onConnected runs again and re-requests
        // updates.
        if (locationClient.isConnected()) {
            locationClient.disconnect();
        }
        locationClient.connect();
    }

    public void disconnectLocationClient() {
        // Does nothing when no client exists yet or it is not connected.
        if (locationClient != null && locationClient.isConnected()) {
            locationClient.disconnect();
        }
    }

    private void setUpLocationClientIfNeeded() {
        // The client is built once from the first non-null context; later contexts change only
        // currentContext.
        if (locationClient == null && currentContext != null) {
            locationClient = new LocationClient(currentContext, this, this);
        }
    }

    private void updateObserversOfLocationChange() {
        // Observers must not add or remove themselves during this loop, as the list is iterated
        // directly.
        for (MyLocationObserver observer : locationUpdateObservers) {
            observer.onLocationChanged(myLocation);
        }
    }

    private void updateObserversOfLocationError() {
        for (MyLocationObserver observer : locationUpdateObservers) {
            observer.locationErrorOccurred();
        }
    }

    public void addObserver(MyLocationObserver observer) {
        // Removing first prevents duplicate entries and moves a re-added observer to the end of
        // the notification order.
        locationUpdateObservers.remove(observer);
        locationUpdateObservers.add(observer);
    }

    public void removeObserver(MyLocationObserver observer) {
        locationUpdateObservers.remove(observer);
    }

    public interface MyLocationObserver {
        /** Location Callback */
        public void onLocationChanged(Location location);

        public void onLocationClientDisconnected();

        public void locationErrorOccurred();
    }
}
