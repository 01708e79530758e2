/*
 * Binds Store objects to rows that show the store name and a shortened distance followed by a
 * localized unit word. A tapped row's store goes to a StoreCellListener. Rows are inflated only
 * when no recycled view is offered. A StoreCell holder kept in the row's tag saves repeated
 * findViewById calls.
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
import com.drarevan.littledebbie.models.Store;

import java.util.ArrayList;

public class StoreResultsArrayAdapter extends ArrayAdapter<Store> {
    
	private Context context;
	private int layoutResourceId;
	private ArrayList<Store> data;
    /**
     * Unit word read once in the constructor and appended after each distance.
     */
    private String milesString;

    /**
     * May be null; taps are then ignored.
     */
    private StoreCellListener listener;

    public interface StoreCellListener {

        void onStoreCellClicked(Store storeClicked);
    }

	/**
	 * context must be an Activity, because getView casts it to get a LayoutInflater.
	 */
	public StoreResultsArrayAdapter(Context context, int layoutResourceId, ArrayList<Store> data, StoreCellListener listener) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
        this.listener = listener;
        this.milesString = context.getResources().getString(R.string.miles);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StoreCell cell = null;
        
        // A null convertView means a new row and holder; otherwise the holder is read back from
        // the tag.
        if(row == null) {

            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            
            cell = new StoreCell();
            cell.nameTextView = (TextView) row.findViewById(R.id.cell_store_name_textView);
	        cell.distanceTextView = (TextView) row.findViewById(R.id.cell_store_distance_textView);

            row.setTag(cell);
        }
        
        else {
            cell = (StoreCell) row.getTag();
        }
        
        final Store storeToDisplay = data.get(position);
        
        if (storeToDisplay != null) {
	        
	        // The distance text is cut to at most four characters with no rounding, then a space
	        // and the unit word follow. For example, "12.3456" becomes "12.3" and "0.8" stays
	        // "0.8".
	        int maxDistanceLength = 4;
	        int distanceLength = (storeToDisplay.distanceInMiles.length() <= maxDistanceLength) ? storeToDisplay.distanceInMiles.length() : maxDistanceLength;
	        
	        String distanceString = storeToDisplay.distanceInMiles.substring(0, distanceLength) + " " + milesString;
	        
	        cell.nameTextView.setText(storeToDisplay.name);
	        cell.distanceTextView.setText(distanceString);
        }

        // Rebound on every call so a recycled row reports the store at its current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onStoreCellClicked(storeToDisplay);
                }
            }
        });

        return row;
    }
    
    /**
     * View holder for the two text fields, stored in the row's tag.
     */
    private static class StoreCell {
        
        TextView nameTextView;
	    TextView distanceTextView;
    }
}
