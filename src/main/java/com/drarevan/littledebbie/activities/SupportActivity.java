/*
 * Shows one of three support web pages in an embedded WebView, and three buttons choose which
 * page. Each button handler first checks connectivity through InternetConnectedAgent. It then
 * colors its own button light gray and the other two white, shows a progress dialog and loads its
 * page. WebClientHandler keeps followed links inside the WebView and dismisses the dialog when a
 * page finishes. onCreate must look up the views and colors before it calls the compliments
 * handler, which opens the screen on that page.
 */
package com.drarevan.littledebbie.activities;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.littledebbie.R;

public class SupportActivity extends BaseActivity {

    /**
     * Fixed page addresses, one per button; each handler loads exactly one of them.
     */
    private static final String COMPLIMENTS_WEBSITE = "http://www.snackfoods.example/www/compliments";
    private static final String INQUIRIES_WEBSITE = "http://www.snackfoods.example/www/inquiries";
    private static final String COMPLAINTS_WEBSITE = "http://www.snackfoods.example/www/complaints";

    private WebView webView;

    private Button complimentsButton;
    private Button inquiriesButton;
    private Button complaintsButton;

    /**
     * Resolved once in onCreate so the handlers can restyle buttons directly: light gray marks the
     * selected button and white the other two.
     */
    private int lightGrayColor;
    private int whiteColor;
    private String loadingString;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Field inherited from BaseActivity, set here to the short top-navigation variant.
        topNavType = TopNavType.SHORT_TOP_NAV;
        setContentView(R.layout.activity_support);

        webView = (WebView) findViewById(R.id.webview);
        complimentsButton = (Button) findViewById(R.id.complimentsButton);
        inquiriesButton = (Button) findViewById(R.id.inquiriesButton);
        complaintsButton = (Button) findViewById(R.id.complaintsButton);

        Resources resources = getResources();
        lightGrayColor = resources.getColor(R.color.light_gray);
        whiteColor = resources.getColor(R.color.white);
        loadingString = resources.getString(R.string.loading);

        // The client is installed before the first load below, so the initial page also keeps
        // links inside the WebView and closes its progress dialog.
        webView.setWebViewClient(new WebClientHandler());
        // JavaScript is enabled for these pages; the SuppressLint annotation on onCreate silences
        // the lint warning this setting raises.
        webView.getSettings().setJavaScriptEnabled(true);

        // Starts on the compliments page; the View argument is not used by the handler. If the
        // connectivity check fails, the WebView stays empty.
        onComplimentsButtonClicked(complimentsButton);
    }

    public void onComplimentsButtonClicked(View v) {
        // When the check fails, nothing changes: the previous page and button colors stay as they
        // were.
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(this)) {
            complimentsButton.setTextColor(lightGrayColor);
            inquiriesButton.setTextColor(whiteColor);
            complaintsButton.setTextColor(whiteColor);

            // The dialog stays up until onPageFinished in WebClientHandler dismisses it.
            showProgressDialog(null, loadingString);
            webView.loadUrl(COMPLIMENTS_WEBSITE);
        }
    }

    public void onInquiriesButtonClicked(View v) {
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(this)) {
            complimentsButton.setTextColor(whiteColor);
            inquiriesButton.setTextColor(lightGrayColor);
            complaintsButton.setTextColor(whiteColor);

            showProgressDialog(null, loadingString);
            webView.loadUrl(INQUIRIES_WEBSITE);
        }
    }

    public void onComplaintsButtonClicked(View v) {
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(this)) {
            complimentsButton.setTextColor(whiteColor);
            inquiriesButton.setTextColor(whiteColor);
            complaintsButton.setTextColor(lightGrayColor);

            showProgressDialog(null, loadingString);
            webView.loadUrl(COMPLAINTS_WEBSITE);
        }
    }

    private class WebClientHandler extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL in this WebView and returning true keeps every followed link inside
            // the activity rather than passing it on.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs for every finished page, including pages reached through links, where no button
            // handler opened a dialog.
            dismissProgressDialog();
        }
    }
}
