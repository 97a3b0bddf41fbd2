/*
 * Covers the screens around the tunnel: the navigation drawer, the rating prompt on back, and the
 * reconnect screen. A screen opens once the tunnel drops, or directly over a hand-made server list
 * through reconnectScreen. Tests that stop the backend or load the empty list restart it with the
 * normal settings in finally. reconnectScreen replaces AppConfig.serverModel, which the reconnect
 * screen then reads instead of the main screen's list.
 */
package com.telbedor.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.telbedor.blue.activities.DisconnectedActivity;
import com.telbedor.blue.activities.MainActivity;
import com.telbedor.blue.activities.SplashActivity;
import com.telbedor.blue.dialogs.RateUs;
import com.telbedor.blue.models.ServerModel;
import com.telbedor.blue.utilities.app.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.time.Duration;

public class ScreensTest extends AppTest {

    @Test
    public void drawerSharesRatesShowsPrivacyAndExits() {
        MainActivity main = main();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        tap(main, R.id.imgMenu);
        // Robolectric draws no frames, so the drawer's slide is stepped here as a frame would.
        Host.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        // With the drawer open, back only closes it and leaves the main screen running.
        main.onBackPressed();
        Host.waitFor(() -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(Gravity.START);
        });
        assertFalse(main.isFinishing());

        NavigationView menu = main.findViewById(R.id.navigationView);
        // Fires the menu item's selection handling directly, with no drawer tap needed.
        menu.getMenu().performIdentifierAction(R.id.btnShare, 0);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser wraps a text intent holding the app name and its store link on the next
        // line.
        assertEquals("BlueVPN Unlimited Free VPN\nhttps://play.google.com/store/apps/details?id=com.telbedor.blue",
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        menu.getMenu().performIdentifierAction(R.id.btnRate, 0);
        assertEquals("market://details?id=com.telbedor.blue", nextStarted().getDataString());
        menu.getMenu().performIdentifierAction(R.id.btnPrivacy, 0);
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        menu.getMenu().performIdentifierAction(R.id.btnExit, 0);
        assertTrue(main.isFinishing());
    }

    @Test
    public void firstBackOffersRatingOnceAndRatingStopsIt() {
        MainActivity main = main();
        // The first back with the show-rate flag at "1" opens RateUs instead of finishing.
        main.onBackPressed();
        Activity later = Host.next();
        assertTrue(later instanceof RateUs);
        tap(later, R.id.lblLater);
        assertTrue(later.isFinishing());
        // "Later" leaves the flag at "1", yet a second back on the same screen finishes, so the
        // prompt shows once per screen.
        assertEquals("1", AppConfig.isShowRate(main));
        main.onBackPressed();
        assertTrue(main.isFinishing());

        main = main();
        main.onBackPressed();
        Activity rate = Host.next();
        tap(rate, R.id.lblRate);
        assertEquals("market://details?id=com.telbedor.blue", nextStarted().getDataString());
        // Rating saves "0", so a new main screen after this finishes on its first back.
        assertEquals("0", AppConfig.isShowRate(main));
        main = main();
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void droppedTunnelOpensDisconnectedScreen() throws Exception {
        MainActivity main = main();
        tap(main, R.id.relConnect);
        waitForStatus(main, "Disconnect");
        // Stopping the backend drops the live tunnel. The app then marks the drop with the
        // from-service flag "1" and queues an activity start.
        Host.stopBackend();
        try {
            Host.waitFor(() -> AppConfig.isFromService(main).equals("1"));
            Intent dropped = nextStarted();
            // The same queued intent is opened three times below, one fresh reconnect screen each
            // for reconnect, cancel and a connected level.
            Activity reconnect = Host.open(dropped);
            assertTrue(reconnect instanceof DisconnectedActivity);
            // Opening the reconnect screen resets the from-service flag to "0".
            assertEquals("0", AppConfig.isFromService(main));
            assertEquals("Reconnect", status(reconnect));
            tap(reconnect, R.id.txtStatus);
            assertTrue(reconnect.isFinishing());
            assertEquals(SplashActivity.class.getName(), nextStarted().getComponent().getClassName());

            Activity cancel = Host.open(dropped);
            tap(cancel, R.id.txtCancel);
            assertTrue(cancel.isFinishing());

            Activity connected = Host.open(dropped);
            // A connected level alone closes the screen and shows the toast.
            VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
            Host.waitFor(connected::isFinishing);
            assertEquals("VPN Connected :)", ShadowToast.getTextOfLatestToast());
        } finally {
            Host.startBackend(Host.SETTINGS);
        }
    }

    /**
     * Port 11195 is not the port startBackend waits on, so these servers stay silent.
     */
    private static final String SILENT = "{\"country\": \"France\", \"config\": \"remote localhost 11195\"}";

    /** Opens the reconnect screen over the given servers, with the main screen left closed. */
    private Activity reconnectScreen(String servers) {
        Activity splash = launch();
        // After the splash finishes, its queued main-screen intent is taken and dropped, so only
        // the reconnect screen is open and serverModel holds just the given servers.
        Host.waitFor(splash::isFinishing);
        nextStarted();
        AppConfig.serverModel = new Gson().fromJson("{\"servers\": [" + servers + "]}", ServerModel.class);
        return record(Host.open(new Intent(splash, DisconnectedActivity.class)));
    }

    @Test
    public void reconnectScreenTriesTwoServersThenDownloadsTheList() {
        Activity screen = reconnectScreen(SILENT + "," + SILENT + "," + SILENT);
        // A level update is what starts each attempt here. After two silent servers the screen
        // shows "Try again".
        VpnStatus.updateStateString("", "", 0, ConnectionStatus.UNKNOWN_LEVEL);
        waitForStatus(screen, "Try again");
        // The next attempt downloads the backend's list, whose live server connects and closes the
        // screen with the toast.
        VpnStatus.updateStateString("", "", 0, ConnectionStatus.UNKNOWN_LEVEL);
        Host.waitFor(screen::isFinishing);
        assertEquals("VPN Connected :)", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reconnectScreenStartsAfterConsent() {
        Activity screen = reconnectScreen(SILENT);
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        VpnStatus.updateStateString("", "", 0, ConnectionStatus.UNKNOWN_LEVEL);
        ShadowActivity.IntentForResult consent = shadowOf(screen).getNextStartedActivityForResult();
        // While consent is pending no engine start is queued. Consent given then starts the silent
        // server's config.
        assertNull(startedConfig());
        shadowOf(screen).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertTrue(startedConfig().contains("remote localhost 11195"));
    }

    @Test
    public void reconnectScreenStopsOnAnEmptyListAndWhenClosed() throws Exception {
        Host.startBackend(noServers());
        try {
            Activity screen = reconnectScreen("");
            // With an empty model and an empty downloaded list, the screen stops at "Try again"
            // with the progress bar hidden.
            VpnStatus.updateStateString("", "", 0, ConnectionStatus.UNKNOWN_LEVEL);
            waitForStatus(screen, "Try again");
            assertEquals(View.GONE, screen.findViewById(R.id.progressBar).getVisibility());
        } finally {
            Host.startBackend(Host.SETTINGS);
        }

        Activity screen = reconnectScreen(SILENT + "," + SILENT);
        VpnStatus.updateStateString("", "", 0, ConnectionStatus.UNKNOWN_LEVEL);
        Host.waitFor(() -> levels.contains(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET));
        // Cancelling and closing during the wait must leave no start queued after twenty looper
        // seconds, since the pending retry is dropped.
        tap(screen, R.id.txtCancel);
        Host.close();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(startedConfig());
    }
}
