/*
 * Plays the game bundled as HTML in the app's assets inside a JavaScript-enabled WebView under the
 * short top nav, with a loading dialog shown from the start of the load until a page finishes.
 */
package com.drarevan.littledebbie.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drarevan.littledebbie.R;

public class GameActivity extends BaseActivity {
    private static final String GAME_URL = "file:///android_asset/BrickBall/home.html";

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Set before setContentView so the base class looks up a ShortTopNavFragment instead of
        // the large one.
        topNavType = TopNavType.SHORT_TOP_NAV;
		setContentView(R.layout.activity_game);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebClientHandler());
        webView.getSettings().setJavaScriptEnabled(true);

        showProgressDialog(null, getResources().getString(R.string.loading));
        webView.loadUrl(GAME_URL);
	}

    private class WebClientHandler extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of passing it to another app.
            webView.loadUrl(url); // Load links clicked in place
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs after every page, not just the first; dismissing when no dialog is held does
            // nothing.
            dismissProgressDialog();
        }
    }
}
