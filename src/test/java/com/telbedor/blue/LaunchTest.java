/*
 * Checks what a launch sets up: the Application class, analytics logging, the ad settings and the
 * ad views they choose, the splash's retry path, and the location picker. Each test edits a copy
 * of the settings or a saved preference before main() or Host.launch(), because the app reads them
 * while launching. Any test that swaps the backend settings restores the normal ones in a finally
 * block.
 */
package com.telbedor.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telbedor.blue.activities.MainActivity;
import com.telbedor.blue.utilities.app.AppClass;
import com.telbedor.blue.utilities.app.AppConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;

public class LaunchTest extends AppTest {

    @Test
    public void launchDownloadsSettingsRequestsAdsAndOpensMain() {
        // Nulling the static ad fields first means the assertions below see only what this launch
        // set.
        AppConfig.mInterstitialAd = null;
        AppConfig.adLoader = null;
        MainActivity main = main();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppClass);
        assertFalse(ShadowLog.getLogsForTag("FlurryAgent").isEmpty());
        assertEquals("admob", AppConfig.AdMode);
        assertEquals("admob-full-standin", AppConfig.ADMOB_Full);
        assertNotNull(AppConfig.adLoader);
        assertFalse(AppConfig.nativeLoaded);
        assertEquals(View.VISIBLE, main.findViewById(R.id.relCustomNative).getVisibility());
        assertEquals("Connect", status(main));
    }

    @Test
    public void customAdModeShowsTheBannerThatOpensItsUrl() throws Exception {
        Path custom = Path.of("target/settings-custom.json");
        // Only the ad_mode value changes, so the rest of the launch matches the default settings.
        Files.writeString(custom, Files.readString(Path.of(Host.SETTINGS)).replace("\"ad_mode\": \"admob\"", "\"ad_mode\": \"custom\""));
        Host.startBackend(custom.toString());
        AppConfig.mInterstitialAd = null;
        try {
            MainActivity main = main();
            assertEquals(View.GONE, main.findViewById(R.id.relAdmobNative).getVisibility());
            ImageView banner = main.findViewById(R.id.imgNative);
            assertEquals(AppConfig.nativeBmp, ((BitmapDrawable) banner.getDrawable()).getBitmap());
            // The banner bitmap comes from the backend's files and is 120 pixels wide.
            assertEquals(120, AppConfig.nativeBmp.getWidth());
            banner.performClick();
            // Tapping the banner queues a view intent carrying the banner's own URL.
            assertEquals("https://localhost:18443/files/banner_native.png", nextStarted().getDataString());
        } finally {
            Host.startBackend(Host.SETTINGS);
        }
    }

    @Test
    public void splashOffersRetryUntilTheServerAnswers() throws Exception {
        Path empty = Path.of("target/settings-empty.json");
        // An empty JSON object is answered but gives the splash no usable settings, so it must
        // show the retry label and hide the progress bar.
        Files.writeString(empty, "{}");
        Host.startBackend(empty.toString());
        Activity splash = Host.launch();
        TextView retry = splash.findViewById(R.id.lblTry);
        Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, splash.findViewById(R.id.progressBar).getVisibility());

        Host.stopBackend();
        retry.performClick();
        // Retry hides the label at once. With the backend down, the label comes back after the
        // failed request.
        assertEquals(View.GONE, retry.getVisibility());
        Host.waitFor(() -> retry.getVisibility() == View.VISIBLE);

        Host.startBackend(Host.SETTINGS);
        retry.performClick();
        assertTrue(Host.next() instanceof MainActivity);
    }

    @Test
    public void locationsListWithFlagsRestoreAndSaveThePick() {
        AppConfig.setCountry(RuntimeEnvironment.getApplication(), "Germany");
        MainActivity main = main();
        Spinner spinner = main.findViewById(R.id.dropLocatopn);
        // Four rows means the fastest entry plus the three locations in the settings.
        assertEquals(4, spinner.getCount());
        // Germany is locations[1] in the settings and row 0 is the fastest entry, so the saved
        // pick restores to row 1 + 1 = 2.
        assertEquals(2, spinner.getSelectedItemPosition());
        View first = spinner.getAdapter().getView(0, null, spinner);
        assertEquals("Smart Location - Fastest", ((TextView) first.findViewById(R.id.lblLocation)).getText().toString());
        assertEquals(R.drawable.im_smart_location, shadowOf(((ImageView) first.findViewById(R.id.imgFlag)).getDrawable()).getCreatedFromResId());
        View france = spinner.getAdapter().getView(3, null, spinner);
        assertEquals("France", ((TextView) france.findViewById(R.id.lblLocation)).getText().toString());
        ImageView flag = france.findViewById(R.id.imgFlag);
        // Flags load in the background, so the image is empty until the looper and background work
        // have run.
        Host.waitFor(() -> flag.getDrawable() != null);

        spinner.setSelection(3);
        Host.waitFor(() -> AppConfig.getCountry(main).equals("France"));
    }
}
