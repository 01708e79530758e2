/*
 * Shows a news page in a WebView whose address is fetched from the server each time the screen
 * starts, plus a button that opens a fixed newsletter sign-up page in the same view. onStart shows
 * a loading dialog and calls RedirectNewsClient.redirectNews when online. The client then runs one
 * of two commands: on success it loads the returned URL and closes the dialog; on error it closes
 * the dialog and shows a short toast. Links tapped in the page load within the same WebView.
 */
package com.drarevan.littledebbie.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.drarevan.lib.network.BaseClient;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.network.PostRequester;
import com.drarevan.lib.ui.CustomImageButton;
import com.drarevan.littledebbie.Constants;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.clients.RedirectNewsClient;

public class NewsActivity extends BaseActivity {
    private static final String SIGN_UP_URL = "http://www.snacks.example/www/docs/8/newsletter";

    private WebView webView;
    private CustomImageButton signUpButton;

    /**
     * Built at field initialization, before onCreate assigns webView; the commands only touch
     * webView after onStart issues the request, by which point onCreate has run.
     */
    private RedirectNewsClient redirectNewsClient = new RedirectNewsClient(new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            // The success parameter is cast to String, so the client has to hand over the page URL
            // as a String.
            String url = (String)param;
            webView.loadUrl(url);

            // The dialog closes as soon as the load begins, not when the page finishes; the later
            // onPageFinished dismissal then does nothing.
            dismissProgressDialog();
        }
    }, new BaseClient.Command() {
        @Override
        public void execute(Object param) {
            // Error loading redirect url
            dismissProgressDialog();

            Toast toast = Toast.makeText(NewsActivity.this, "Error loading page", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    });

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        topNavType = TopNavType.SHORT_TOP_NAV;
        setContentView(R.layout.activity_news);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebClientHandler());
        webView.getSettings().setJavaScriptEnabled(true);

        signUpButton = (CustomImageButton) findViewById(R.id.sign_up_button);
        // Made visible here rather than relying on the layout's default.
        signUpButton.setVisibility(View.VISIBLE);

        // Setup the base url for requests
        PostRequester.setupBaseURL(Constants.BASE_URL, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Check if we have an internet connection before we try loading the webview
        if (InternetConnectedAgent.isConnectedToInternetWithNotification(this)) {
            showProgressDialog(null, getResources().getString(R.string.loading));
            redirectNewsClient.redirectNews();
        }
    }

    public void onSignUpClicked(View v) {
        // Replaces whatever page the WebView is showing.
        webView.loadUrl(SIGN_UP_URL);
    }

    private class WebClientHandler extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            webView.loadUrl(url); // Load links clicked in place
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }
    }
}
