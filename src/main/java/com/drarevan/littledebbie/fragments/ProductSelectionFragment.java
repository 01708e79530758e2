/*
 * Lists products in a fragment that is shown and hidden in place by fragment transactions. show
 * makes it visible and, when online, puts up a progress dialog and asks ProductManager to load;
 * the manager then calls didLoadProducts, which dismisses the progress dialog and builds a fresh
 * adapter from the manager's product list. Callbacks arrive only between onResume and onPause,
 * while the fragment is registered as an observer. The back button hides it.
 */
package com.drarevan.littledebbie.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.array_adapters.ProductSelectionArrayAdapter;
import com.drarevan.littledebbie.managers.ProductManager;

public class ProductSelectionFragment extends BaseFragment implements View.OnClickListener, ProductManager.ProductManagerObserver {
    private ImageButton backButton;
    private ListView listView;
    /**
     * Handed to each new adapter; it must be set before products load, because an adapter keeps
     * the listener it was built with.
     */
    private ProductSelectionArrayAdapter.ProductCellListener cellListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_selection, container, false);

        backButton = (ImageButton) view.findViewById(R.id.fragment_back_button);
        listView = (ListView) view.findViewById(R.id.product_selection_listView);

        backButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps callbacks from reaching a fragment
        // that is not resumed.
        ProductManager.getInstance().addObserver(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        ProductManager.getInstance().removeObserver(this);
    }

    @Override
    public void onClick(View v) {
        hide();
    }

    public void hide() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().hide(this).commit();
    }

    public void show() {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.beginTransaction().show(this).commit();
        // Offline, neither the progress dialog nor a load happens, so the list keeps whatever
        // adapter it had.
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(getActivity())) {
            this.showProgressDialog(getResources().getString(R.string.loading));
            // With products already cached, the manager calls didLoadProducts at once, so the
            // progress dialog is dismissed right away.
            ProductManager.getInstance().loadProductsIfNecessary();
        }
    }

    public void setCellListener(ProductSelectionArrayAdapter.ProductCellListener cellListener) {
        this.cellListener = cellListener;
    }

    // ProductManagerObserver
    @Override
    public void didLoadProducts() {
        this.dismissProgressDialog();
        // A new adapter is built on every load, reflecting the manager's current list and the
        // current cell listener.
        ProductSelectionArrayAdapter adapter = new ProductSelectionArrayAdapter(getActivity(), R.layout.cell_product, ProductManager.getInstance().getProducts(), cellListener);
        listView.setAdapter(adapter);
    }
}
