package app.vpn.bridge;

import android.net.ConnectivityManager;

import com.ralroren.tocoro.vpn.RalroRenService;

import functions.ValueProvider;

public final class ConnectivityManagerProvider implements ValueProvider {
    public final RalroRenService service;

    public ConnectivityManagerProvider(RalroRenService service) {
        this.service = service;
    }

    @Override
    public final Object invoke() {
        RalroRenService service = this.service;
        return (ConnectivityManager) service.getSystemService(ConnectivityManager.class);
    }
}
