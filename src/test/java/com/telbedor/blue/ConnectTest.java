/*
 * Drives the main screen's connect button, its location picker and the engine's reported levels
 * against the local backend. Each test opens the main screen through main(), which starts
 * recording engine levels into levels. Then, where a location matters, it picks one with choose
 * before tapping. Progress is read through the status text, the recorded levels or the intents the
 * app queued. AppConfig's saved preferences and its static serverModel are shared between the app
 * and these checks.
 */
package com.telbedor.blue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.telbedor.blue.activities.MainActivity;
import com.telbedor.blue.adapters.CountryItems;
import com.telbedor.blue.utilities.app.AppConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

public class ConnectTest extends AppTest {

    /**
     * Points at port 11194, the port startBackend waits on, so a config holding this line reaches
     * a listening server.
     */
    private static final String LIVE = "remote localhost 11194";

    private void choose(MainActivity main, String location) {
        Spinner spinner = main.findViewById(R.id.dropLocatopn);
        // Every matching row is selected in turn, so with duplicate names the last match stays
        // selected.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (location.equals(((CountryItems) spinner.getItemAtPosition(i)).getCountry())) {
                spinner.setSelection(i);
            }
        }
        // The pick is saved after the looper runs, so this waits for it. An unknown name never
        // matches and ends in the "timed out" AssertionError.
        Host.waitFor(() -> AppConfig.getCountry(main).equals(location));
    }

    private static void assertConnectedLook(MainActivity main, boolean connected) {
        // The switcher shows child 1 and the disconnect drawable when connected, and child 0 and
        // the connect drawable otherwise.
        assertEquals(connected ? 1 : 0, ((ViewSwitcher) main.findViewById(R.id.viewSwitch)).getDisplayedChild());
        assertEquals(connected ? R.drawable.im_btn_disconnect : R.drawable.im_btn_connect,
                shadowOf(main.findViewById(R.id.relConnect).getBackground()).getCreatedFromResId());
    }

    @Test
    public void connectFastestStartsTheFirstServer() {
        MainActivity main = main();
        tap(main, R.id.relConnect);
        waitForStatus(main, "Disconnect");
        assertConnectedLook(main, true);
        // With nothing chosen the fastest entry is used, and the first server in the settings is a
        // Netherlands one with the live remote.
        assertTrue(AppConfig.getLastConfig(main).contains(LIVE));
        assertEquals("Netherlands", AppConfig.getCountry(main));
    }

    @Test
    public void connectToAChosenLocationFetchesItsList() {
        MainActivity main = main();
        choose(main, "Netherlands");
        // The centre card also starts a connection. After choosing a location, serverModel holds
        // only that location's list, here a single Netherlands server.
        tap(main, R.id.card_center);
        waitForStatus(main, "Disconnect");
        assertEquals(1, AppConfig.serverModel.getServers().size());
        assertEquals("Netherlands", AppConfig.serverModel.getServers().get(0).getCountry());
    }

    @Test
    public void silentServerEndsInTryAgainOrRetriesAlone() {
        MainActivity main = main();
        choose(main, "Germany");
        tap(main, R.id.relConnect);
        // Neither location's servers reach LEVEL_CONNECTED here: Germany's attempt gives up with
        // "Try again".
        waitForStatus(main, "Try again");
        assertFalse(levels.contains(ConnectionStatus.LEVEL_CONNECTED));

        choose(main, "France");
        // Clearing first makes the count below cover only the France attempt, which must start
        // three times without ever falling back to "Try again".
        levels.clear();
        tap(main, R.id.relConnect);
        Host.waitFor(() -> levels.stream().filter(ConnectionStatus.LEVEL_START::equals).count() == 3);
        assertFalse(levels.contains(ConnectionStatus.LEVEL_CONNECTED));
        assertNotEquals("Try again", status(main));
    }

    @Test
    public void tapWhileConnectingCancels() {
        MainActivity main = main();
        choose(main, "France");
        tap(main, R.id.relConnect);
        Host.waitFor(() -> levels.contains(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET));
        tap(main, R.id.relConnect);
        // A tap while connecting cancels at once: the status reads "Connect" and the progress bar
        // is gone without running the looper.
        assertEquals("Connect", status(main));
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        levels.clear();
        // Twenty seconds of looper time lets any delayed retry fire, so no new LEVEL_START shows
        // the cancel also dropped the pending retry.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        assertFalse(levels.contains(ConnectionStatus.LEVEL_START));
    }

    @Test
    public void closingWhileWaitingStopsTheRetry() throws Exception {
        MainActivity main = main();
        choose(main, "France");
        tap(main, R.id.relConnect);
        Host.waitFor(() -> levels.contains(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET));
        // Destroying the screen mid-wait must cancel its pending retry, so after twenty looper
        // seconds no engine start with a config is queued.
        Host.close();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(20));
        assertNull(startedConfig());
    }

    @Test
    public void emptyOrFailedListDownloadEndsInTryAgain() throws Exception {
        // An empty servers list gives "Try again". Stopping the backend then gives it again, both
        // for the fastest entry and for a chosen location.
        Host.startBackend(noServers());
        try {
            MainActivity main = main();
            tap(main, R.id.relConnect);
            assertTryAgain(main);

            Host.stopBackend();
            tap(main, R.id.relConnect);
            assertTryAgain(main);
            choose(main, "Netherlands");
            tap(main, R.id.relConnect);
            assertTryAgain(main);
        } finally {
            // The backend is started once for the whole class, so the normal settings are restored
            // here for the tests that follow.
            Host.startBackend(Host.SETTINGS);
        }
    }

    private static void assertTryAgain(MainActivity main) {
        waitForStatus(main, "Try again");
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void disconnectDialogStopsOrKeepsTheVpn() {
        MainActivity main = main();
        tap(main, R.id.relConnect);
        waitForStatus(main, "Disconnect");

        tap(main, R.id.relConnect);
        Activity dialog = Host.next();
        // Back closes the dialog without a disconnect, so the tunnel stays up and the status keeps
        // "Disconnect".
        dialog.onBackPressed();
        returnResult(main, dialog);
        assertEquals("Disconnect", status(main));

        tap(main, R.id.relConnect);
        dialog = Host.next();
        tap(dialog, R.id.lblDisconnect);
        assertTrue(dialog.isFinishing());
        returnResult(main, dialog);
        assertEquals("Connect", status(main));
        assertConnectedLook(main, false);
    }

    private static void returnResult(Activity caller, Activity called) {
        // Passes the closed dialog's result code and data to the main screen's onActivityResult,
        // as the system would when the dialog finishes.
        ShadowActivity result = shadowOf(called);
        shadowOf(caller).receiveResult(called.getIntent(), result.getResultCode(), result.getResultIntent());
    }

    @Test
    public void vpnConsentAcceptedStartsTheTunnelRefusedShowsError() {
        MainActivity main = main();
        // A non-null prepare result means consent is still needed, so the tap must start this
        // intent for a result instead of the engine.
        ShadowVpnService.setPrepareResult(new Intent("android.net.vpn.CONSENT"));
        tap(main, R.id.relConnect);
        ShadowActivity.IntentForResult consent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.net.vpn.CONSENT", consent.intent.getAction());
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("Error when installing vpn profile ! please access to install profile .", ShadowToast.getTextOfLatestToast());
        assertNull(startedConfig());

        // The same consent intent is answered again, now with RESULT_OK, and that alone starts the
        // engine with the live config.
        shadowOf(main).receiveResult(consent.intent, Activity.RESULT_OK, null);
        assertTrue(startedConfig().contains(LIVE));
    }

    @Test
    public void engineLevelsDriveTheMainScreen() {
        MainActivity main = main();
        tap(main, R.id.relConnect);
        waitForStatus(main, "Disconnect");
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        // A reported NOTCONNECTED level alone switches the button back to its connect look.
        assertConnectedLook(main, false);

        // Still connecting as far as the screen knows, so each of these makes a new attempt.
        for (ConnectionStatus level : new ConnectionStatus[]{ConnectionStatus.LEVEL_AUTH_FAILED, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT}) {
            // Host.waitFor and startedConfig both drain the queued service starts, so null here
            // means no start since the last drain. Each level below must then queue exactly one
            // fresh start.
            assertNull(startedConfig());
            VpnStatus.updateStateString("", "", 0, level);
            assertEquals("Connecting", status(main));
            assertTrue(startedConfig().contains(LIVE));
        }
    }
}
