/*
 * Tests the photo-sharing screen opened from home. A simulated camera result shows the photo, and
 * sharing it starts the Facebook login screen. Sharing with no photo only shows a hint toast.
 */
package com.drarevan.littledebbie.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.ServerTestBase;
import com.facebook.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SnackSnapActivityTest extends ServerTestBase {

    private SnackSnapActivity activity;

    @Before
    public void openFromHome() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.onSnackSnappedClicked(null);
        activity = next(home, SnackSnapActivity.class);
    }

    /**
     * Registers a fake camera app so the capture intent resolves. It then answers the request with
     * a 64×48 bitmap in the "data" extra, the way a camera thumbnail result arrives.
     */
    private Bitmap takePhoto() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Clears starts recorded earlier, so the next one read is this capture request.
        shadowOf(activity).clearNextStartedActivities();
        activity.onTakePhotoClicked(null);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());

        Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // Delivers the result to the screen as if the camera had returned for that request.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        return photo;
    }

    @Test
    public void aPhotoShowsAndSharingItAsksFacebookToLogIn() {
        Bitmap photo = takePhoto();
        ImageView image = (ImageView) activity.findViewById(R.id.snack_imageView);
        // assertSame shows the screen displays the returned bitmap object itself.
        assertSame(photo, ((BitmapDrawable) image.getDrawable()).getBitmap());

        activity.onShareClicked(null);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent must carry a "request" extra, though its content is not checked.
        assertTrue(login.hasExtra("request"));
    }

    @Test
    public void sharingWithoutAPhotoOnlyGivesTheHint() {
        activity.onShareClicked(null);
        assertEquals(activity.getString(R.string.snack_snap_no_photo), ShadowToast.getTextOfLatestToast());
        // No activity is started, so sharing stops at the hint.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
