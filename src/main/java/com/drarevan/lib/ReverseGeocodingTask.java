package com.drarevan.lib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An object which takes a latitude/longitude pair (passed through {@link #execute(Double[])}) and figures
 * out the address associated with the latitude/longitude pair.
 * 
 * How to use this object
 * <pre>
 * <code>
 * ReverseGeocodingTask geoTask = new ReverseGeocodingTask(MyActivity.this, new ReverseGeocodingHandler() {
 * 
 *		&064Override
 * 		public void didRecieveGeocode(Address address) {
 * 			// Do something with the address
 * 		}
 * 
 * 		&064Override
 * 		public void didNotRecieveGeocode() {
 * 			// Handle the missing result
 * 		}
 * });
 * geoTask.execute(latitude, longitude);
 * </code></pre>
 */
public class ReverseGeocodingTask extends AsyncTask<Double, Void, Address> {
	
	/**
	 * We keep track of the number of recent requests and when the last one was made to determine
	 * how long to wait before geocoding.
	 */
	private static int waitCount = 0;
	/**
	 * Per instance, unlike waitCount, so each task compares against its own earlier request.
	 */
	private long lastRequestEpoch = 0;
	
	private Context mContext;
	private ReverseGeocodingHandler mHandler;
	/**
	 * Shared by all tasks; created on first successful geocode, so lookups before that return
	 * null.
	 */
	private static Map<String, String> cache; // <"lat|lng", address string>
	
	/**
	 * Constructs this task.
	 * 
	 * @param context {@link Context} Required by the system for geocoding
	 * @param handler {@link ReverseGeocodingHandler} reference to handler instance when success/failure/etc occur.
	 */
	public ReverseGeocodingTask(Context context, ReverseGeocodingHandler handler) {
		this.mContext = context;
		this.mHandler = handler;
	}
	
	/**
	 * params must hold at least two values, latitude then longitude; fewer throws.
	 */
	@Override
	protected Address doInBackground(Double... params) {
		// Increment our wait count
		waitCount++;
		
		// Reset the wait count if the last request was more than five seconds ago, then sleep accordingly
		Date now = new Date();
		// Integer seconds: a gap of 5.9 s truncates to 5 and does not reset the count.
		if (((now.getTime() - lastRequestEpoch)/1000) > 5) 
			waitCount = 0;
		lastRequestEpoch = now.getTime();
		// Delay grows 250 ms per outstanding request, e.g. a third queued request sleeps 750 ms.
		SystemClock.sleep(250 * waitCount);
		
		// Actual Geocode/Reverse Geocode code
		Geocoder coder = new Geocoder(mContext);
		List<Address> addresses;
		double lat = params[0];
		double lng = params[1];
		try {
			// Asks for a single result; only the first address is used and cached.
			addresses = coder.getFromLocation(lat, lng, 1);
		} catch (IOException ioe) {
			Log.w("ReverseGeocodingTask", ioe.toString());
			// Null here leads onPostExecute to call didNotRecieveGeocode.
			return null;
		}
		
		Address returnObject = null;
		if (addresses != null && addresses.size() > 0) {
			returnObject = addresses.get(0);
			String addressKey = getAddressKeyFromLatLng(lat, lng);
			String addressValue = getAddressStringFromAddress(returnObject);
			cacheAddress(addressKey, addressValue);
		}
		return returnObject;
	}
	
	@Override
	protected void onPostExecute(Address result) {
		// Decrement our wait count
		waitCount--;
		// Clamped because a reset in doInBackground can leave fewer increments than later
		// decrements.
		if (waitCount < 0) waitCount = 0;
		
		if (result != null)
			mHandler.didRecieveGeocode(result);
		else
			mHandler.didNotRecieveGeocode();
	}
	
	/**
	 * A helper utility method that caches an address string for a given latitude/longitude key
	 * @param keyStr String key the address is cached under
	 * @param addressStr String value that the geocoder returned
	 */
	private void cacheAddress(String keyStr, String addressStr) {
		// Lazily create the cache
		if (cache == null) {
			// Creation is unsynchronized, unlike the put and get that follow.
			cache = new HashMap<String, String>();
		}
		addToCache(keyStr, addressStr);
	}
	
	private synchronized void addToCache(String keyStr, String addressStr) {
		cache.put(keyStr, addressStr);
	}
	/**
	 * Helper method to retrieve a cached value if it exists
	 * @param doubleKeys a latitude/longitude pair ordered as <lat>,<lng>
	 * @return {@link String} The value of the address or null if no result cached.
	 */
	public static synchronized String getCachedValueFromDouble(Double ... doubleKeys) {
		// Key is built with Double.toString, so lookups must pass the exact same doubles used when
		// geocoding.
		double lat = doubleKeys[0];
		double lng = doubleKeys[1];
		return getCachedValueFromAddressKey(getAddressKeyFromLatLng(lat, lng));
	}
	
	/**
	 * Helper method to retrieve a cached value if it exists.
	 * @param addressKey String Must be in the format as returned by {@link #getAddressKeyFromLatLng(double, double)} or
	 * {@link #getAddressKeyFromAddress(Address)}
	 * @return {@link String} The value of the address or null if no result cached.
	 */
	public static synchronized String getCachedValueFromAddressKey(String addressKey) {
		if (cache != null 
				&& cache.containsKey(addressKey)) {
			return cache.get(addressKey);
		}
		return null;
	}
	
	/**
	 * This method will take an address and return the string in the following format:
	 * <latitude>|<longitude>
	 * @param address the address whose coordinates form the key
	 * @return the cache key
	 */
	public static String getAddressKeyFromAddress(Address address) {
		return Double.toString(address.getLatitude()) + "|" + Double.toString(address.getLongitude());
	}
	
	/**
	 * This method will take a latitude and longitude and return the string in the following format:
	 * <latitude>|<longitude>
	 * @param lat latitude
	 * @param lng longitude
	 * @return the cache key
	 */
	public static String getAddressKeyFromLatLng(double lat, double lng) {
		// E.g. 40.5 and -73.25 give "40.5|-73.25".
		return (Double.toString(lat) + "|" + Double.toString(lng));
	}
	
	/**
	 * This method will take an address and return the string in the following format:
	 * <address line>, <locality>, <postal_code>
	 * @param address the address to format
	 * @return the formatted address string
	 */
	public static String getAddressStringFromAddress(Address address) {
		String addressLat1 = "";
		int maxAddressIndex = address.getMaxAddressLineIndex();
		// Line 0 is taken whenever the address has a line; the max index is -1 when it has none.
		if(maxAddressIndex >=0)
		{
			addressLat1 = address.getAddressLine(0);
		}
		String locality = address.getLocality();
		String postalCode = address.getPostalCode();
		
		// With no first line the result starts with ", ", e.g. ", Springfield, 12345".
		if (locality != null)
			addressLat1 = addressLat1 + ", " + locality;
		if (postalCode != null)
			addressLat1 = addressLat1 + ", " + postalCode;
		return addressLat1;
	}
	
	/**
	 * {@link ReverseGeocodingTask} reports to this handler what address corresponds with the passed
	 * in latitude and longitude.
	 */
	public interface ReverseGeocodingHandler {
		/**
		 * Will be called when a result is retrieved and not null/empty
		 * @param address {@link Address} with the latitude and longitude corresponding with what was 
		 * 								originally passed in
		 */
		public void didRecieveGeocode(Address address);
		
		/**
		 * Will be called when:
		 * <ul>
		 * <li>A result cannot be found.
		 * <li>An exception occurs while fetching the result
		 */
		public void didNotRecieveGeocode();
	}
}
