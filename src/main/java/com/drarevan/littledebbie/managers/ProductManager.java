/*
 * Caches products fetched by ProductClient and tells registered observers when a load finishes.
 * loadProductsIfNecessary fetches only while the cache is empty and otherwise notifies observers
 * at once. Both the success and failure commands notify observers, so didLoadProducts does not
 * mean the load succeeded; observers read getProducts to see what is there. A failure leaves the
 * current list unchanged.
 */
package com.drarevan.littledebbie.managers;

import com.drarevan.lib.network.BaseClient;
import com.drarevan.littledebbie.clients.ProductClient;
import com.drarevan.littledebbie.models.Product;

import java.util.ArrayList;

public class ProductManager {
    private final ProductClient productClient = new ProductClient(new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            // A result that is not an ArrayList leaves the previous list in place; observers are
            // still notified.
            if (param instanceof ArrayList<?>) {
                products = (ArrayList<Product>) param;
            }
            ProductManager.this.updateObserversDidLoadProducs();
        }
    }, new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            ProductManager.this.updateObserversDidLoadProducs();
        }
    });

    private ArrayList<Product> products = new ArrayList<Product>();
    private ArrayList<ProductManagerObserver> observers = new ArrayList<ProductManagerObserver>();

    public interface ProductManagerObserver {
        public void didLoadProducts();
    }

    private static class SingletonHelper {
        private final static ProductManager INSTANCE = new ProductManager();
    }

    private ProductManager() {
    }

    public static ProductManager getInstance() {
        return SingletonHelper.INSTANCE;

    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public void loadProductsIfNecessary() {
        // An empty result from the server counts as not loaded, so the next call fetches again.
        if (products.size() == 0) {
            productClient.fetchProducts();
        } else {
            updateObserversDidLoadProducs();
        }
    }

    private void updateObserversDidLoadProducs() {
        for (ProductManagerObserver observer : observers) {
            observer.didLoadProducts();
        }
    }

    public void addObserver(ProductManagerObserver observer) {
        // Removing first keeps each observer registered once.
        observers.remove(observer);
        observers.add(observer);
    }

    public void removeObserver(ProductManagerObserver observer) {
        observers.remove(observer);
    }
}
