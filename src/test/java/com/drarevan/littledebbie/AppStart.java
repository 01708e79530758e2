/*
 * Opens the home activity once and reports what it shows. It waits for the ad dialog and the
 * recipe images, prints the visible texts, buttons and recipe count, and writes a screenshot. The
 * screenshot is the window drawn into a bitmap, with the ad dialog, if open, drawn centred over
 * it.
 */
package com.drarevan.littledebbie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarevan.littledebbie.activities.HomeActivity;
import com.drarevan.littledebbie.managers.RecipeDataManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: `mvn -q test -Dtest=AppStart` opens the app on its home screen against the stand-in
 * server, prints what the screen shows and writes target/home-screen.png. Surefire's default run
 * skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerTestBase {

    @Test
    public void start() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        try {
            // A timeout is caught so that the screen is still printed and captured with whatever
            // has loaded by then.
            waitFor(() -> ShadowDialog.getLatestDialog() != null
                    && RecipeDataManager.getInstance().checkDidDownloadAllRecipeImages());
        } catch (AssertionError stillLoading) {
            System.out.println("(the ad or the recipe images did not come in time)");
        }
        // Idling the main looper runs work that is still posted, such as image callbacks, before
        // the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Home screen:");
        print(home.getWindow().getDecorView());
        System.out.println(RecipeDataManager.getInstance().getRecipes().size() + " recipes ready");
        Dialog ad = ShadowDialog.getLatestDialog();
        View root = home.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height would make
        // createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        if (ad != null && ad.isShowing()) {
            ImageView image = (ImageView) ad.findViewById(R.id.ad_imageView);
            Bitmap adImage = ((BitmapDrawable) image.getDrawable()).getBitmap();
            System.out.println("Ad dialog open: " + adImage.getWidth() + "x" + adImage.getHeight() + " image");
            View dialogView = ad.getWindow().getDecorView();
            // The dialog has its own window, so it is drawn separately and shifted to the centre.
            // For example, a 900 wide dialog on a 1080 wide screen starts at 90.
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        File file = new File("target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first. Button is checked before TextView because every Button is a
     * TextView, and buttons print in brackets. Other leaf views print nothing.
     */
    private static void print(View view) {
        if (view instanceof Button) {
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
