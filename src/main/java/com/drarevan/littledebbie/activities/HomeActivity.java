/*
 * Landing screen: on creation it sets up the shared image loader, fetches the launch ad
 * description from the server when online and parses the locally stored recipes. The ad JSON goes
 * through parseAdJSON, which shows an AdDialog only for the first ad in the list and only if it is
 * enabled. Each public method that takes a View opens another screen through the base class's
 * launchActivity.
 */
package com.drarevan.littledebbie.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.drarevan.lib.ImageLoader;
import com.drarevan.lib.network.InternetConnectedAgent;
import com.drarevan.lib.util.FileUtils;
import com.drarevan.littledebbie.Constants;
import com.drarevan.littledebbie.MyApp;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.dialogs.AdDialog;
import com.drarevan.littledebbie.managers.RecipeDataManager;
import com.drarevan.littledebbie.models.Advertisement;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
	
	/**
	 * Static and private, so inside this class it hides the inherited per-instance LOG_TAG.
	 */
	private static final String LOG_TAG = "HomeActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

        // Initialize the image loader with the base url and image scale
        ImageLoader.getInstance().setup(MyApp.getContext(), Constants.BASE_URL, Constants.IMAGE_SCALE);

        checkForAd();

        // Parse the locally stored recipe JSON
        RecipeDataManager.getInstance().parseLocalRecipes();
	}

    public void onProductLocatorClicked(View v) {
        launchActivity(ProductLocatorActivity.class);
    }

    public void onPinballGameClicked(View v) {
        launchActivity(GameActivity.class);
    }

    public void onShakeBakeClicked(View v) {
        launchActivity(ShakeMakeActivity.class);
    }

    public void onSnackSnappedClicked(View v) {
        launchActivity(SnackSnapActivity.class);
    }

    public void onContactUsClicked(View v) {
        launchActivity(SupportActivity.class);
    }

    public void onNewsClicked(View v) {
        launchActivity(NewsActivity.class);
    }

    /**
     * Skips the download entirely when offline; a null fileData from the loader is logged as a
     * warning and no ad is shown.
     */
    private void checkForAd() {
        if (InternetConnectedAgent.isConnectedToInternet(this)) {
            FileUtils.loadFromURL(Constants.BASE_URL + Constants.AD_FILENAME, new FileUtils.LoadFromFileListener() {
                @Override
                public void didLoadFileData(String fileData) {
                    if (fileData != null)
                        parseAdJSON(fileData);
                    else
                        Log.w(LOG_TAG, "Ad fileData was null");
                }
            });
        }
        else {
            Log.i(LOG_TAG, "No Internet Connection. Could not download Ad Info");
        }
    }

    /**
     * Expects a shape like {"Ads":{"Ad":[{...}, ...]}}; a missing "Ads" or "Ad" key or an empty
     * array shows nothing, and malformed JSON or a wrong type at either level throws into the
     * catch, which only logs a warning.
     */
    private void parseAdJSON(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);

            if (json != null && json.has("Ads")) {
                JSONObject adsJson = json.getJSONObject("Ads");

                if (adsJson.has("Ad")) {
                    JSONArray adsArray = adsJson.getJSONArray("Ad");

                    if (adsArray != null && adsArray.length() > 0) {
                        // Only the first ad is used; any later entries are ignored.
                        JSONObject jsonObject = adsArray.getJSONObject(0);

                        Advertisement ad = new Advertisement(jsonObject);

                        // An ad whose enabled flag is false is parsed but never displayed.
                        if (ad.isEnabled) {
                            AdDialog dialog = new AdDialog(HomeActivity.this, ad);
                            dialog.loadAndDisplay();
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            Log.w(LOG_TAG, e.toString());
        }
    }
}
