/*
 * Checks the home screen against the local server: it shows six buttons, and the ad loaded in the
 * background appears in a dialog whose image opens the ad's link. An ad file with enabled set to 0
 * shows no dialog.
 */
package com.drarevan.littledebbie.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.ServerTestBase;
import com.drarevan.littledebbie.dialogs.AdDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest extends ServerTestBase {

    @Test
    public void opensWithItsButtonsAndTheEnabledAd() throws Exception {
        HomeActivity activity = Robolectric.setupActivity(HomeActivity.class);

        List<String> labels = new ArrayList<String>();
        // android.R.id.content holds the inflated layout as its first child, and only that
        // layout's direct Button children are counted.
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof Button) {
                labels.add(((Button) content.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(6, labels.size());

        // The ad arrives from background work, so the main looper must keep running until the
        // dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(R.id.ad_imageView);
        assertNotNull(image.getDrawable());

        image.performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://www.snacks.example/new-flavours", intent.getDataString());
    }

    @Test
    public void aDisabledAdOpensNoDialog() throws Exception {
        // The fresh folder holds only the copied image and an altered launchAd.json, so only the
        // enabled flag differs from the first test.
        Path dir = serveFromEmptyFolder();
        Files.createDirectories(dir.resolve("www/app"));
        // The replace only matches if the bundled file contains "enabled":1 with no spaces.
        // Otherwise the file is copied unchanged and the assertion fails.
        Files.writeString(dir.resolve("www/app/launchAd.json"),
                Files.readString(DATA.resolve("www/app/launchAd.json")).replace("\"enabled\":1", "\"enabled\":0"));
        Files.copy(DATA.resolve("www/app/ad.png"), dir.resolve("www/app/ad.png"));

        Robolectric.setupActivity(HomeActivity.class);
        // The ad file and an ad's image come in the background: time for both
        for (int i = 0; i < 10; i++) {
            // Ten rounds of 200 ms give the background threads about two seconds. Each idle then
            // runs whatever they posted to the main thread.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNull(ShadowDialog.getLatestDialog());
    }
}
