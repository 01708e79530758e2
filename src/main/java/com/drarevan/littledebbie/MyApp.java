/*
 * Holds a static reference to the application, set in onCreate, and a settable current activity,
 * so code outside activities can reach a context. getContext fails until onCreate has run, because
 * instance is still null.
 */
package com.drarevan.littledebbie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.facebook.Settings;

/**
 * The application: keeps itself and the activity in front reachable from anywhere.
 */
public class MyApp extends Application {

    private static MyApp instance;
    private Activity currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The Facebook SDK gets its application ID at start, before any session is opened.
        Settings.setApplicationId(Constants.LITTLE_DEBBIE_FACEBOOK_ID);
    }

    public static MyApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
