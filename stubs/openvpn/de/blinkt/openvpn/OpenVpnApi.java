/*
 * Stand-in for the OpenVPN engine's start call (the engine, de.blinkt.openvpn, can't be had
 * here): it hands the config to OpenVPNService as the engine does.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    public static void startVpn(Context context, String config, String userName, String password) throws RemoteException {
        startVpnInternal(context, config, userName, password);
    }

    public static void startVpnInternal(Context context, String config, String userName, String password) throws RemoteException {
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_CONFIG, config);
        context.startService(intent);
    }
}
