/*
 * Robolectric shadow for Geocoder, so tests choose what geocoding returns: both lookups ignore
 * their arguments and return this shared static list itself.
 */
package com.drarevan.littledebbie;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** A geocoder that answers every lookup with the addresses a test puts here. */
@Implements(Geocoder.class)
public class TestGeocoder {

    /**
     * Static and shared by all tests, so each test must clear and refill it.
     */
    public static final List<Address> ADDRESSES = new ArrayList<Address>();

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return ADDRESSES;
    }

    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) {
        return ADDRESSES;
    }
}
