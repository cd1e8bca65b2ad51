/*
 * Covers the VPN channel and RalroRenService under Robolectric. It tests consent, start through
 * the tun builder and the egress probe, start errors, teardown on stop and revoke, and event
 * cancel. It also checks the interface list and default-network reports given to the core library.
 * Each test begins with the event channel listening, consent already granted and a loopback probe
 * that answers a fixed IP. tearDown destroys any service and stops the probe. Tun settings are
 * read back from ShadowVpnBuilder.last.
 */
package com.ralroren.tocoro;

import static com.ralroren.tocoro.UiPlayer.EVENTS;
import static com.ralroren.tocoro.UiPlayer.VPN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.ParcelFileDescriptor;
import android.system.OsConstants;

import app.vpn.bridge.EventLogger;

import com.ralroren.tocoro.vpn.RalroRenService;
import com.sun.net.httpserver.HttpServer;

import device.ShadowVpnBuilder;

import io.nekohasekai.libbox.InterfaceUpdateListener;
import io.nekohasekai.libbox.NetworkInterfaceIterator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVpnService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VpnChannelTest {
    private UiPlayer ui;
    private HttpServer probe;

    @Before
    public void setUp() throws Exception {
        ui = new UiPlayer();
        // Listening first lets every event reach ui.events.
        ui.call(EVENTS, "listen");
        // A null prepare result means VpnService.prepare reports consent as already given, so no
        // screen opens.
        ShadowVpnService.setPrepareResult(null);
        probe = UiPlayer.probeServer("198.51.100.7");
    }

    @After
    public void tearDown() {
        // service is null when a test never ran a service command.
        if (ui.service != null) {
            ui.service.destroy();
        }
        probe.stop(0);
    }

    /**
     * The config has mtu 1400, one IPv4 and one IPv6 address, auto_route, and two packages, of
     * which only this app is installed.
     */
    private String config() {
        return "{\"inbounds\":[{\"type\":\"tun\",\"mtu\":1400,\"address\":[\"172.19.0.1/30\",\"fdfe:dcba::1/126\"],"
                + "\"auto_route\":true,\"include_package\":[\"" + ui.activity.getPackageName() + "\",\"not.installed\"]}]}";
    }

    /**
     * start answers [null] at once. The tunnel only comes up once the service command runs.
     */
    private RalroRenService start(String config) throws Exception {
        assertEquals(List.of("[null]"), ui.call(VPN, "start", "config", config));
        return ui.runServiceCommand();
    }

    @Test
    public void prepareIsTrueWhenConsentIsGiven() throws Exception {
        assertEquals(List.of("[true]"), ui.call(VPN, "prepare"));
    }

    @Test
    public void prepareWaitsForTheConsentScreenAndAnswersOnce() throws Exception {
        // A non-null prepare result makes the channel show a consent screen and hold the reply
        // until the result arrives. RESULT_OK gives true.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        ShadowActivity activity = shadowOf(ui.activity);
        List<String> granted = ui.call(VPN, "prepare");
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        assertEquals(28673, screen.requestCode);
        assertTrue(granted.isEmpty());
        activity.receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("[true]"), granted);

        List<String> cancelled = ui.call(VPN, "prepare");
        screen = activity.getNextStartedActivityForResult();
        // A cancelled result answers false, and the later OK finds no call waiting.
        activity.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        activity.receiveResult(screen.intent, Activity.RESULT_OK, null);
        assertEquals(List.of("[false]"), cancelled);
    }

    @Test
    public void startConnectsThroughTheTunAndTheProbe() throws Exception {
        RalroRenService service = start(config());
        ui.awaitEvent("connected");
        // Stages arrive in the order connecting, verifying, connected, and connected carries the
        // probe's body as ip.
        assertEquals(List.of("[{\"stage\":\"connecting\"}]", "[{\"stage\":\"verifying\"}]",
                "[{\"stage\":\"connected\",\"ip\":\"198.51.100.7\"}]"), ui.events);
        ShadowVpnBuilder tun = ShadowVpnBuilder.last;
        // MTU and addresses come straight from the config, and auto_route adds a default route for
        // each family.
        assertEquals(1400, tun.mtu);
        assertEquals(List.of("172.19.0.1/30", "fdfe:dcba::1/126"), tun.addresses);
        assertEquals(List.of("0.0.0.0/0", "::/0"), tun.routes);
        // DNS is the tun's IPv4 address without its prefix length, and the package that isn't
        // installed is left out of allowed.
        assertEquals(List.of("172.19.0.1"), tun.dnsServers);
        assertEquals(List.of(ui.activity.getPackageName()), tun.allowed);
        assertFalse(tun.blocking);
        // The service runs in the foreground under its own notification channel and logs the tun
        // descriptor number.
        assertEquals(28784, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel("tocoro_vpn"));
        assertTrue(ShadowLog.getLogsForTag("ralroRen").stream().anyMatch(log -> log.msg.startsWith("tun opened: fd ")));
        // stage answers with the last stage recorded.
        assertEquals(List.of("[\"connected\"]"), ui.call(VPN, "stage"));
    }

    @Test
    public void tunWithoutIpv4FallsBackToPublicDns() throws Exception {
        // With no IPv4 tun address, DNS falls back to a fixed public resolver.
        start("{\"inbounds\":[{\"type\":\"tun\",\"address\":[\"fdfe:dcba::1/126\"],\"auto_route\":true}]}");
        ui.awaitEvent("connected");
        assertEquals(List.of("1.1.1.1"), ShadowVpnBuilder.last.dnsServers);
    }

    @Test
    public void probeWithoutAnswerGivesNoInternet() throws Exception {
        // With the probe stopped, the egress check gets no answer, so the end stage is no_internet
        // instead of connected.
        probe.stop(0);
        start(config());
        ui.awaitEvent("no_internet");
    }

    @Test
    public void startErrors() throws Exception {
        // A missing config is refused right away with no_config, and no service intent is sent.
        assertEquals(List.of("[\"no_config\",\"missing config\",null]"), ui.call(VPN, "start"));

        // An empty config still starts the service. The service reports empty config as its first
        // event and stops itself.
        RalroRenService service = start("");
        ui.awaitEvent("error");
        assertEquals("[{\"stage\":\"error\",\"error\":\"empty config\"}]", ui.events.get(0));
        assertTrue(shadowOf(service).isStoppedBySelf());

        ui.events.clear();
        // service is the same instance across starts, because UiPlayer reuses its controller. A
        // truncated config surfaces the JSON parser's End of input message as the second event.
        start("{\"inbounds\":");
        ui.awaitEvent("error");
        assertTrue(ui.events.get(1).contains("End of input"));
        assertTrue(shadowOf(service).isForegroundStopped());

        ui.events.clear();
        // A non-null prepare result here leads establish to return null. The error names that, and
        // the foreground is dropped.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        start(config());
        ui.awaitEvent("error");
        assertEquals("[{\"stage\":\"error\",\"error\":\"VpnService.establish returned null\"}]", ui.events.get(1));
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void stopAndRevokeTearTheTunnelDown() throws Exception {
        RalroRenService service = start(config());
        ui.awaitEvent("connected");
        // Both are saved before stop, because teardown nulls the service's own fields.
        ParcelFileDescriptor tun = service.tunDescriptor;
        Thread monitor = service.workerThread;
        ui.events.clear();
        // stop answers [null], and the teardown happens only once its service command runs.
        assertEquals(List.of("[null]"), ui.call(VPN, "stop"));
        ui.runServiceCommand();
        UiPlayer.idle();
        assertEquals(List.of("[{\"stage\":\"disconnected\"}]"), ui.events);
        assertNull(service.boxService);
        assertNull(service.tunDescriptor);
        // The wait is bounded at five seconds, so a worker that never ends fails the assertion
        // below instead of hanging the test.
        monitor.join(5000);
        assertFalse(monitor.isAlive());
        assertTrue(shadowOf(service).isForegroundStopped());
        assertNull(service.networkCallback);
        try {
            // getFd on a closed ParcelFileDescriptor throws IllegalStateException, which proves
            // the tun was closed.
            tun.getFd();
            throw new AssertionError("descriptor still open");
        } catch (IllegalStateException closed) {
            // closed, as it should be
        }

        start(config());
        ui.awaitEvent("connected");
        ui.events.clear();
        // onRevoke tears down directly and sends disconnected without any service command.
        service.onRevoke();
        UiPlayer.idle();
        assertEquals(List.of("[{\"stage\":\"disconnected\"}]"), ui.events);
        assertNull(service.boxService);
    }

    @Test
    public void eventsStopReachingAListenerThatCancelled() throws Exception {
        // 6 sets bits 2 and 4, so both ip and error are dropped and the event holds only the
        // stage.
        EventLogger.log("verifying", null, null, 6);
        UiPlayer.idle();
        assertEquals(List.of("[{\"stage\":\"verifying\"}]"), ui.events);
        ui.call(EVENTS, "cancel");
        // 4 drops only error. ip would be sent, but after cancel no event reaches the list.
        EventLogger.log("connected", "198.51.100.7", null, 4);
        UiPlayer.idle();
        assertEquals(1, ui.events.size());
    }

    @Test
    public void unknownMethodIsNotImplemented() throws Exception {
        // abi exists only on the installer channel, so the VPN channel answers null.
        assertEquals(Collections.singletonList(null), ui.call(VPN, "abi"));
    }

    /* The real loopback interface, as a network of the connectivity manager. */
    private Network loopbackNetwork(ShadowConnectivityManager connectivity, int id, int... capabilities) throws Exception {
        Network network = ShadowNetwork.newInstance(id);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("lo");
        link.addDnsServer(InetAddress.getByName("fe80::1%1"));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        ShadowNetworkCapabilities shadowCaps = Shadow.extract(caps);
        shadowCaps.addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        for (int capability : capabilities) {
            shadowCaps.addCapability(capability);
        }
        connectivity.addNetwork(network, null);
        connectivity.setLinkProperties(network, link);
        connectivity.setNetworkCapabilities(network, caps);
        return network;
    }

    @Test
    public void interfacesAreTheNetworksWithAnOsInterface() throws Exception {
        RalroRenService service = Robolectric.setupService(RalroRenService.class);
        ShadowConnectivityManager connectivity = shadowOf(service.getSystemService(ConnectivityManager.class));
        loopbackNetwork(connectivity, 77, NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        // Network 78 is relinked to an interface the OS lacks, so only lo is reported.
        Network missing = loopbackNetwork(connectivity, 78);
        LinkProperties link = new LinkProperties();
        link.setInterfaceName("missing0");
        connectivity.setLinkProperties(missing, link);

        NetworkInterfaceIterator interfaces = service.getInterfaces();
        io.nekohasekai.libbox.NetworkInterface lo = interfaces.next();
        assertFalse(interfaces.hasNext());
        NetworkInterface os = NetworkInterface.getByName("lo");
        assertEquals("lo", lo.name);
        // Index, MTU and address come from the OS interface. The address text is address/prefix.
        assertEquals(os.getIndex(), lo.index);
        assertEquals(os.getMTU(), lo.mtu);
        assertTrue(lo.addresses.next().matches("[0-9a-f.:]+/[0-9]+"));
        // The DNS server is given in InetAddress's uncompressed form, with the scope dropped.
        assertEquals("fe80:0:0:0:0:0:0:1", lo.dnsServer.next());
        assertEquals(2, lo.type);
        assertEquals(OsConstants.IFF_UP | OsConstants.IFF_LOOPBACK, lo.flags & (OsConstants.IFF_UP | OsConstants.IFF_LOOPBACK));
        // NOT_METERED on network 77 makes lo unmetered.
        assertFalse(lo.metered);
    }

    @Test
    public void defaultInterfaceMonitorReportsTheFirstNonVpnNetwork() throws Exception {
        RalroRenService service = Robolectric.setupService(RalroRenService.class);
        ShadowConnectivityManager connectivity = shadowOf(service.getSystemService(ConnectivityManager.class));
        // Clearing the shadow's default networks leaves only the two added here.
        connectivity.clearAllNetworks();
        loopbackNetwork(connectivity, 80, NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Network physical = loopbackNetwork(connectivity, 81, NetworkCapabilities.NET_CAPABILITY_INTERNET,
                NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        List<String> reports = new ArrayList<>();
        InterfaceUpdateListener listener = (name, index, expensive, constrained) -> reports.add(name + " " + index);

        // Network 80 lacks NOT_VPN and is skipped, so 81 is reported as lo with its OS index.
        service.startDefaultInterfaceMonitor(listener);
        int index = NetworkInterface.getByName("lo").getIndex();
        assertEquals(List.of("lo " + index), reports);
        assertTrue(connectivity.getNetworkCallbacks().contains(service.networkCallback));
        // Losing the reported network gives an empty name and index -1.
        service.networkCallback.onLost(physical);
        assertEquals(List.of("lo " + index, " -1"), reports);

        // Closing unregisters the callback and clears the field, so a later start registers
        // afresh.
        service.closeDefaultInterfaceMonitor(listener);
        assertTrue(connectivity.getNetworkCallbacks().isEmpty());
        assertNull(service.networkCallback);
    }
}
