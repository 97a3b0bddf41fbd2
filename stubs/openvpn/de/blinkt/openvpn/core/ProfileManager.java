/*
 * Stand-in for the OpenVPN engine's profile store. The stand-in keeps no profiles, so there is
 * no connected profile to clear.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

public class ProfileManager {

    public static void setConntectedVpnProfileDisconnected(Context context) {
    }
}
