/*
 * Plays a whole session by hand and prints what comes back instead of asserting. The steps are:
 * listen, get VPN consent, start with the config file, wait for an end stage, stop, then run the
 * installer calls. Replies print exactly as they stand when read. A reply that answers only after
 * a later step prints as (none yet). The probe server starts first so that the service's egress
 * check reaches loopback.
 */
package com.ralroren.tocoro;

import static com.ralroren.tocoro.UiPlayer.EVENTS;
import static com.ralroren.tocoro.UiPlayer.INSTALLER;
import static com.ralroren.tocoro.UiPlayer.VPN;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInstaller;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVpnService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/*
 * The app's start in its host, Robolectric: plays the Dart UI and the system around MainActivity for one whole
 * session and prints every reply, event and core log line. The test run leaves it out; README says how to run it,
 * with -Dconfig=FILE (the VPN config) and -Dapk=FILE (the file to install).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static void print(String method, List<String> reply) {
        System.out.println("reply " + method + ": " + (reply.isEmpty() ? "(none yet)" : reply.get(0)));
    }

    @Test
    public void session() throws Exception {
        ShadowLog.stream = System.out;
        UiPlayer ui = new UiPlayer();
        // Replaces UiPlayer's own listener, so each event is printed and also collected for
        // awaitEvent.
        ui.activity.messenger.ui = (channel, message) -> {
            System.out.println("event " + message);
            ui.events.add(message);
        };
        HttpServer probe = UiPlayer.probeServer("127.0.0.1");
        print("listen", ui.call(EVENTS, "listen"));

        List<String> prepare = ui.call(VPN, "prepare");
        // consent is null when prepare answered at once. Otherwise the prepare reply fills only
        // after receiveResult, which is why it is printed afterwards.
        ShadowActivity.IntentForResult consent = shadowOf(ui.activity).getNextStartedActivityForResult();
        if (consent != null) {
            // The user gives consent on the system's screen.
            ShadowVpnService.setPrepareResult(null);
            shadowOf(ui.activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        }
        print("prepare", prepare);

        // Both config and apk must be set, because Path.of throws NullPointerException when
        // System.getProperty finds no config.
        print("start", ui.call(VPN, "start", "config", Files.readString(Path.of(System.getProperty("config")))));
        // The start call only sends a service intent, and no stage event comes until this command
        // runs.
        ui.runServiceCommand();
        // Any of the three end stages ends the wait. awaitEvent throws AssertionError after ten
        // seconds.
        ui.awaitEvent("connected|no_internet|error");
        print("stage", ui.call(VPN, "stage"));
        print("stop", ui.call(VPN, "stop"));
        // Stop also travels as a service intent, so it must be run before disconnected can appear.
        ui.runServiceCommand();
        ui.awaitEvent("disconnected");

        print("abi", ui.call(INSTALLER, "abi"));
        print("canInstall", ui.call(INSTALLER, "canInstall"));
        List<String> install = ui.call(INSTALLER, "install", "path", System.getProperty("apk"));
        // An empty reply means the install is waiting for its status, and the success answer
        // completes it.
        if (install.isEmpty()) {
            // The system installed the committed session.
            UiPlayer.answerInstall(PackageInstaller.STATUS_SUCCESS, null, null);
        }
        print("install", install);
        probe.stop(0);
        ui.service.destroy();
    }
}
