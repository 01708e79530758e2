/*
 * Fetches the product list from a SOAP locator service and turns the XML reply into Product
 * objects. fetchProducts sends a fixed GetProducts envelope asynchronously and names this client
 * as the callback. handleSOAPResponse parses the reply with XMLHandler and passes an ArrayList of
 * Product to the success command. When the reply is null, it passes "No Response" to the fail
 * command instead.
 */
package com.drarevan.littledebbie.clients;

import com.drarevan.lib.XMLHandler;
import com.drarevan.lib.network.BaseClient;
import com.drarevan.lib.network.SOAPRequester;
import com.drarevan.littledebbie.Constants;
import com.drarevan.littledebbie.models.Product;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductClient extends BaseClient {

    /**
     * The two commands are kept by BaseClient as successCommand and failCommand, which
     * handleSOAPResponse calls.
     */
    public ProductClient(Command sCommand, Command fCommand) {

        super(sCommand, fCommand);
    }

    public void fetchProducts() {

        // The body takes no parameters; the brand filter is written into it.
        String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                        "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
                        "<soap:Body>\n" +
                        "<GetProducts xmlns=\"https://services.snackfoods.example/productlocator/\">\n" +
                        "<Brand>LD Brand</Brand>\n" +
                        "</GetProducts>\n" +
                        "</soap:Body>\n" +
                        "</soap:Envelope>\n";

        // Endpoint, SOAPAction value, body and callback target; the reply arrives in
        // handleSOAPResponse.
        SOAPRequester soapRequester = new SOAPRequester(Constants.LOCATOR_URL,
                "https://services.snackfoods.example/productlocator/GetProducts",
                XML,
                this);

        soapRequester.sendAsyncSOAP();
    }

    @Override
    public void handleSOAPResponse(String response) {

        if (response != null) {

            XMLHandler xmlHandler = new XMLHandler();
            HashMap<String, Object> xmlDict = xmlHandler.parseXMLData(response);

            ArrayList<Object> productObjects = new ArrayList<Object>();
            Object products = XMLHandler.getObjectFromHashMap(xmlDict, "Products");

            // A single product arrives as a map, several as a list
            if (products instanceof HashMap) {

                productObjects.add(products);
            }

            else if (products instanceof ArrayList<?>) {

                productObjects = (ArrayList<Object>) products;
            }

            // If "Products" is missing or of another type, productObjects stays empty and success
            // still fires with an empty list.
            ArrayList<Product> productList = new ArrayList<Product>();

            for (Object productObj: productObjects) {

                // Each entry is cast to a map of child element names to values.
                HashMap<String, Object> productDict = (HashMap<String, Object>) productObj;

                Product product = new Product();
                // Only the Name and UPC_CODE elements are kept; StoreClient later sends UPC with a
                // store query.
                product.name = XMLHandler.stringForKey(productDict, "Name");
                product.UPC = XMLHandler.stringForKey(productDict, "UPC_CODE");

                productList.add(product);
            }

            // Runs on every non-null reply, whether or not any products were found.
            successCommand.execute(productList);
        }

        else {

            failCommand.execute("No Response");
        }
    }
}
