/*
 * Tests the screens built on a WebView by reading the last URL each one loaded. News takes its
 * address from the local server and shows an error toast when the server answers with an error.
 * The support screen switches pages and highlights the chosen tab, but changes nothing while
 * offline. The game loads a bundled asset page.
 */
package com.drarevan.littledebbie.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.Button;

import com.drarevan.littledebbie.R;
import com.drarevan.littledebbie.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends ServerTestBase {

    /**
     * Every screen tested here is expected to keep its WebView under the same id.
     */
    private static String lastUrl(BaseActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void newsLoadsTheAddressThatTheServerGives() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.onNewsClicked(null);
        NewsActivity news = next(home, NewsActivity.class);
        // The news address comes from a background request, so the test waits for the first load.
        waitFor(() -> lastUrl(news) != null);
        assertEquals("http://news.snackfoods.example/latest", lastUrl(news));

        news.onSignUpClicked(null);
        // No wait is needed here: the sign-up address is loaded during the click itself.
        assertEquals("http://www.snacks.example/www/docs/8/newsletter", lastUrl(news));
    }

    @Test
    public void anErrorCodeFromTheServerFailsTheNews() throws Exception {
        // An empty data folder makes the server answer the news request with an error code.
        serveFromEmptyFolder();
        // Built directly rather than from home, since only the failing request matters here.
        NewsActivity news = Robolectric.setupActivity(NewsActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error loading page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachSupportTabLoadsItsPageAndOfflineNothingChanges() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.onContactUsClicked(null);
        SupportActivity support = next(home, SupportActivity.class);
        Button compliments = (Button) support.findViewById(R.id.complimentsButton);
        Button inquiries = (Button) support.findViewById(R.id.inquiriesButton);
        Button complaints = (Button) support.findViewById(R.id.complaintsButton);
        // The selected tab's text is light gray and the others white, and each click moves that
        // highlight along with the page.
        int lightGray = support.getResources().getColor(R.color.light_gray);
        assertEquals("http://www.snackfoods.example/www/compliments", lastUrl(support));
        assertEquals(lightGray, compliments.getCurrentTextColor());

        inquiries.performClick();
        assertEquals("http://www.snackfoods.example/www/inquiries", lastUrl(support));
        assertEquals(Color.WHITE, compliments.getCurrentTextColor());
        assertEquals(lightGray, inquiries.getCurrentTextColor());

        complaints.performClick();
        assertEquals("http://www.snackfoods.example/www/complaints", lastUrl(support));
        assertEquals(lightGray, complaints.getCurrentTextColor());
        assertEquals(Color.WHITE, inquiries.getCurrentTextColor());

        ConnectivityManager connectivity = (ConnectivityManager) support.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline, so the click on compliments leaves both the page
        // and the highlight as they were.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        compliments.performClick();
        assertEquals("http://www.snackfoods.example/www/complaints", lastUrl(support));
        assertEquals(Color.WHITE, compliments.getCurrentTextColor());
        assertEquals(lightGray, complaints.getCurrentTextColor());
    }

    @Test
    public void theGameLoadsItsAssetPage() {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        home.onPinballGameClicked(null);
        GameActivity game = next(home, GameActivity.class);
        assertEquals("file:///android_asset/BrickBall/home.html", lastUrl(game));
    }
}
