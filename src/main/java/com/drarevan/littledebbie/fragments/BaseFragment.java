/*
 * Keeps at most one non-cancelable progress dialog. Showing a new one first dismisses the old one,
 * and dismissing sets the field to null, so a second dismiss call does nothing.
 */
package com.drarevan.littledebbie.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;

/**
 * A fragment that shows and dismisses a progress dialog, as BaseActivity does.
 */
public class BaseFragment extends Fragment {

    protected ProgressDialog progressDialog;

    protected void showProgressDialog(String message) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
