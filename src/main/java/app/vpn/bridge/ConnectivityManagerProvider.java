/*
 * Supplies the VPN service's ConnectivityManager as a Kotlin zero-argument function, fetching it
 * from the service on every invoke rather than caching it.
 */
package app.vpn.bridge;

import android.net.ConnectivityManager;

import com.ralroren.tocoro.vpn.RalroRenService;

import kotlin.jvm.functions.Function0;

public final class ConnectivityManagerProvider implements Function0<ConnectivityManager> {
    public final RalroRenService service;

    public ConnectivityManagerProvider(RalroRenService service) {
        this.service = service;
    }

    @Override
    public final ConnectivityManager invoke() {
        return service.getSystemService(ConnectivityManager.class);
    }
}
