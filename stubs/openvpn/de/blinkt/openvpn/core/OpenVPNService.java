/*
 * Stand-in for the OpenVPN engine's service. Started with a config, it opens a plain TCP
 * connection to the config's "remote <host> <port>" on its own thread and reports the levels
 * the engine would: LEVEL_START, then LEVEL_CONNECTED, or LEVEL_CONNECTING_NO_SERVER_REPLY_YET
 * when the server refuses or stays silent. No tunnel is built. When a connected server closes
 * the connection on its own, it reports LEVEL_NOTCONNECTED and opens DisconnectedActivity.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbedor.blue.activities.DisconnectedActivity;
import com.telbedor.blue.utilities.app.AppConfig;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OpenVPNService extends Service {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";
    public static final String EXTRA_CONFIG = "de.blinkt.openvpn.CONFIG";
    private static final Pattern REMOTE = Pattern.compile("(?m)^remote\\s+(\\S+)\\s+(\\d+)");
    private static final int CONNECT_TIMEOUT = 5000;

    /** The connection in use; null when none. */
    private Socket tunnel;

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
        @Override
        public boolean stopVPN(boolean replaceConnection) {
            close(null);
            VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            return true;
        }

        @Override
        public void userPause(boolean shouldBePaused) {
            if (shouldBePaused) {
                VpnStatus.updateStateString("USERPAUSE", "", 0, ConnectionStatus.LEVEL_VPNPAUSED);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return START_SERVICE.equals(intent.getAction()) ? binder : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Socket socket = new Socket();
        close(socket);
        String config = intent.getStringExtra(EXTRA_CONFIG);
        new Thread(() -> connect(socket, config)).start();
        return START_NOT_STICKY;
    }

    /** Closes the connection in use and puts next in its place. */
    private synchronized void close(Socket next) {
        try {
            if (tunnel != null) {
                tunnel.close();
            }
        } catch (IOException e) {
        }
        tunnel = next;
    }

    private synchronized boolean isCurrent(Socket socket) {
        return tunnel == socket;
    }

    private void connect(Socket socket, String config) {
        VpnStatus.updateStateString("START", "", 0, ConnectionStatus.LEVEL_START);
        Matcher remote = REMOTE.matcher(config);
        try {
            if (!remote.find()) {
                throw new IOException("no remote in the config");
            }
            socket.connect(new InetSocketAddress(remote.group(1), Integer.parseInt(remote.group(2))), CONNECT_TIMEOUT);
        } catch (IOException e) {
            if (isCurrent(socket)) {
                VpnStatus.updateStateString("WAIT", "", 0, ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            }
            return;
        }
        if (!isCurrent(socket)) {
            return;
        }
        VpnStatus.updateStateString("CONNECTED", "", 0, ConnectionStatus.LEVEL_CONNECTED);
        try {
            while (socket.getInputStream().read() != -1) {
            }
        } catch (IOException e) {
        }
        // Closed here by stopVPN or a new start; otherwise the server dropped the tunnel.
        if (isCurrent(socket)) {
            close(null);
            VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
            AppConfig.setFromService(this, "1");
            startActivity(new Intent(this, DisconnectedActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
