package app.vpn.bridge;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.ralroren.tocoro.vpn.RalroRenService;

import io.nekohasekai.libbox.InterfaceUpdateListener;

import java.net.NetworkInterface;

import outcome.ErrorResult;

public final class InterfaceUpdateCallback extends ConnectivityManager.NetworkCallback {
    public final InterfaceUpdateListener listener;
    public final RalroRenService service;

    public InterfaceUpdateCallback(InterfaceUpdateListener listener, RalroRenService service) {
        this.listener = listener;
        this.service = service;
    }

    public final void updateInterface(Network network, LinkProperties props) {
        String name;
        LinkProperties lp = props;
        if (lp == null) {
            RalroRenService service = this.service;
            lp = service.connectivityManager().getLinkProperties(network);
        }
        if (lp != null && (name = lp.getInterfaceName()) != null) {
            Object result = null;
            Object result2 = null;
            try {
                NetworkInterface intf = NetworkInterface.getByName(name);
                if (intf != null) {
                    result = Integer.valueOf(intf.getIndex());
                }
                result2 = result;
            } catch (Throwable e) {
                result2 = new ErrorResult(e);
            }
            if (result2 instanceof ErrorResult) {
                result2 = null;
            }
            Integer index = (Integer) result2;
            if (index != null) {
                this.listener.updateDefaultInterface(name, index.intValue(), false, false);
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
