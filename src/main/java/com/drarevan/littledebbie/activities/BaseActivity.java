/*
 * Base for the app's screens, giving them a top navigation fragment, a globally tracked current
 * activity and a single progress dialog. onCreate defaults topNavType to the large nav, so a
 * subclass that wants the short nav must assign it after super.onCreate and before setContentView,
 * which reads it to pick which fragment field to fill. onResume records the activity in MyApp, and
 * onPause and onDestroy clear that record only while it still points here. Screens open each other
 * through launchActivity, and progress dialogs go through the show and dismiss helpers so that at
 * most one dialog is held.
 */
package com.drarevan.littledebbie.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.drarevan.littledebbie.MyApp;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.fragments.LargeTopNavFragment;
import com.drarevan.littledebbie.fragments.ShortTopNavFragment;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Maps each nav style to an int; getEnumForValue is an instance method that scans all values,
     * so getEnumForValue(0) gives SHORT_TOP_NAV, while a value such as 5 matches nothing and gives
     * null.
     */
    public enum TopNavType {
        LARGE_TOP_NAV(-1), SHORT_TOP_NAV(0);

        private final int index;

        private TopNavType(int index) {
            this.index = index;
        }

        public int getValue() {
            return index;
        }

        public TopNavType getEnumForValue(int value) {
            TopNavType[] array = TopNavType.values();

            for (int i = 0; i < array.length; i++) {
                if (array[i].getValue() == value)
                    return array[i];
            }

            return null;
        }
    }

    /**
     * Resolved at runtime from the concrete subclass; a subclass that declares its own static
     * LOG_TAG hides this field.
     */
    protected final String LOG_TAG = getClass().getSimpleName();
    protected LargeTopNavFragment largeTopNavFragment;
    protected ShortTopNavFragment shortTopNavFragment;
    protected TopNavType topNavType;
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topNavType = TopNavType.LARGE_TOP_NAV;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Get the top nav from the new setContentView
        switch (topNavType) {
            case LARGE_TOP_NAV:
                // Only the field matching topNavType is assigned and the other stays null; the
                // cast throws ClassCastException if the fragment under R.id.top_nav_fragment is of
                // the other nav class, and the field becomes null if the layout has no such
                // fragment.
                largeTopNavFragment = (LargeTopNavFragment) getFragmentManager().findFragmentById(R.id.top_nav_fragment);
                break;
            case SHORT_TOP_NAV:
                shortTopNavFragment = (ShortTopNavFragment) getFragmentManager().findFragmentById(R.id.top_nav_fragment);
                break;
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The screens use android.app fragments, which the platform inflates; this support
        // library would claim every <fragment> tag as its own kind.
        if ("fragment".equals(name)) {
            return null;
        }
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Returning false keeps the options menu from being shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No action bar
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Save the currently active activity globally
        MyApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        // Clear activity references
        clearReferences();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clear activity references
        clearReferences();
        super.onDestroy();
    }

    protected void launchActivity(Class<?> cls) {
        if (cls != null) {
            Intent intent = new Intent(this, cls);
            // If the target activity is already in the task, the activities above it are finished
            // and that instance is reused instead of a new one being stacked; a null class does
            // nothing.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    protected void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    protected void showProgressDialog(String message) {
        showProgressDialog(null, message, false);
    }

    protected void showProgressDialog(String title, String message) {
        showProgressDialog(title, message, false);
    }

    /**
     * Any earlier dialog is dismissed first, because replacing the field without that would leave
     * the old dialog on screen with no reference left to close it; the shorter overloads pass
     * false, so back cannot cancel the dialog.
     */
    protected void showProgressDialog(String title, String message, boolean isCancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(isCancelable);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is held, so callbacks may call it repeatedly; nulling the field
     * lets the next show start fresh.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void clearReferences() {
        Activity currActivity = MyApp.getInstance().getCurrentActivity();
        if (currActivity != null && currActivity.equals(this))
            MyApp.getInstance().setCurrentActivity(null);
    }
}
