/*
 * Stand-in for the OpenVPN engine's service interface, which the screens reach through the
 * binder that OpenVPNService returns. The service runs in the app's process, so the binder is
 * the interface itself.
 */
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IOpenVPNServiceInternal {

    boolean stopVPN(boolean replaceConnection) throws RemoteException;

    void userPause(boolean shouldBePaused) throws RemoteException;

    abstract class Stub extends Binder implements IOpenVPNServiceInternal {

        public static IOpenVPNServiceInternal asInterface(IBinder binder) {
            return (IOpenVPNServiceInternal) binder;
        }
    }
}
