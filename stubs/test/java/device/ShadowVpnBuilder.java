package device;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for Android's VPN device under Robolectric: the JVM lacks InetAddress.parseNumericAddress and no
 * system VPN answers establish, so the builder keeps what it was given and establish opens a real descriptor,
 * or none while the app has no VPN consent, as on a device.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    public static volatile ShadowVpnBuilder last;

    @RealObject
    private VpnService.Builder builder;
    public int mtu;
    public boolean blocking = true;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> allowed = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        this.mtu = mtu;
        return builder;
    }

    @Implementation
    protected VpnService.Builder setSession(String session) {
        // The name is dropped, unlike Android, which shows it in system-managed dialogs and
        // notifications.
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Nothing is parsed or checked here or in addRoute, unlike Android, which throws
        // IllegalArgumentException for a bad address.
        addresses.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        dnsServers.add(address);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        if (!disallowed.isEmpty()) {
            throw new UnsupportedOperationException("addDisallowedApplication already called");
        }
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        allowed.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        if (!allowed.isEmpty()) {
            throw new UnsupportedOperationException("addAllowedApplication already called");
        }
        // The package is never looked up, so an unknown name does not throw NameNotFoundException
        // as on Android.
        disallowed.add(packageName);
        return builder;
    }

    @Implementation
    protected VpnService.Builder setBlocking(boolean blocking) {
        this.blocking = blocking;
        return builder;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws IOException {
        last = this;
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) {
            return null;
        }
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
