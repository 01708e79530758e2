/*
 * Drives the product locator screen, reached from the home screen, through its flow. A product is
 * picked from a list loaded in the background, and the location comes from either a simulated GPS
 * fix or a typed address resolved by TestGeocoder. A radius is chosen and the search runs against
 * the local server. Each test starts with one Collegedale address in the geocoder and checks the
 * result title, a toast or the map intent. The tests expect the search button to stay invisible
 * until both a product and a location are set.
 */
package com.drarevan.littledebbie.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.ServerTestBase;
import com.drarevan.littledebbie.TestGeocoder;
import com.drarevan.littledebbie.managers.MyLocationManager;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Installing TestGeocoder as a shadow makes every Geocoder the activity creates answer from
 * TestGeocoder.ADDRESSES.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class ProductLocatorActivityTest extends ServerTestBase {

    private ProductLocatorActivity activity;

    @Before
    public void openFromHome() {
        // The list is static, so it is cleared first; otherwise addresses left by an earlier test
        // would still be answered.
        TestGeocoder.ADDRESSES.clear();
        TestGeocoder.ADDRESSES.add(address(35.0456, -85.0499));
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Going through the home screen's click handler checks the real navigation, and next then
        // builds the locator from the recorded intent.
        home.onProductLocatorClicked(null);
        activity = next(home, ProductLocatorActivity.class);
    }

    private static Address address(double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        // Every address gets the same postal code and place names, so the location label reads
        // "37315 (Collegedale, United States)" whatever the coordinates.
        address.setPostalCode("37315");
        address.setLocality("Collegedale");
        address.setAdminArea("Tennessee");
        address.setCountryName("United States");
        return address;
    }

    private TextView text(int id) {
        return (TextView) activity.findViewById(id);
    }

    private void selectProduct(String name) throws Exception {
        activity.onProductSelectionClicked(null);
        ListView list = (ListView) activity.findViewById(R.id.product_selection_listView);
        // The product list is filled in the background, so the wait lasts until its adapter exists
        // and has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built straight from the adapter rather than taken from laid-out children,
            // and each row whose name matches is clicked. The closing assertion shows that the
            // click set the chosen product.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.cell_product_name_textView)).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals(name, text(R.id.product_name_textView).getText().toString());
    }

    private void typeAddress(String address) {
        activity.onSelectLocationClicked(null);
        // The dialog opened by onSelectLocationClicked is the latest one, and its positive button
        // submits the typed text for geocoding.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edit_editText)).setText(address);
        dialog.findViewById(R.id.dialog_edit_positiveBtn).performClick();
    }

    private void search() throws Exception {
        activity.findViewById(R.id.search_button).performClick();
        // A search ends either with a result title or with a toast, for an error or no stores, so
        // either one ends the wait.
        waitFor(() -> text(R.id.result_title_textView).getText().length() > 0 || ShadowToast.getLatestToast() != null);
    }

    @Test
    public void findsTheStoresNearTheDeviceLocation() throws Exception {
        selectProduct("Honey Buns");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_button).getVisibility());

        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled first, because LocationClient's connect fails and requestLocationUpdates
        // returns early when no provider is enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Switch locationSwitch = (Switch) activity.findViewById(R.id.location_switch);
        locationSwitch.setChecked(true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.0456);
        fix.setLongitude(-85.0499);
        // The simulated fix reaches the activity through the platform listener that LocationClient
        // registered. The label then comes from reverse geocoding through TestGeocoder.
        shadowOf(locationManager).simulateLocation(fix);
        waitFor(() -> text(R.id.location_textView).getText().toString().equals("37315 (Collegedale, United States)"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_button).getVisibility());

        activity.onSearchDistanceClicked(null);
        // Item index 2 of the radius list is expected to be 20 miles.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("20 miles", text(R.id.search_radius_textView).getText().toString());

        search();
        // Three served stores lie within 20 miles. The first one reads 0.00 miles, so it sits at
        // the fix's own coordinates.
        assertEquals("Results (3)", text(R.id.result_title_textView).getText().toString());
        ListView results = (ListView) activity.findViewById(R.id.store_results_listView);
        View first = results.getAdapter().getView(0, null, results);
        assertEquals("Corner Market", ((TextView) first.findViewById(R.id.cell_store_name_textView)).getText().toString());
        assertEquals("0.00 miles", ((TextView) first.findViewById(R.id.cell_store_distance_textView)).getText().toString());

        first.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        // A geo URI centred on the store, with zoom 12 and the URL-encoded store name as its
        // label. startsWith allows anything after that.
        assertTrue(map.getDataString().startsWith("geo:35.0456,-85.0499?z=12&q=35.0456,-85.0499(Corner%20Market)"));

        locationSwitch.setChecked(false);
        // Turning the switch off is expected to clear the shared location held by
        // MyLocationManager.
        assertNull(MyLocationManager.getInstance().getMyLocation());
    }

    @Test
    public void findsTheStoresNearATypedAddress() throws Exception {
        typeAddress("Collegedale");
        waitFor(() -> text(R.id.location_textView).getText().toString().startsWith("37315"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.search_button).getVisibility());

        selectProduct("Honey Buns");
        search();
        // This search gives two results against three in the first test. The coordinates and
        // product are the same, and only the radius differs: this test keeps the default instead
        // of choosing 20 miles.
        assertEquals("Results (2)", text(R.id.result_title_textView).getText().toString());
    }

    @Test
    public void aTypedAddressWithoutResultShowsNoLocationAndAnEmptyOneDoesNothing() throws Exception {
        // An empty address is expected to be ignored, with no toast at all.
        typeAddress("");
        assertNull(ShadowToast.getLatestToast());

        // Emptying the list makes every lookup return no addresses, which should produce the
        // no-results toast.
        TestGeocoder.ADDRESSES.clear();
        typeAddress("Nowhere at all");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.no_geocode_results), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSearchWithNoStoreInRangeSaysSo() throws Exception {
        // Replacing the only address moves the location to 40 N, 100 W, far from the served
        // stores, so none is in range.
        TestGeocoder.ADDRESSES.set(0, address(40.0, -100.0));
        typeAddress("Far away");
        selectProduct("Honey Buns");
        search();
        assertEquals("Results (0)", text(R.id.result_title_textView).getText().toString());
        assertEquals(activity.getString(R.string.no_store_result), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLocatorCallShowsTheError() throws Exception {
        typeAddress("Collegedale");
        selectProduct("Honey Buns");
        // With the server stopped the locator request fails. startServer afterwards gives the
        // @After step a running server to stop.
        server.stop();
        search();
        assertEquals(activity.getString(R.string.product_locator_error), ShadowToast.getTextOfLatestToast());
        startServer();
    }
}
