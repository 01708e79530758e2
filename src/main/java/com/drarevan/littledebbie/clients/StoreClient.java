/*
 * Looks up stores near a location through the same SOAP locator service. fetchStores fills a
 * GetStoresByLatLong envelope with a UPC, latitude, longitude and radius and sends it
 * asynchronously. handleSOAPResponse parses the XML reply into Store objects and passes the list
 * to the success command. When the reply is null, it passes "No Response" to the fail command.
 */
package com.drarevan.littledebbie.clients;

import android.location.Location;
import android.text.TextUtils;

import com.drarevan.lib.XMLHandler;
import com.drarevan.lib.network.BaseClient;
import com.drarevan.lib.network.SOAPRequester;
import com.drarevan.littledebbie.Constants;
import com.drarevan.littledebbie.models.Product;
import com.drarevan.littledebbie.models.Store;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StoreClient extends BaseClient {

    public StoreClient(Command sCommand, Command fCommand) {

        super(sCommand, fCommand);
    }

    /**
     * userLocation must be non-null; product, and its UPC, may be null.
     */
    public void fetchStores(Location userLocation, int milesAway, Product product) {

        // Sent as the UPC when no product or product UPC is given.
        String upc = "0";

        if (product != null && product.UPC != null) {

            upc = product.UPC;
        }

        // Locale.US keeps '.' as the decimal mark whatever the device locale. %f prints six
        // decimal places, so a latitude of 35.05 becomes 35.050000. htmlEncode escapes characters
        // such as & and < in the UPC so the envelope stays well-formed.
        String XML = String.format(Locale.US,
                        "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "<soap:Body>\n" +
                        "<GetStoresByLatLong xmlns=\"https://services.snackfoods.example/productlocator/\">\n" +
                        "<UPC>%s</UPC>\n" +
                        "<Latitude>%f</Latitude>\n" +
                        "<Longitude>%f</Longitude>\n" +
                        "<Distance>%d</Distance>\n" +
                        "</GetStoresByLatLong>\n" +
                        "</soap:Body>\n" +
                        "</soap:Envelope>\n",
                        TextUtils.htmlEncode(upc), userLocation.getLatitude(), userLocation.getLongitude(), milesAway);

        // Endpoint, SOAPAction value, body and callback target; the reply arrives in
        // handleSOAPResponse.
        SOAPRequester soapRequester = new SOAPRequester(Constants.LOCATOR_URL,
                "https://services.snackfoods.example/productlocator/GetStoresByLatLong",
                XML,
                this);

        soapRequester.sendAsyncSOAP();
    }

    @Override
    public void handleSOAPResponse(String response) {

        if (response != null) {

            XMLHandler xmlHandler = new XMLHandler();
            HashMap<String, Object> xmlDict = xmlHandler.parseXMLData(response);

            ArrayList<Object> storeObjects = new ArrayList<Object>();
            Object stores = XMLHandler.getObjectFromHashMap(xmlDict, "Stores");

            // A single store arrives as a map, several as a list
            if (stores instanceof HashMap) {

                storeObjects.add(stores);
            }

            else if (stores instanceof ArrayList<?>) {

                storeObjects = (ArrayList<Object>) stores;
            }

            // If "Stores" is missing or of another type, storeObjects stays empty and success
            // fires with an empty list.
            ArrayList<Store> storeList = new ArrayList<Store>();

            for (Object storeObj: storeObjects) {

                HashMap<String, Object> storeDict = (HashMap<String, Object>) storeObj;

                Store store = new Store();
                store.name = XMLHandler.stringForKey(storeDict, "Name");
                // Coordinates and distance stay strings; StoreResultsArrayAdapter shortens
                // distanceInMiles for display.
                store.latitiude = XMLHandler.stringForKey(storeDict, "Latitude");
                store.longitude = XMLHandler.stringForKey(storeDict , "Longitude");
                store.distanceInMiles = XMLHandler.stringForKey(storeDict, "DistanceInMiles");

                storeList.add(store);
            }

            // Runs on every non-null reply, even when no stores were found.
            successCommand.execute(storeList);
        }

        else {

            failCommand.execute("No Response");
        }
    }
}
