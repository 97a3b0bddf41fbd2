package com.telbedor.blue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.blinkt.openvpn.core.IOpenVPNServiceInternal;
import de.blinkt.openvpn.core.OpenVPNService;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does the system's part for the app under Robolectric, its host here, and no more: runs the
 * backend stand-in, opens the activities that the app starts, runs the engine's service that the
 * screens bind and start, and runs the main looper. Used by the start and by the tests.
 */
public class Host {

    public static final String SETTINGS = "stubs/backend/settings.json";
    private static Process backend;
    private static OpenVPNService engine;
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    /** Starts the backend stand-in with the given settings and waits until it listens. */
    public static void startBackend(String settings) throws Exception {
        stopBackend();
        backend = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", "target/lib/gson.jar",
                "-Djavax.net.ssl.keyStore=target/backend.p12", "-Djavax.net.ssl.keyStorePassword=changeit",
                "stubs/backend/Backend.java", settings, "stubs/backend/files")
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        for (int i = 0; ; i++) {
            try (Socket vpn = new Socket("localhost", 11194)) {
                return;
            } catch (Exception e) {
                if (i == 300 || !backend.isAlive()) {
                    throw new IllegalStateException("the backend stand-in did not start, see target/backend.log", e);
                }
                Thread.sleep(100);
            }
        }
    }

    public static void stopBackend() throws InterruptedException {
        if (backend != null) {
            backend.destroy();
            backend.waitFor();
            backend = null;
        }
    }

    /** Opens the launcher activity as the system does, with the engine ready to be bound. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        engine = Robolectric.buildService(OpenVPNService.class).create().get();
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, OpenVPNService.class), engine.onBind(bind));
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Waits for the next activity that the app starts and opens it. */
    public static Activity next() {
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return open(shadowOf(app).getNextStartedActivity());
    }

    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
            opened.add(controller);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Runs the main looper, its clock and the app's background work, and hands the services that
     * the app starts to the engine, until done holds (a minute of the looper's clock at most).
     */
    public static void waitFor(BooleanSupplier done) {
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
                // Robolectric lists the bindings too; those the system does not start.
                if (!OpenVPNService.START_SERVICE.equals(start.getAction())) {
                    engine.onStartCommand(start, 0, i);
                }
            }
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** Closes what is open, as the system does when the app's process ends. */
    public static void close() throws Exception {
        for (ActivityController<? extends Activity> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
            }
        }
        opened.clear();
        if (engine != null) {
            IOpenVPNServiceInternal.Stub.asInterface(engine.onBind(new Intent(OpenVPNService.START_SERVICE))).stopVPN(false);
        }
    }
}
