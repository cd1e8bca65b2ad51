/*
 * Runs on a background thread, either to bring the tunnel up or to pass one value to an install
 * callback. Tunnel startup configures libbox, starts its service on RalroRenService, and then
 * replaces any previous connectivity watcher thread. Any failure is logged and tears the tunnel
 * down.
 */
package app.vpn.bridge;

import android.system.Os;
import android.util.Log;

import com.ralroren.tocoro.vpn.RalroRenService;

import io.nekohasekai.libbox.Libbox;
import io.nekohasekai.libbox.SetupOptions;

import channel.InstallCallback;

/* Several runnables share this class; kind selects which one runs. */
public final class ServiceStarter implements Runnable {
    public final int kind;
    public final Object data;
    public final Object payload;

    public ServiceStarter(int kind, Object data, Object payload) {
        this.kind = kind;
        this.data = data;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String config = (String) this.data;
                RalroRenService service = (RalroRenService) this.payload;
                try {
                    // Points TLS certificate lookup at the Conscrypt and system CA directories,
                    // overwriting any existing value, before libbox is set up.
                    Os.setenv("SSL_CERT_DIR", "/apex/com.android.conscrypt/cacerts:/system/etc/security/cacerts", true);
                    final SetupOptions options = new SetupOptions();
                    options.setBasePath(service.getFilesDir().getAbsolutePath());
                    options.setWorkingPath(service.getFilesDir().getAbsolutePath());
                    options.setTempPath(service.getCacheDir().getAbsolutePath());
                    options.setFixAndroidStack(true);
                    Libbox.setup(options);
                    // boxService is set before the watcher starts, because the watcher loops only
                    // while it is non-null.
                    service.boxService = Libbox.newService(config, service);
                    service.boxService.start();
                    EventLogger.log("verifying", null, null, 6);
                    // Interrupting the old watcher ends it, since TaskRunnable kind 0 returns on
                    // InterruptedException; without this, two watchers would poll at once.
                    if (service.workerThread != null) {
                        service.workerThread.interrupt();
                    }
                    // Watches connectivity while the tunnel is up
                    Thread thread = new Thread(new TaskRunnable(0, service));
                    thread.start();
                    service.workerThread = thread;
                    return;
                } catch (Throwable caught) {
                    Log.e("sampleTunnel", "start failed", caught);
                    EventLogger.log("error", null, caught.getMessage(), 2);
                    // Catching Throwable means library errors also stop the tunnel, rather than
                    // leaving a half-started service.
                    service.stopTunnel(false);
                    return;
                }
            // Other kinds unwrap the delegate of the InstallCallback held in data and report
            // payload to it as a success.
            default:
                ((InstallCallback) ((InstallCallback) this.data).delegate).success(this.payload);
                return;
        }
    }
}
