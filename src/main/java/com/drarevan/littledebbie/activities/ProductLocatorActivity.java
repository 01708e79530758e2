/*
 * Lets the user choose a product, a search location and a radius, then fetches the stores carrying
 * that product near that location and lists them. The location comes either from the device,
 * through the MyLocationManager singleton while the switch is on, or from typed address text run
 * through GeocodeTask. Both routes end in parseAndUpdateTableForAddress, which builds a "zip
 * (place, country)" label. refreshSearchOptionsTable redraws the option rows from selectedProduct,
 * searchLocation, searchRadius and searchLocationDisplayName. The switch state is saved to shared
 * preferences on each pause and restored in onCreate.
 */
package com.drarevan.littledebbie.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.drarevan.lib.GeocodeTask;
import com.drarevan.lib.ReverseGeocodingTask;
import com.drarevan.lib.network.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.ui.CustomButton;
import com.drarevan.lib.ui.CustomImageButton;
import com.drarevan.littledebbie.MyApp;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.array_adapters.ProductSelectionArrayAdapter;
import com.drarevan.littledebbie.array_adapters.StoreResultsArrayAdapter;
import com.drarevan.littledebbie.clients.StoreClient;
import com.drarevan.littledebbie.dialogs.EditTextDialog;
import com.drarevan.littledebbie.fragments.ProductSelectionFragment;
import com.drarevan.littledebbie.managers.MyLocationManager;
import com.drarevan.littledebbie.models.Product;
import com.drarevan.littledebbie.models.Store;

import java.util.ArrayList;
import java.util.Locale;

/**
 * The activity is its own listener for the location switch, location updates, the address dialog,
 * product cells and store cells, so all of those callbacks run on this one instance and share its
 * fields.
 */
public class ProductLocatorActivity extends BaseActivity
		implements CompoundButton.OnCheckedChangeListener, MyLocationManager.MyLocationObserver,
					EditTextDialog.EditTextDialogListener, ProductSelectionArrayAdapter.ProductCellListener,
					StoreResultsArrayAdapter.StoreCellListener {

	private CustomImageButton productBackButton;
	private CustomButton searchButton;
	private Switch locationSwitch;
	private TextView locationTextView;
	private TextView searchRadiusTextView;
	private TextView productNameTextView;
	private TextView resultsTitleTextView;
	private ListView storeResultsListView;

	/**
	 * Created in onCreate and passed to the adapter there. It is changed in place with
	 * clear/addAll rather than reassigned, so the adapter keeps the same list instance it was
	 * built with.
	 */
	private ArrayList<Store> stores;
	private StoreResultsArrayAdapter adapter;
	/**
	 * The first command handles success and the second handles failure. This is a field
	 * initializer, but both callbacks use stores, adapter and views that only exist after
	 * onCreate; fetchStores is only called from the search button.
	 */
	private final StoreClient storeClient = new StoreClient(new BaseClient.Command() {
		
		@Override
		public void execute(Object params) {
			// Only a list payload replaces the results. Any other payload just dismisses the
			// progress dialog and leaves the old list showing.
			if (params instanceof ArrayList<?>) {
				// Unchecked cast: the elements are assumed to be Store objects.
				ArrayList<Store> storeList = (ArrayList<Store>) params;
				stores.clear();
				stores.addAll(storeList);
				adapter.notifyDataSetChanged();
				// For example, 3 stores give "Results (3)". An empty result gives "Results (0)"
				// and also shows the no-result toast.
				resultsTitleTextView.setText(String.format("Results (%d)", storeList.size()));
				if (storeList.size() == 0) {
					showToast(getResources().getString(R.string.no_store_result));
				}
			}
			dismissProgressDialog();
		}
	}, new BaseClient.Command() {
		
		@Override
		public void execute(Object params) {
			// On failure the previous results stay in the list and only the dialog and a toast
			// change.
			dismissProgressDialog();
			showToast(getResources().getString(R.string.product_locator_error));
		}
	});
	private Product selectedProduct;
	private Location searchLocation;
	/**
	 * Radius in miles. It is set to 10 by loadDefaultValues and changed only to 5, 10, 20 or 50 by
	 * the radius dialog.
	 */
	private int searchRadius;
	private String searchLocationDisplayName;
	private ProductSelectionFragment productSelectionFragment;
	/**
	 * Labels matched by index to the radius values assigned in onSearchDistanceClicked, and
	 * matched by text when preselecting the current choice.
	 */
	private String[] searchRadiusOptions;
	
	/**
	 * Preference key for the switch state; it is written in onPause and read in loadDefaultValues
	 * from the same preferences file.
	 */
	private static final String kUseUserLocation = "useUserLocation";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		topNavType = TopNavType.SHORT_TOP_NAV;
		setContentView(R.layout.activity_product_locator);

		productBackButton = (CustomImageButton) findViewById(R.id.product_back_button);
		searchButton = (CustomButton) findViewById(R.id.search_button);
		locationSwitch = (Switch) findViewById(R.id.location_switch);
		locationTextView = (TextView) findViewById(R.id.location_textView);
		searchRadiusTextView = (TextView) findViewById(R.id.search_radius_textView);
		productNameTextView = (TextView) findViewById(R.id.product_name_textView);
		resultsTitleTextView = (TextView) findViewById(R.id.result_title_textView);
		storeResultsListView = (ListView) findViewById(R.id.store_results_listView);

		// The back button is shown only while the product picker is open, and the search button
		// only once both a product and a location are set.
		productBackButton.setVisibility(View.GONE);
		searchButton.setVisibility(View.INVISIBLE);

		// Drops any cached fix, so findUserLocation cannot reuse a location from an earlier visit
		// and instead connects for a fresh one.
		MyLocationManager.getInstance().clearMyLocation();

		stores = new ArrayList<Store>();
		adapter = new StoreResultsArrayAdapter(this, R.layout.cell_store, stores, this);
		storeResultsListView.setAdapter(adapter);
		
		String milesString = getResources().getString(R.string.miles);
		searchRadiusOptions = new String[4];
		searchRadiusOptions[0] = "5 " + milesString;
		searchRadiusOptions[1] = "10 " + milesString;
		searchRadiusOptions[2] = "20 " + milesString;
		searchRadiusOptions[3] = "50 " + milesString;
		
		// Must run after the views, adapter and radius labels exist, because it refreshes the rows
		// and may start a location lookup.
		loadDefaultValues();
		
		// The listener is attached after loadDefaultValues restores the checked state. This keeps
		// the restore from firing onCheckedChanged and starting a second lookup on top of the one
		// loadDefaultValues already started.
		locationSwitch.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		productSelectionFragment = (ProductSelectionFragment) getFragmentManager().findFragmentById(R.id.product_selection_fragment);
		productSelectionFragment.setCellListener(this);
		productSelectionFragment.hide();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Location callbacks are received only while resumed; removing the observer in onPause
		// stops updates from reaching a paused screen.
		MyLocationManager.getInstance().addObserver(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();

		MyLocationManager.getInstance().removeObserver(this);

		SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.drarevan.littledebbie", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			// Saves the switch state on every pause, so the next launch restores it in
			// loadDefaultValues.
			editor.putBoolean(kUseUserLocation, locationSwitch.isChecked());
			editor.commit();
		}
	}
	
	@Override
	public void onDestroy() {
		MyLocationManager.getInstance().disconnectLocationClient();
		super.onDestroy();
	}
	
	/**
	 * Resets radius to 10 and clears the location, redraws, then restores the saved switch state.
	 * If the switch is on, it begins locating the user.
	 */
	private void loadDefaultValues() {
		searchRadius = 10;
		searchLocation = null;
		
		refreshSearchOptionsTable();
		
		boolean useUserLocation = false;
		SharedPreferences prefs = MyApp.getContext().getSharedPreferences("com.drarevan.littledebbie", Context.MODE_PRIVATE);
		if (prefs != null) {
			useUserLocation = prefs.getBoolean(kUseUserLocation, false);
		}
		locationSwitch.setChecked(useUserLocation);
		if (useUserLocation) {
			findUserLocation();
		}
	}
	
	private void refreshSearchOptionsTable() {
		Resources stringResources = getResources();
		// For example, a radius of 20 shows "20" followed by the localized miles string.
		searchRadiusTextView.setText(String.format("%d %s", searchRadius, stringResources.getString(R.string.miles)));
		if (searchLocationDisplayName != null) {
			locationTextView.setText(searchLocationDisplayName);
		} else {
			locationTextView.setText(stringResources.getString(R.string.locator_select_location));
		}
		if (selectedProduct != null) {
			productNameTextView.setText(selectedProduct.name);
		} else {
			productNameTextView.setText(stringResources.getString(R.string.locator_product_default));
		}
		
		// Search is offered only when both inputs exist, which is what lets onSearchButtonClicked
		// pass them without checks.
		if (selectedProduct != null && searchLocation != null) {
			searchButton.setVisibility(View.VISIBLE);
		} else {
			searchButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Uses the manager's cached fix right away if there is one. Otherwise it shows the locating
	 * dialog and connects, and the result comes back through onLocationChanged, or through
	 * locationErrorOccurred or onLocationClientDisconnected, which only close the dialog.
	 */
	private void findUserLocation() {
		if (MyLocationManager.getInstance().getMyLocation() != null) {
			locationFound();
		} else {
			showProgressDialog(getResources().getString(R.string.locating));
			MyLocationManager.getInstance().connectLocationClient(this);
		}
	}
	
	/**
	 * Takes the manager's current location as the search location and turns it into a display
	 * label by reverse geocoding.
	 */
	private void locationFound() {
		dismissProgressDialog();
		searchLocation = MyLocationManager.getInstance().getMyLocation();
		reverseGeoCodeLocation(searchLocation);
	}
	
	// ************************** Geocoding stuff ****************************** //
	
	/*
	 * Method to trigger reverse geocoding. Checks for a location, and
	 * if there is one starts reverse geocoding
	 */
	private void reverseGeoCodeLocation(Location location) {
		if (location == null) {
			Log.w(LOG_TAG, "Could not reverseGeoCode. Location was null");
		} else {
			
			// The task receives coordinates as a two-element Double array: latitude first, then
			// longitude.
			Double[] latLng = {location.getLatitude(), location.getLongitude()};
			
			// A loading dialog is shown only while no label exists yet; later lookups update the
			// label without blocking the screen.
			if (searchLocationDisplayName == null) {
				showProgressDialog(getResources().getString(R.string.loading));
			}
			
			ReverseGeocodingTask task = new ReverseGeocodingTask(this, new ReverseGeocodingTask.ReverseGeocodingHandler() {
				@Override
				public void didRecieveGeocode(Address address) {
					dismissProgressDialog();
					parseAndUpdateTableForAddress(address);
				}
				
				@Override
				public void didNotRecieveGeocode() {
					dismissProgressDialog();
					showToast(getResources().getString(R.string.geocode_error_message));
				}
			});
			task.execute(latLng);
		}
	}
	
	/*
	 * Takes the output of geocoding and appropriately stores and formats the parsed
	 * results
	 */
	private void parseAndUpdateTableForAddress(Address address) {
		
		// A missing postal code or country becomes an empty string, so the label format below
		// never prints "null".
		String zip = "";
		if (address.getPostalCode() != null) {
			zip = address.getPostalCode();
		}
		
		String country = "";
		if (address.getCountryName() != null) {
			country = address.getCountryName();
		}
		
		// Attempt to get the data into different objects in order of preference
		String city = null;
		// Each pass tries one field, and attemptsCount moves to the next. The default case sets an
		// empty string, so the loop ends after at most four passes. For example, with no
		// SubLocality but Locality "Springfield", pass 0 leaves city null and pass 1 sets it.
		int attemptsCount = 0;
		
		while (city == null) {
			switch (attemptsCount) {
				case 0:
					// First check for neighbourhood (SubLocality is the API naming for this)
					if (address.getSubLocality() != null) {
						city = address.getSubLocality();
					}
					break; 
					
				case 1:
					// Next check for city (Locality is the API naming for this)
					if (address.getLocality() != null) {
						city = address.getLocality();
					}
					break;
					
				case 2:
					// Next check for the state or province (AdminArea is the API naming for this)
					if (address.getAdminArea() != null) {
						city = address.getAdminArea();
					}
					break;
					
				default: 
					// Give up and just return an empty string
					city = "";
					break;
			}
			
			attemptsCount++;
		}
		
		// For example, zip "12345", city "Springfield" and country "Canada" give "12345
		// (Springfield, Canada)". With every field missing the label is " (, )".
		searchLocationDisplayName = String.format("%s (%s, %s)", zip, city, country);
		
		refreshSearchOptionsTable();
	}
	
	// ************************** View Actions ************************** //
	
	public void onBackButtonClicked(View v) {
		finish();
	}
	
	public void onSearchButtonClicked(View v) {
		// The fetch runs only when the connectivity check passes; otherwise nothing is started.
		if (InternetConnectedAgent.isConnectedToInternetWithNotification(this)) {
			showProgressDialog(getResources().getString(R.string.loading));
			storeClient.fetchStores(searchLocation, searchRadius, selectedProduct);
		}
	}
	
	public void onSelectLocationClicked(View v) {
		Resources resources = getResources();
		String title = resources.getString(R.string.dialog_address_title);
		String cancelBtnText = resources.getString(R.string.dialog_cancel);
		String submitBtnText = resources.getString(R.string.dialog_submit);
		
		// Opens with empty text. The entered value comes back through didClickDialogBtn, since
		// this activity is passed as the listener.
		EditTextDialog dialog = new EditTextDialog(this, title, "", cancelBtnText, submitBtnText, this);
		dialog.show();
	}
	
	public void onSearchDistanceClicked(View v) {
		// Rebuilds the current radius label, for example "10 " plus the miles string, and finds
		// its index so the dialog can preselect it. If nothing matches, -1 leaves no item checked.
		String currentRadiusString = new StringBuilder().append(searchRadius).append(" ")
								.append(getResources().getString(R.string.miles)).toString();
		int selectedIndex = -1;
		for (int i = 0; i < searchRadiusOptions.length; i++) {
			if (currentRadiusString.equals(searchRadiusOptions[i])) {
				selectedIndex = i;
				break;
			}
		}
		
		AlertDialog alert = new AlertDialog.Builder(this)
				.setSingleChoiceItems(searchRadiusOptions, selectedIndex, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Maps the chosen row to miles. An index outside 0–3 leaves searchRadius
						// unchanged, and the row is still redrawn.
						switch (which) {
							case 0:
								searchRadius = 5;
								break;
							case 1:
								searchRadius = 10;
								break;
							case 2:
								searchRadius = 20;
								break;
							case 3:
								searchRadius = 50;
								break;
						}
						refreshSearchOptionsTable();
						dialog.dismiss();
					}
				})
				.create();
		alert.setTitle("Search Radius");
		alert.show();
	}
	
	public void onProductSelectionClicked(View v) {
		// The picker and the back button are hidden again in onProductCellClicked once a product
		// is chosen.
		productSelectionFragment.show();
		productBackButton.setVisibility(View.VISIBLE);
	}

	// ************************** Other Listeners ************************** //

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Turning the switch off disconnects and clears the cached fix, but the current
		// searchLocation and its label are left in place.
		if (isChecked) {
			findUserLocation();
		} else {
			MyLocationManager.getInstance().disconnectLocationClient();
			MyLocationManager.getInstance().clearMyLocation();
		}
	}

	@Override
	public void onLocationChanged(Location updatedLocation) {
		// The passed location is not used; locationFound reads the manager's stored location
		// instead.
		locationFound();
	}

	@Override
	public void locationErrorOccurred() {
		dismissProgressDialog();
	}

	@Override
	public void onLocationClientDisconnected() {
		dismissProgressDialog();
	}

	@Override
	public void didClickDialogBtn(EditTextDialog dialog, View v,
			boolean isPositiveBtn, String editTextValue) {
		
		// Cancel, null or empty text does nothing.
		if (isPositiveBtn && editTextValue != null && !"".equals(editTextValue)) {

			showProgressDialog(getResources().getString(R.string.loading));
			
			// Since the user is entering their address, try to format it and determine the location
			GeocodeTask task = new GeocodeTask(MyApp.getContext(), new GeocodeTask.GeocodeTaskListener() {
				@Override
				public void didGeocodeAddress(Address address) {
					dismissProgressDialog();
					
					// Detect if valid address or not
					if (address != null && address.hasLatitude() && address.hasLongitude() &&
							address.getCountryName() != null && address.getAdminArea() != null) {
						// Use this location as the search location
						Location location = new Location("");
						location.setLatitude(address.getLatitude());
						location.setLongitude(address.getLongitude());
						// searchLocation is set before parseAndUpdateTableForAddress, because its
						// refresh decides whether the search button can appear.
						searchLocation = location;
						
						// We need to display the address
						parseAndUpdateTableForAddress(address);
					} else {
						// Also reached when the geocoder returns an address without coordinates,
						// country or admin area; the current location stays as it was.
						showToast(getResources().getString(R.string.no_geocode_results));
					}
				}
			});
			// Geocode the address text the user entered
			task.execute(editTextValue);
		}
	}

	@Override
	public void onProductCellClicked(Product product) {
		productBackButton.setVisibility(View.GONE);
		// Stores the product and redraws before hiding the picker, so the product row already
		// shows the new name.
		selectedProduct = product;
		refreshSearchOptionsTable();
		productSelectionFragment.hide();
	}

	@Override
	public void onStoreCellClicked(Store store) {
		// Builds a geo URI centred on the store at zoom 12, with a marker query of
		// "lat,lng(name)". The name is URI-encoded, so for example "Main St" becomes "Main%20St",
		// and parentheses in it cannot break the label syntax.
		String uriString = String.format(Locale.ENGLISH, "geo:%s,%s?z=12&q=%s,%s(%s)", store.latitiude,
											store.longitude, store.latitiude, store.longitude,
											Uri.encode(store.name));
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
		startActivity(intent);
	}

}
