/*
 * Holds app-wide settings; the server base URL and the product locator service URL can each be
 * replaced at startup through a JVM system property.
 */
package com.drarevan.littledebbie;

public class Constants {

    public static final String BASE_URL = System.getProperty("app.base.url", "http://203.0.113.10/app/");
    /**
     * HomeActivity appends this name to BASE_URL to build the address of the launch ad JSON.
     */
    public static final String AD_FILENAME = "launchAd.json";
    public static final String LOCATOR_URL = System.getProperty("locator.url", "https://services.snackfoods.example/productlocator/locatorservice.asmx");

    public static final float IMAGE_SCALE = 1.0f;
    public static final String LITTLE_DEBBIE_FACEBOOK_ID = "YOUR_FACEBOOK_ID";

    public static final String APP_PACKAGE = "com.drarevan.littledebbie";
}
