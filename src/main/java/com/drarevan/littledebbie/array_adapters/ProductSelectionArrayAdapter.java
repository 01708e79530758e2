/*
 * Binds a list of Product objects to rows, showing each product's name and reporting a tapped
 * row's product to a ProductCellListener. Rows are inflated only when no recycled view is offered.
 * A ProductCell holder is stored in the row's tag, so later binds skip findViewById.
 */
package com.drarevan.littledebbie.array_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.models.Product;

import java.util.ArrayList;

public class ProductSelectionArrayAdapter extends ArrayAdapter<Product> {
    
	private Context context;
	private int layoutResourceId;
	private ArrayList<Product> data;
    
    /**
     * May be null; taps are then ignored.
     */
    private ProductCellListener listener;

    public interface ProductCellListener {

        void onProductCellClicked(Product productClicked);
    }

	/**
	 * context must be an Activity, because getView casts it to get a LayoutInflater.
	 */
	public ProductSelectionArrayAdapter(Context context, int layoutResourceId, ArrayList<Product> data, ProductCellListener listener) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.listener = listener;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ProductCell cell = null;
        
        // A null convertView means there is no row to reuse, so one is inflated and its holder is
        // created. Otherwise the holder comes back from the tag.
        if (row == null) {

            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            cell = new ProductCell();
            cell.nameTextView = (TextView) row.findViewById(R.id.cell_product_name_textView);

            row.setTag(cell);
        }
        
        else {
            cell = (ProductCell) row.getTag();
        }
        
        final Product productToDisplay = data.get(position);
        
        // For a null entry the name is not set, so a recycled row keeps the text it showed before.
        if (productToDisplay != null) {
	
	        cell.nameTextView.setText(productToDisplay.name);
        }

        // A fresh listener is set on each bind and replaces the one from the row's earlier
        // position, so a recycled row reports the product it now shows.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProductCellClicked(productToDisplay);
                }
            }
        });

        return row;
    }
    
    /**
     * View holder kept in the row's tag so a reused row needs no new lookups.
     */
    private static class ProductCell {
        
        TextView nameTextView;
    }
}
