/*
 * Robolectric tests that drive library helpers from a home activity opened before each test, then
 * check what reaches the server, the screen or the return values. Small helpers type into the
 * latest alert dialog and press OK, read the solid colour of a shape drawable, and send bare touch
 * events. waitFor is used wherever a result comes from background work.
 */
package com.drarevan.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarevan.lib.network.PostRequester;
import com.drarevan.lib.network.ResponseCodeParser;
import com.drarevan.lib.ui.CustomButton;
import com.drarevan.lib.ui.CustomImageButton;
import com.drarevan.lib.ui.CustomToggleImageButton;
import com.drarevan.littledebbie.Constants;
import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.ServerTestBase;
import com.drarevan.littledebbie.activities.HomeActivity;
import com.drarevan.littledebbie.activities.ProductLocatorActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryCallsTest extends ServerTestBase {

    private HomeActivity activity;

    @Before
    public void openHome() {
        // setupActivity takes the activity through create, start and resume, so its views exist
        // before each test.
        activity = Robolectric.setupActivity(HomeActivity.class);
    }

    private static AlertDialog typeIntoLatestDialog(String text) {
        // The cast expects the latest dialog's custom view to be an EditText; pressing the
        // positive button then submits what was typed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private static int color(Drawable drawable) {
        // This works only when the drawable is a GradientDrawable with a solid colour; any other
        // drawable fails the cast.
        return ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private static void touch(View view, int action) {
        // Times and coordinates are all zero, since only the action matters to the pressed-look
        // checks.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void theEmailSubscriberPostsTheTypedAddress() throws Exception {
        EmailSubscriber.getInstance().subscribe(activity, Constants.BASE_URL);
        typeIntoLatestDialog("fan@snackfoods.example");
        // The toast comes only after the network round trip, so the test waits for it before
        // reading its text.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("fan@snackfoods.example", server.subscribers.get(0));
    }

    @Test
    public void theFlagReporterPostsTheReport() throws Exception {
        PostRequester.setupBaseURL(Constants.BASE_URL, false);
        FlagReporter.getInstance().reportUserOrItem(activity, 7, 9);
        typeIntoLatestDialog("Rude words");
        waitFor(() -> server.reports.size() == 1);
        Map<String, String> report = server.reports.get(0);
        // The first number passed to reportUserOrItem is expected back as UserID, and the second
        // as ReporterID.
        assertEquals("7", report.get("UserID"));
        assertEquals("9", report.get("ReporterID"));
        assertEquals("Rude words", report.get("Notes"));
        assertEquals(Constants.APP_PACKAGE, report.get("BundleID"));
        assertEquals("1.0", report.get("AppVersion"));
    }

    @Test
    public void theImageUploaderSendsTheImageToTheServer() throws Exception {
        Bitmap image = Bitmap.createBitmap(500, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        String relativePath = ImageUploader.getInstance().saveImageToServer(image, 42);
        Path uploaded = server.uploadDir.resolve(relativePath);
        waitFor(() -> Files.exists(uploaded));
        byte[] bytes = Files.readAllBytes(uploaded);
        // 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the uploaded file must be
        // JPEG encoded.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        // The thumbnail path is the upload path with _Thumb inserted before .jpg, and the loader
        // is expected to hold saved image data under that path.
        String thumbPath = relativePath.replace(".jpg", "_Thumb.jpg");
        assertTrue(ImageLoader.getInstance().savedImageData.stream().anyMatch(data -> data.imageURL.equals(thumbPath)));
    }

    @Test
    public void theImageLoaderCropsToACircleAndFadesIn() throws Exception {
        List<Animation> animations = new ArrayList<Animation>();
        ImageView view = new ImageView(activity) {
            @Override
            public void startAnimation(Animation animation) {
                animations.add(animation);
                super.startAnimation(animation);
            }
        };
        // These flags are static, so the finally block resets them to keep later tests from
        // cropping or fading.
        ImageLoader.doCropCircle = true;
        ImageLoader.doFadeIn = true;
        try {
            ImageLoader.getInstance().offthreadedImageForPath("ad.png", view, null);
            waitFor(() -> view.getDrawable() != null);
        } finally {
            ImageLoader.doCropCircle = false;
            ImageLoader.doFadeIn = false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // A 240 by 240 result shows the crop ran, since the circle crop returns a square with the
        // source's shorter side.
        assertEquals(240, shown.getWidth());
        assertEquals(240, shown.getHeight());
        // Pixel 2,2 lies about 167 pixels from the centre at 120,120, outside the radius of 120,
        // so it must be transparent, while the centre must be fully opaque.
        assertEquals(Color.TRANSPARENT, shown.getPixel(2, 2));
        assertEquals(255, Color.alpha(shown.getPixel(120, 120)));
        assertTrue(animations.get(0) instanceof AlphaAnimation);
        // 500 is the fade length the loader is expected to pass to fadeIn.
        assertEquals(500, animations.get(0).getDuration());
    }

    @Test
    public void serverCodesShowTheirAlerts() throws Exception {
        JSONObject error = new JSONObject("{\"error_type\":\"bad\",\"message\":\"It broke\"}");
        // A JSON object without error_type must return false, while one with it must return true
        // and show an alert carrying its message.
        assertFalse(ResponseCodeParser.checkJSONHasErrorCode(new JSONObject("{\"a\":1}"), true, activity));
        assertTrue(ResponseCodeParser.checkJSONHasErrorCode(error, true, activity));
        assertEquals("It broke", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        assertTrue(ResponseCodeParser.checkJSONHasSuccessCode(new JSONObject("{\"success_type\":\"ok\",\"message\":\"Done\"}"), true, activity));
        assertEquals("Done", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // In the manual variant, the alert's OK button must finish the activity, which is the
        // behaviour of showAlertWithErrorFromActivityToDismiss.
        assertTrue(ResponseCodeParser.checkJSONHasErrorCodeWithManualDisplaying(error, activity));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
    }

    @Test
    public void theControlsShowTheirPressedLook() {
        ProductLocatorActivity locator = Robolectric.setupActivity(ProductLocatorActivity.class);
        CustomButton button = (CustomButton) locator.findViewById(R.id.search_button);
        // Each control must switch to its pressed colour on down and return to its normal colour
        // on up.
        touch(button, MotionEvent.ACTION_DOWN);
        assertEquals(locator.getResources().getColor(R.color.button_pressed), color(button.getBackground()));
        touch(button, MotionEvent.ACTION_UP);
        assertEquals(locator.getResources().getColor(R.color.button_normal), color(button.getBackground()));

        CustomImageButton imageButton = (CustomImageButton) locator.findViewById(R.id.product_back_button);
        touch(imageButton, MotionEvent.ACTION_DOWN);
        assertEquals(locator.getResources().getColor(R.color.image_button_pressed), color(imageButton.getDrawable()));
        touch(imageButton, MotionEvent.ACTION_UP);
        assertEquals(locator.getResources().getColor(R.color.image_button_normal), color(imageButton.getDrawable()));

        // The toggle is built in code with pressed and normal images, and one full tap must leave
        // it selected and showing the first image given.
        CustomToggleImageButton toggle = new CustomToggleImageButton(locator);
        toggle.setImagesForSelectionStates(R.drawable.image_button_pressed, R.drawable.image_button_normal);
        toggle.setWillChangeImageOnTap(true);
        touch(toggle, MotionEvent.ACTION_DOWN);
        touch(toggle, MotionEvent.ACTION_UP);
        assertTrue(toggle.getIsSelected());
        assertEquals(locator.getResources().getColor(R.color.image_button_pressed), color(toggle.getDrawable()));
    }

    @Test
    public void aOneLineAddressKeepsItsStreet() {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, "12 Main Street");
        address.setLocality("Collegedale");
        address.setPostalCode("37315");
        // Expects the street line, locality and postal code, joined with a comma and a space.
        assertEquals("12 Main Street, Collegedale, 37315", ReverseGeocodingTask.getAddressStringFromAddress(address));
    }
}
