/*
 * Builds one MainActivity per player and sends JSON calls through its messenger. Replies and
 * events collect in lists, and the main looper is idled after each step so that posted work runs.
 * Service intents the activity starts are run through one ServiceController, created on the first
 * command and reused afterwards. Install statuses go through the status receiver that
 * ShadowInstallSession holds.
 */
package com.ralroren.tocoro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Looper;

import com.ralroren.tocoro.vpn.RalroRenService;
import com.sun.net.httpserver.HttpServer;

import device.ShadowInstallSession;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*
 * Plays the Dart UI and the system for MainActivity under Robolectric: calls methods on its channels, listens
 * on its event channel, runs the service commands that it sent and answers its installs.
 */
public final class UiPlayer {
    public static final String VPN = "com.ralroren.tocoro/vpn";
    public static final String INSTALLER = "com.ralroren.tocoro/installer";
    public static final String EVENTS = "com.ralroren.tocoro/vpn_events";

    public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    public final List<String> events = new CopyOnWriteArrayList<>();
    public ServiceController<RalroRenService> service;

    public UiPlayer() {
        // This default listener only collects. AppStart replaces it with one that also prints.
        activity.messenger.ui = (channel, message) -> events.add(message);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /* Sends a call; the list gets its reply when it comes: [result], [code, message, details], or null. */
    public List<String> call(String channel, String method, Object... keysAndValues) throws JSONException {
        JSONObject args = new JSONObject();
        // Arguments come as key, value pairs, so call(VPN, "start", "config", text) gives args
        // {"config": text]. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        List<String> reply = new CopyOnWriteArrayList<>();
        // The message text is {"method":…,"args":{…}}, and the reply list is filled whenever the
        // handler answers.
        activity.messenger.dispatch(channel, new JSONObject().put("method", method).put("args", args).toString(), reply::add);
        // Idling runs what the call posted, so an immediate reply is already in the list on
        // return. Later replies still land in the same list.
        idle();
        return reply;
    }

    /* Runs the service command that the activity sent last, as the system does. */
    public RalroRenService runServiceCommand() {
        // Takes the next service intent the activity started.
        Intent intent = shadowOf(activity).getNextStartedService();
        // The first command creates the service. Later ones reuse the controller with the new
        // intent, so stop reaches the running instance.
        service = service == null ? Robolectric.buildService(RalroRenService.class, intent).create() : service.withIntent(intent);
        // Calls onStartCommand with zero flags and start id 0.
        service.startCommand(0, 0);
        return service.get();
    }

    /* Waits for an event whose stage matches stages, idling the main looper meanwhile. */
    public void awaitEvent(String stages) throws InterruptedException {
        // Polls every 20 ms for up to ten seconds, idling on each pass so that posted events
        // arrive.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            for (String event : events) {
                // stages is a regex alternation: connected|no_internet|error matches any of the
                // three as the stage value inside the event text.
                if (event.matches(".*\"stage\":\"(" + stages + ")\".*")) {
                    return;
                }
            }
        }
        throw new AssertionError("no " + stages + " event in " + events);
    }

    /* A loopback egress probe that answers ip, with the service's probe pointed at it. */
    public static HttpServer probeServer(String ip) throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 takes the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Every path answers 200 with ip as the whole body.
            byte[] body = ip.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // This must be set before a start so that the service's probe reaches this server.
        RalroRenService.probeUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    /* Answers the committed install with a status, as the system does. */
    public static void answerInstall(int status, String message, Intent action) throws Exception {
        // The fill-in carries the status and the message, and the message may be null.
        Intent fillIn = new Intent().putExtra(PackageInstaller.EXTRA_STATUS, status)
                .putExtra(PackageInstaller.EXTRA_STATUS_MESSAGE, message);
        if (action != null) {
            fillIn.putExtra(Intent.EXTRA_INTENT, action);
        }
        // Idling afterwards lets the channel's reply reach the waiting list before this returns.
        ShadowInstallSession.statusReceiver.sendIntent(RuntimeEnvironment.getApplication(), 0, fillIn, null, null);
        idle();
    }
}
