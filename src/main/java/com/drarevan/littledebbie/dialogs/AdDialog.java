/*
 * Shows an advertisement image in a title-less dialog and opens the ad's URL when the image is
 * tapped. loadAndDisplay fetches the image off the main thread through ImageLoader, keeps the
 * bitmap in imageToDisplay and only then calls show, so when onCreate runs it can bind the
 * already-loaded bitmap. A null ad is logged and the dialog dismisses itself in onCreate.
 */
package com.drarevan.littledebbie.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.drarevan.lib.ImageLoader;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.models.Advertisement;

public class AdDialog extends Dialog implements View.OnClickListener {
    private final static String LOG_TAG = "AdDialog";
    private Advertisement adToDisplay;
    private ImageView imageView;
    private Bitmap imageToDisplay;

    public AdDialog(Context context, Advertisement ad_to_display) {
        super(context);
        adToDisplay = ad_to_display;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature must be requested before the content view is set, or Android
        // throws.
        setContentView(R.layout.dialog_ad);

        if (adToDisplay == null) {
            Log.w(LOG_TAG, "adToDisplay was null");
            dismiss();
        } else {
            imageView = (ImageView) findViewById(R.id.ad_imageView);
            imageView.setOnClickListener(this);
            // If show was called without loadAndDisplay, imageToDisplay is still null and the view
            // shows no image.
            imageView.setImageBitmap(imageToDisplay);
        }
    }

    public void loadAndDisplay() {
        ImageLoader.getInstance().offthreadedImageForPath(adToDisplay.ad_image, null, new ImageLoader.ImageLoadingFunction() {

            @Override
            public void execute(Object param) {
                // The loader's result arrives as an Object and is cast here, so the loader must
                // deliver a Bitmap.
                imageToDisplay = (Bitmap) param;
                AdDialog.this.show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // ACTION_VIEW on the parsed URL lets the system choose the app that handles it, such as a
        // browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(adToDisplay.ad_url));
        getContext().startActivity(browserIntent);
    }
}
