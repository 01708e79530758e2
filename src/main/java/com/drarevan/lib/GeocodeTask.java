package com.drarevan.lib;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the address text passed through execute and reports its first address, or null when
 * there is none or the lookup fails.
 */
public class GeocodeTask extends AsyncTask<String, Void, Address> {

	private Context mContext;
	private GeocodeTaskListener mListener;

	public interface GeocodeTaskListener {
		public void didGeocodeAddress(Address address);
	}

	public GeocodeTask(Context context, GeocodeTaskListener listener) {
		this.mContext = context;
		this.mListener = listener;
	}

	@Override
	protected Address doInBackground(String... params) {
		try {
			List<Address> addresses = new Geocoder(mContext).getFromLocationName(params[0], 1);
			if (addresses != null && addresses.size() > 0) {
				return addresses.get(0);
			}
		} catch (IOException ioe) {
			Log.w("GeocodeTask", ioe.toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Address result) {
		mListener.didGeocodeAddress(result);
	}
}
