package session;

import android.net.Network;

import state.InstallStatusHolder;

import java.util.Collection;
import java.util.Collections;

public final class InstallSession {
    /* The installer state that install status broadcasts answer. */
    public static volatile InstallStatusHolder current;

    public static Collection<Network> collectNetworks(Network network) {
        return Collections.singletonList(network);
    }
}
