/*
 * Forwards default-network changes to a libbox listener as an interface name plus its system
 * interface index. onAvailable and onLinkPropertiesChanged both go through updateInterface, which
 * resolves the name and then the index. onLost instead sends an empty name and -1.
 */
package app.vpn.bridge;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.ralroren.tocoro.vpn.RalroRenService;

import io.nekohasekai.libbox.InterfaceUpdateListener;

import java.net.NetworkInterface;

public final class InterfaceUpdateCallback extends ConnectivityManager.NetworkCallback {
    public final InterfaceUpdateListener listener;
    public final RalroRenService service;

    public InterfaceUpdateCallback(InterfaceUpdateListener listener, RalroRenService service) {
        this.listener = listener;
        this.service = service;
    }

    public final void updateInterface(Network network, LinkProperties props) {
        String name;
        // onAvailable passes null, so the properties are fetched through the service's
        // ConnectivityManager; if that also yields null, or the name is null, nothing is reported.
        LinkProperties lp = props;
        if (lp == null) {
            lp = service.connectivityManager().getLinkProperties(network);
        }
        if (lp != null && (name = lp.getInterfaceName()) != null) {
            Integer index = null;
            // The NetworkInterface lookup can throw or find nothing; either way index stays null
            // and the update is skipped rather than sent with a made-up index.
            try {
                NetworkInterface intf = NetworkInterface.getByName(name);
                if (intf != null) {
                    index = intf.getIndex();
                }
            } catch (Throwable ignored) {
            }
            if (index != null) {
                this.listener.updateDefaultInterface(name, index, false, false);
            }
        }
    }

    @Override
    public final void onAvailable(Network network) {
        updateInterface(network, null);
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties lp) {
        updateInterface(network, lp);
    }

    @Override
    public final void onLost(Network network) {
        this.listener.updateDefaultInterface("", -1, false, false);
    }
}
