/*
 * Inflates the large top bar layout without attaching it, since the fragment manager adds the
 * returned view to the container itself.
 */
package com.drarevan.littledebbie.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drarevan.littledebbie.R;

/**
 * The large top bar of a screen.
 */
public class LargeTopNavFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_large_top_nav, container, false);
    }
}
