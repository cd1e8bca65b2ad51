/*
 * Dispatches method calls by their name string and answers each through the given result exactly
 * once, or leaves it unanswered and parks it on shared state when an activity round trip is
 * needed. Unmatched names fall through to notImplemented. The same class also unpacks key-event
 * replies.
 */
package app.vpn.bridge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.util.Log;

import com.ralroren.tocoro.update.UpdateResultReceiver;
import com.ralroren.tocoro.vpn.RalroRenService;

import ui.KeyEventReply;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import channel.InstallCallback;

import plugin.ActivityResultState;

import messaging.CallHandler;
import messaging.MessageReply;

import org.json.JSONException;
import org.json.JSONObject;

import installer.InstallerState;

/* kind 0 serves the VPN channel, any other kind the installer channel. */
public final class PluginCallHandler implements CallHandler, MessageReply {
    /**
     * Decides how data is cast: 0 expects an ActivityResultState, anything else an InstallerState;
     * onKeyEventHandled instead expects another PluginCallHandler.
     */
    public final int kind;
    public final Object data;

    public PluginCallHandler(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public void onKeyEventHandled(Object message) {
        // Here data is a second PluginCallHandler whose own data is the KeyEventReply to answer.
        PluginCallHandler handler = (PluginCallHandler) data;
        // A null or malformed message answers false, so the key event counts as unhandled instead
        // of leaving the reply pending.
        boolean handled = false;
        if (message != null) {
            try {
                handled = ((JSONObject) message).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((KeyEventReply) handler.data).reply(handled);
    }

    @Override
    public void onMethodCall(ActivityResultState call, InstallCallback result) {
        switch (kind) {
            case 0: {
                ActivityResultState state = (ActivityResultState) data;
                switch ((String) call.payload) {
                    case "prepare": {
                        Activity activity = (Activity) state.payload;
                        // VpnService.prepare returns null once the user has already granted VPN
                        // consent to this app, so the call succeeds at once without any UI.
                        Intent intent = VpnService.prepare(activity);
                        if (intent == null) {
                            result.success(Boolean.TRUE);
                            return;
                        }
                        // Otherwise the result is left unanswered here and parked on the shared
                        // state before the consent screen opens under request code 28673.
                        state.pendingResult = result;
                        activity.startActivityForResult(intent, 28673);
                        return;
                    }
                    // Stopping is sent to RalroRenService as an intent action, and the reply does
                    // not wait for the tunnel to go down.
                    case "stop": {
                        ((Activity) state.payload)
                                .startService(new Intent((Activity) state.payload, RalroRenService.class)
                                .setAction("com.ralroren.vpn.STOP"));
                        result.success(null);
                        return;
                    }
                    case "stage":
                        result.success(EventLogger.stage);
                        return;
                    // Start requires a string config argument; a missing one is reported as
                    // no_config and no intent is sent. The config travels to the service as an
                    // intent extra.
                    case "start": {
                        String config = (String) call.argument("config");
                        if (config == null) {
                            result.error("no_config", "missing config", null);
                            return;
                        }
                        ((Activity) state.payload)
                                .startService(new Intent((Activity) state.payload, RalroRenService.class)
                                .setAction("com.ralroren.vpn.START").putExtra("config", config));
                        result.success(null);
                        return;
                    }
                    default:
                        break;
                }
                result.notImplemented();
                return;
            }

            default: {
                InstallerState installState = (InstallerState) data;
                Activity activity = installState.activity;
                switch ((String) call.payload) {
                    case "requestInstallPermission":
                        // If this app may already install unknown apps, reply true right away;
                        // otherwise park the result and open the system settings page for this
                        // package under request code 28674.
                        if (installState.canInstall()) {
                            result.success(Boolean.TRUE);
                            return;
                        }
                        installState.resultCallback = result;
                        String action = "android.settings.MANAGE_UNKNOWN_APP_SOURCES";
                        activity.startActivityForResult(new Intent(action, Uri.parse("package:" + activity.getPackageName())), 28674);
                        return;
                    case "abi": {
                        String[] abis;
                        // Picks the preferred ABI for the process's own bitness, so a 32-bit
                        // process on a 64-bit device reports a 32-bit ABI. If that list is empty,
                        // the first entry of SUPPORTED_ABIS is used.
                        if (android.os.Process.is64Bit()) {
                            abis = Build.SUPPORTED_64_BIT_ABIS;
                        } else {
                            abis = Build.SUPPORTED_32_BIT_ABIS;
                        }
                        String abi = null;
                        if (abis.length != 0) {
                            abi = abis[0];
                        }
                        if (abi == null) {
                            abi = Build.SUPPORTED_ABIS[0];
                        }
                        result.success(abi);
                        return;
                    }
                    case "canInstall":
                        result.success(installState.canInstall());
                        return;
                    case "install": {
                        // The checks run in the order path, file, busy; each failure replies with
                        // its own error code and opens no session.
                        String path = (String) call.argument("path");
                        if (path == null) {
                            result.error("no_path", "missing apk path", null);
                            return;
                        }
                        File file = new File(path);
                        if (!file.isFile()) {
                            result.error("no_file", "apk not found: " + path, null);
                            return;
                        }
                        // A non-null callback marks an install in flight, so a second install is
                        // refused as busy until the callback is cleared.
                        if (installState.callback != null) {
                            result.error("busy", "an install is already running", null);
                            return;
                        }
                        PackageInstaller packageInstaller = activity.getPackageManager().getPackageInstaller();
                        PackageInstaller.SessionParams params =
                                new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
                        params.setAppPackageName(activity.getPackageName());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            ApiHelper.disableUserAction(params);
                        }
                        // Kept until the install result broadcast arrives
                        installState.callback = result;
                        // -1 marks that no session exists yet, so the catch block abandons only a
                        // session that createSession actually returned.
                        int sessionId = -1;
                        try {
                            sessionId = packageInstaller.createSession(params);
                            try (PackageInstaller.Session session = packageInstaller.openSession(sessionId)) {
                                // The declared length equals the file size. The copy streams the
                                // file through an 8 KB buffer until read returns -1, and fsync
                                // flushes the written bytes before the stream closes.
                                try (OutputStream out = session.openWrite("sample.apk", 0L, file.length())) {
                                    try (FileInputStream in = new FileInputStream(file)) {
                                        byte[] buffer = new byte[8192];
                                        for (int read = in.read(buffer); read >= 0; read = in.read(buffer)) {
                                            out.write(buffer, 0, read);
                                        }
                                    }
                                    session.fsync(out);
                                }
                                Intent intent = new Intent(activity, UpdateResultReceiver.class)
                                        .setPackage(activity.getPackageName());
                                // Using sessionId as the PendingIntent request code keeps each
                                // session's intent distinct. FLAG_MUTABLE on S and above lets the
                                // installer add its status extras to the broadcast sent to
                                // UpdateResultReceiver.
                                int flags = PendingIntent.FLAG_UPDATE_CURRENT
                                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                                session.commit(PendingIntent.getBroadcast(activity, sessionId, intent, flags)
                                        .getIntentSender());
                            }
                        } catch (Exception e) {
                            // A failure in create, write or commit clears the busy marker and
                            // reports failed with the exception message, or with its toString when
                            // the message is null. It then abandons the session if one was
                            // created.
                            installState.callback = null;
                            String message = e.getMessage();
                            result.error("failed", message == null ? e.toString() : message, null);
                            if (sessionId != -1) {
                                packageInstaller.abandonSession(sessionId);
                            }
                        }
                        return;
                    }
                    default:
                        break;
                }
                result.notImplemented();
                return;
            }
        }
    }
}
