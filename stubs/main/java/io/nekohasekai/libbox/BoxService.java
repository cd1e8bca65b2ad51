package io.nekohasekai.libbox;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Stand-in for libbox's service, the core running one config. It routes no packets: start opens the TUN of
 * the config's tun inbound through the platform, starts the default interface monitor and reads the
 * interfaces, logging what it got; close closes the monitor.
 */
public final class BoxService {
    private final JSONObject config;
    private final PlatformInterface platform;
    private final InterfaceUpdateListener monitor;

    BoxService(JSONObject config, PlatformInterface platform) {
        this.config = config;
        this.platform = platform;
        this.monitor = (name, index, expensive, constrained) ->
                platform.writeLog("default interface: " + name + " (" + index + ")");
    }

    public void start() throws Exception {
        JSONArray inbounds = config.optJSONArray("inbounds");
        for (int i = 0; inbounds != null && i < inbounds.length(); i++) {
            JSONObject inbound = inbounds.getJSONObject(i);
            if ("tun".equals(inbound.optString("type"))) {
                platform.writeLog("tun opened: fd " + platform.openTun(new TunOptions(inbound)));
            }
        }
        platform.startDefaultInterfaceMonitor(monitor);
        NetworkInterfaceIterator interfaces = platform.getInterfaces();
        while (interfaces.hasNext()) {
            NetworkInterface it = interfaces.next();
            platform.writeLog("interface " + it.name + ": index " + it.index + ", mtu " + it.mtu
                    + ", addresses " + TunOptions.join(it.addresses) + ", dns " + TunOptions.join(it.dnsServer)
                    + ", type " + it.type + ", flags " + it.flags + ", metered " + it.metered);
        }
    }

    public void close() throws Exception {
        platform.closeDefaultInterfaceMonitor(monitor);
    }
}
