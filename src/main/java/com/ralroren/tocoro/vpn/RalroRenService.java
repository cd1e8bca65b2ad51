/*
 * Runs a libbox tunnel inside an Android VpnService and supplies the PlatformInterface callbacks
 * libbox needs. A START intent puts the service in the foreground and hands the config JSON to a
 * ServiceStarter thread. openTun builds the TUN interface and keeps its descriptor in
 * tunDescriptor. getInterfaces and the default-interface monitor read network state through a
 * lazily created ConnectivityManager. stopTunnel releases the worker thread, BoxService and
 * descriptor, then stops the service; it runs on STOP, on revoke and on destroy, and fetchPublicIp
 * is a standalone HTTP check of the outward address.
 */
package com.ralroren.tocoro.vpn;

import app.vpn.bridge.ConnectivityManagerProvider;
import app.vpn.bridge.EventLogger;
import app.vpn.bridge.InterfaceUpdateCallback;
import app.vpn.bridge.NetworkInterfaceList;
import app.vpn.bridge.NotificationHelper;
import app.vpn.bridge.ServiceStarter;
import app.vpn.bridge.StringListIterator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;
import android.util.Log;

import io.nekohasekai.libbox.BoxService;
import io.nekohasekai.libbox.InterfaceUpdateListener;
import io.nekohasekai.libbox.NetworkInterfaceIterator;
import io.nekohasekai.libbox.PlatformInterface;
import io.nekohasekai.libbox.RoutePrefix;
import io.nekohasekai.libbox.RoutePrefixIterator;
import io.nekohasekai.libbox.StringIterator;
import io.nekohasekai.libbox.TunOptions;
import io.nekohasekai.libbox.WIFIState;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * VPN service backed by libbox, started with a config passed in the start intent.
 */
public final class RalroRenService
        extends VpnService
        implements PlatformInterface {

    public static final int RESERVED = 0;

    /** The egress probe's address, a setting so that a run can point it at a server of its own. */
    public static volatile String probeUrl = "https://api.ipify.org";

    /**
     * stopTunnel treats a non-null value here or in tunDescriptor as a running tunnel, then closes
     * it and sets it back to null.
     */
    public BoxService boxService;

    /**
     * Set by openTun to the established descriptor; stopTunnel closes it and clears the field.
     */
    public ParcelFileDescriptor tunDescriptor;

    /**
     * stopTunnel only interrupts and clears this thread; it does not wait for the thread to end.
     */
    public Thread workerThread;

    /**
     * Set by startDefaultInterfaceMonitor and unregistered and cleared by
     * closeDefaultInterfaceMonitor.
     */
    public InterfaceUpdateCallback networkCallback;

    public final Lazy<ConnectivityManager> connectivityManagerLazy;

    public final NetworkRequest defaultNetworkRequest;

    /**
     * The connectivity manager is resolved lazily, on first use; the default request asks only for
     * internet capability.
     */
    public RalroRenService() {
        connectivityManagerLazy = LazyKt.lazy(new ConnectivityManagerProvider(this));
        defaultNetworkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
    }

    /**
     * Egress probe: returns the public IP reported by probeUrl, or null on failure
     * or an empty answer.
     */
    public static String fetchPublicIp() {
        final String body;
        HttpURLConnection conn = null;
        try {
            final URL url = new URL(probeUrl);
            conn = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts are 8000 ms each. Hitting either one throws, which lands
            // in the catch and yields null.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            final InputStream in = conn.getInputStream();
            final Reader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), 8192);
            final StringWriter sw = new StringWriter();
            final char[] buf = new char[8192];
            // read returns -1 at end of stream, and until then every chunk of up to 8192 chars is
            // appended to sw.
            int n = r.read(buf);
            while (n >= 0) {
                sw.write(buf, 0, n);
                n = r.read(buf);
            }
            final String raw = sw.toString();
            // Trim whitespace and Unicode space characters from both ends.
            int start = 0;
            int end = raw.length() - 1;
            // For example, " x\n" becomes "x". An all-blank body moves start past end, so
            // substring gives "" and the method returns null.
            while (start <= end && (Character.isWhitespace(raw.charAt(start))
                    || Character.isSpaceChar(raw.charAt(start)))) {
                start++;
            }
            while (end >= start && (Character.isWhitespace(raw.charAt(end))
                    || Character.isSpaceChar(raw.charAt(end)))) {
                end--;
            }
            body = raw.substring(start, end + 1);
            conn.disconnect();
        } catch (Throwable e) {
            Log.d("ralroRen", "egress probe failed", e);
            if (conn != null) conn.disconnect();
            return null;
        }
        return body.isEmpty() ? null : body;
    }

    public ConnectivityManager connectivityManager() {
        return connectivityManagerLazy.getValue();
    }

    @Override
    public void autoDetectInterfaceControl(final int fd) {
        // Each descriptor libbox passes in is protected, so its traffic goes out on the underlying
        // network instead of looping back into this VPN.
        protect(fd);
    }

    /**
     * Tear down everything owned by the running tunnel: BoxService,
     * worker thread, the VPN file descriptor, and the foreground service.
     */
    public void stopTunnel(final boolean notifyUi) {
        // Captured before the fields are cleared, so the disconnected event goes out only when a
        // tunnel actually existed.
        final boolean wasRunning = (boxService != null) || (tunDescriptor != null);
        final Thread worker = workerThread;
        if (worker != null) {
            worker.interrupt();
        }
        workerThread = null;
        try {
            final BoxService bs = boxService;
            if (bs != null) bs.close();
        } catch (Throwable e) {
            Log.w("ralroRen", "box close", e);
        }
        boxService = null;
        try {
            final ParcelFileDescriptor fd = tunDescriptor;
            if (fd != null) fd.close();
        } catch (Throwable ignored) {
        }
        tunDescriptor = null;
        if (notifyUi && wasRunning) {
            EventLogger.log("disconnected", null, null, 6);
        }
        // Runs even when nothing was running: it removes the notification and ends the service.
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public void clearDNSCache() {
    }

    @Override
    public void closeDefaultInterfaceMonitor(final InterfaceUpdateListener listener) {
        // Unregister errors are swallowed, such as the callback no longer being registered, and
        // the field is cleared either way.
        final InterfaceUpdateCallback cb = networkCallback;
        if (cb != null) {
            try {
                connectivityManager().unregisterNetworkCallback(cb);
            } catch (Throwable ignored) {
            }
        }
        networkCallback = null;
    }

    @Override
    public int findConnectionOwner(
            final int ipProtocol,
            final String sourceAddress,
            final int sourcePort,
            final String destinationAddress,
            final int destinationPort
    ) {
        throw new UnsupportedOperationException();
    }

    @Override
    public NetworkInterfaceIterator getInterfaces() throws UnknownHostException {
        // Builds one libbox entry for each network that has link properties, capabilities, an
        // interface name and a matching java.net interface. A network missing any of these is
        // skipped rather than failing the call.
        final ArrayList<io.nekohasekai.libbox.NetworkInterface> result = new ArrayList<>();
        final Network[] networks = connectivityManager().getAllNetworks();
        for (final Network network : networks) {
            final LinkProperties linkProperties = connectivityManager().getLinkProperties(network);
            if (linkProperties == null) continue;
            final NetworkCapabilities caps = connectivityManager().getNetworkCapabilities(network);
            if (caps == null) continue;
            final String name = linkProperties.getInterfaceName();
            if (name == null) continue;
            NetworkInterface ni;
            try {
                ni = NetworkInterface.getByName(name);
            } catch (Throwable e) {
                ni = null;
            }
            if (ni == null) continue;

            final io.nekohasekai.libbox.NetworkInterface boxNi = new io.nekohasekai.libbox.NetworkInterface();
            boxNi.setName(name);
            boxNi.setIndex(ni.getIndex());
            int mtu;
            try {
                mtu = ni.getMTU();
            } catch (Throwable e) {
                // A failed MTU lookup reports 0 instead of dropping the interface.
                mtu = 0;
            }
            boxNi.setMTU(mtu);

            final List<InterfaceAddress> nativeAddrs = ni.getInterfaceAddresses();
            final ArrayList<String> prefixes = new ArrayList<>(nativeAddrs.size());
            for (InterfaceAddress nativeAddr : nativeAddrs) {
                // IPv6 text is rebuilt from the raw bytes, which leaves out any scope id, while
                // IPv4 uses its text as is. Each entry has the form address/prefix, so a prefix
                // length of 24 appends "/24".
                final String address = (nativeAddr.getAddress() instanceof Inet6Address)
                        ? InetAddress.getByAddress(nativeAddr.getAddress().getAddress()).getHostAddress()
                        : nativeAddr.getAddress().getHostAddress();
                prefixes.add(address + "/" + nativeAddr.getNetworkPrefixLength());
            }
            boxNi.setAddresses(new StringListIterator(prefixes));

            final List<InetAddress> dnsServers = linkProperties.getDnsServers();
            final ArrayList<String> servers = new ArrayList<>();
            for (final InetAddress server : dnsServers) {
                final String addr = server.getHostAddress();
                String clean = null;
                if (addr != null) {
                    // Drop the scope suffix ("%iface") of link-local addresses.
                    final int percent = addr.indexOf('%');
                    clean = (percent == -1) ? addr : addr.substring(0, percent);
                }
                if (clean != null) {
                    servers.add(clean);
                }
            }
            boxNi.setDNSServer(new StringListIterator(servers));

            // 0 = Wi-Fi, 1 = cellular, 2 = ethernet, 3 = other.
            int type = 3;
            // Transports are checked in this order and the first match wins, so a network
            // reporting both Wi-Fi and cellular gets type 0.
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                type = 0;
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                type = 1;
            } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                type = 2;
            }
            boxNi.setType(type);

            // POSIX-style interface flags; on failure the flags gathered so far are kept.
            int flags = 0;
            try {
                flags = ni.isUp() ? OsConstants.IFF_UP : 0;
                if (ni.isLoopback()) {
                    flags |= OsConstants.IFF_LOOPBACK;
                }
                if (ni.isPointToPoint()) {
                    flags |= OsConstants.IFF_POINTOPOINT;
                }
                if (ni.supportsMulticast()) {
                    flags |= OsConstants.IFF_MULTICAST;
                }
            } catch (Throwable ignored) {
            }
            boxNi.setFlags(flags);
            // A network counts as metered unless it has NOT_METERED.
            boxNi.setMetered(!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED));

            result.add(boxNi);
        }
        return new NetworkInterfaceList(result);
    }

    @Override
    public boolean includeAllNetworks() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Passing true makes teardown send the disconnected event, but only if a tunnel was
        // running.
        stopTunnel(true);
        super.onDestroy();
    }

    @Override
    public void onRevoke() {
        stopTunnel(true);
        super.onRevoke();
    }

    @Override
    public int onStartCommand(
            final Intent intent,
            final int flags,
            final int startId
    ) {
        // A null intent or a null action, as on a sticky restart, leaves the service as it is
        // without starting a tunnel.
        final String action = (intent != null) ? intent.getAction() : null;
        if (action == null) {
            return START_STICKY;
        }
        switch (action) {
            case "com.ralroren.vpn.START" -> {
                final String configJson = intent.getStringExtra("config");
                // A missing or empty config logs an error and stops the service before
                // startForeground, so no notification appears.
                if ((configJson == null) || configJson.isEmpty()) {
                    EventLogger.log("error", null, "empty config", 2);
                    stopSelf();
                    return START_STICKY;
                }
                // Notification channels exist only from API 26 (O). The channel is created only if
                // findNotificationChannel finds none.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final NotificationManager nm = getSystemService(NotificationManager.class);
                    if (NotificationHelper.findNotificationChannel(nm) == null) {
                        nm.createNotificationChannel(NotificationHelper.createNotificationChannel());
                    }
                }
                final Notification n = NotificationHelper.createNotificationBuilder(this)
                        .setContentTitle("Tocoro VPN")
                        .setContentText("Conectado")
                        .setSmallIcon(android.R.drawable.ic_lock_lock)
                        .setOngoing(true)
                        .build();
                // The service goes foreground before the worker thread starts, so it is already
                // foreground while the tunnel is set up.
                startForeground(28784, n);
                EventLogger.log("connecting", null, null, 6);
                // ServiceStarter runs on its own thread with the config and this service, and
                // onStartCommand returns without waiting for it.
                new Thread(new ServiceStarter(0, configJson, this)).start();
                return START_STICKY;
            }
            case "com.ralroren.vpn.STOP" -> {
                // Passing false stops stopTunnel from sending its own event, so exactly one
                // disconnected event is logged here even when nothing was running.
                stopTunnel(false);
                EventLogger.log("disconnected", null, null, 6);
                // START_NOT_STICKY keeps the system from restarting the service after an explicit
                // stop.
                return START_NOT_STICKY;
            }
            default -> {
                return START_STICKY;
            }
        }
    }

    @Override
    public int openTun(final TunOptions options) {
        // VpnService.Builder collects every TunOptions setting, and establish() then creates the
        // interface in one step.
        final Builder builder = new Builder();
        builder.setMtu(options.getMTU());
        builder.setSession("Tocoro VPN");

        final RoutePrefixIterator inet4 = options.getInet4Address();
        while (inet4.hasNext()) {
            final RoutePrefix p = inet4.next();
            builder.addAddress(p.address(), p.prefix());
        }
        final RoutePrefixIterator inet6 = options.getInet6Address();
        while (inet6.hasNext()) {
            final RoutePrefix p = inet6.next();
            builder.addAddress(p.address(), p.prefix());
        }

        if (options.getAutoRoute()) {
            builder.addRoute("0.0.0.0", 0);
            builder.addRoute("::", 0);
            boolean dnsFailed = false;
            try {
                builder.addDnsServer(options.getDNSServerAddress().getValue());
            } catch (Throwable e) {
                dnsFailed = true;
            }
            if (dnsFailed) {
                builder.addDnsServer("1.1.1.1");
            }
        }

        final StringIterator include = options.getIncludePackage();
        while (include.hasNext()) {
            // A package that cannot be added, for example one that is not installed, is skipped
            // instead of failing the whole tunnel.
            try {
                final String pkg = include.next();
                builder.addAllowedApplication(pkg);
            } catch (Throwable ignored) {
            }
        }
        final StringIterator exclude = options.getExcludePackage();
        while (exclude.hasNext()) {
            try {
                final String pkg = exclude.next();
                builder.addDisallowedApplication(pkg);
            } catch (Throwable ignored) {
            }
        }

        builder.setBlocking(false);

        final ParcelFileDescriptor descriptor = builder.establish();
        // establish returns null when the app is not prepared for VPN use, and the exception
        // passes that failure back to the caller.
        if (descriptor == null) {
            throw new IllegalStateException("VpnService.establish returned null");
        }
        tunDescriptor = descriptor;
        // The descriptor object stays here for stopTunnel to close, and only its raw fd number is
        // returned.
        return descriptor.getFd();
    }

    @Override
    public String packageNameByUid(final int uid) {
        throw new UnsupportedOperationException();
    }

    @Override
    public WIFIState readWIFIState() {
        return null;
    }

    @Override
    public void sendNotification(final io.nekohasekai.libbox.Notification n) {
        // Notifications from the core are ignored.
    }

    @Override
    public void startDefaultInterfaceMonitor(final InterfaceUpdateListener listener) {
        final InterfaceUpdateCallback cb = new InterfaceUpdateCallback(listener, this);
        // From API 31 (S) the callback follows the best network matching the internet request,
        // delivered on the main looper. Older versions use requestNetwork with the same request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            connectivityManager().registerBestMatchingNetworkCallback(
                    defaultNetworkRequest, cb, new Handler(getMainLooper()));
        } else {
            connectivityManager().requestNetwork(defaultNetworkRequest, cb);
        }
        networkCallback = cb;

        // Active network first, then all others; the first non-VPN internet network wins.
        final Network first = connectivityManager().getActiveNetwork();
        // The active network can appear again among all networks. The loop returns at the first
        // usable entry, so the second copy is reached only if the first did not resolve.
        final Collection<Network> active = (first != null) ? Collections.singletonList(first) : Collections.emptyList();
        final Network[] all = connectivityManager().getAllNetworks();
        final ArrayList<Network> candidates = new ArrayList<>(active.size() + all.length);
        candidates.addAll(active);
        candidates.addAll(Arrays.asList(all));

        for (final Network network : candidates) {
            final NetworkCapabilities caps = connectivityManager().getNetworkCapabilities(network);
            // Skips networks without internet and any that are VPNs, which includes this service's
            // own tunnel.
            if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)) {
                continue;
            }
            final LinkProperties lp = connectivityManager().getLinkProperties(network);
            if (lp == null) continue;
            final String name = lp.getInterfaceName();
            if (name == null) continue;
            Integer index;
            try {
                final NetworkInterface ni = NetworkInterface.getByName(name);
                index = (ni != null) ? ni.getIndex() : null;
            } catch (Throwable e) {
                index = null;
            }
            if (index != null) {
                // Only the first network whose interface index resolves is reported as the
                // starting default. If none resolves, no initial update is sent.
                listener.updateDefaultInterface(name, index, false, false);
                return;
            }
        }
    }

    @Override
    public int uidByPackageName(final String name) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean underNetworkExtension() {
        return false;
    }

    @Override
    public boolean usePlatformAutoDetectInterfaceControl() {
        // Goes with autoDetectInterfaceControl above, which protects each descriptor it receives.
        return true;
    }

    @Override
    public boolean useProcFS() {
        return false;
    }

    @Override
    public void writeLog(final String log) {
        Log.i("ralroRen", log);
    }
}
