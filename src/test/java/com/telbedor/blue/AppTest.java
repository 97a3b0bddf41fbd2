package com.telbedor.blue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.telbedor.blue.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Runs the app under Robolectric against the backend stand-in, with the host's part done by Host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** The levels that the engine reported during the test. */
    final List<ConnectionStatus> levels = new CopyOnWriteArrayList<>();
    private final VpnStatus.StateListener recorder = new VpnStatus.StateListener() {
        @Override
        public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
            levels.add(level);
        }

        @Override
        public void setConnectedVPN(String uuid) {
        }
    };

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.startBackend(Host.SETTINGS);
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        Host.stopBackend();
    }

    @After
    public void close() throws Exception {
        VpnStatus.removeStateListener(recorder);
        Host.close();
    }

    /** Launches the app and follows the splash to the main screen. */
    MainActivity main() {
        launch();
        return record((MainActivity) Host.next());
    }

    /** Opens the splash; the user has given the VPN consent already (the consent tests take it back). */
    static Activity launch() {
        ShadowVpnService.setPrepareResult(null);
        return Host.launch();
    }

    /** Records the engine's levels from now on; screens opened before hear each level first. */
    <T extends Activity> T record(T screen) {
        VpnStatus.addStateListener(recorder);
        return screen;
    }

    /** Settings with the same app info and no servers, for the backend stand-in. */
    static String noServers() throws IOException {
        Path settings = Path.of("target/settings-no-servers.json");
        Files.writeString(settings, Files.readString(Path.of(Host.SETTINGS)).replaceFirst("\"servers\": \\[[^\\]]*\\]", "\"servers\": []"));
        return settings.toString();
    }

    static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.txtStatus)).getText().toString();
    }

    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void waitForStatus(Activity screen, String text) {
        Host.waitFor(() -> status(screen).equals(text));
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The config of the last engine start that the app asked for, or null. */
    static String startedConfig() {
        String config = null;
        for (Intent start; (start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (start.hasExtra(OpenVPNService.EXTRA_CONFIG)) {
                config = start.getStringExtra(OpenVPNService.EXTRA_CONFIG);
            }
        }
        return config;
    }
}
