/*
 * Bundles several background jobs selected by kind. They are a connectivity watcher for the
 * tunnel, delivery of one event payload to the active stream sink, deferred pause and stop
 * dispatch for the process lifecycle, font prefetching, and two single calls.
 */
package app.vpn.bridge;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.ralroren.tocoro.vpn.RalroRenService;

import channel.InstallCallback;

import loader.FontPrefetchTask;

import messaging.EventChannelConfig;
import messaging.EventStreamSink;

import stream.StreamRegistration;

import java.util.LinkedHashMap;

/* Several runnables share this class; kind selects which one runs. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object data;

    public TaskRunnable(int kind, Object data) {
        this.kind = kind;
        this.data = data;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                RalroRenService service = (RalroRenService) data;
                // Counts consecutive failed lookups for the backoff; a successful lookup resets
                // it.
                int attempts = 0;
                while (service.boxService != null) {
                    try {
                        String ip = RalroRenService.fetchPublicIp();
                        // The IP lookup can block, so the tunnel may have stopped in the meantime;
                        // checking again avoids logging a stale connected state.
                        if (service.boxService == null) {
                            return;
                        }
                        if (ip != null) {
                            EventLogger.log("connected", ip, null, 4);
                            Thread.sleep(60000);
                            attempts = 0;
                        } else {
                            // The shift is capped at 3, so attempts can keep growing while the
                            // delay stays bounded. Attempt 0 waits 5000 ms and attempt 2 waits
                            // 20000 ms; attempt 3 would be 40000 ms and is clipped to 30000 ms.
                            EventLogger.log("no_internet", null, null, 6);
                            // Exponential backoff: 5s, 10s, 20s, then capped at 30s
                            Thread.sleep(Math.min((1 << Math.min(attempts, 3)) * 5000L, 30000L));
                            attempts++;
                        }
                    } catch (InterruptedException e) {
                        // An interrupt, as sent by ServiceStarter when a new tunnel starts, ends
                        // this watcher at once.
                        return;
                    }
                }
                return;
            }
            case 1: {
                LinkedHashMap payload = (LinkedHashMap) data;
                EventStreamSink sink = EventLogger.sink;
                if (sink != null) {
                    StreamRegistration owner = sink.owner;
                    // Deliver only while this sink is still the active one
                    if (!sink.ended.get() && owner.activeSink.get() == sink) {
                        EventChannelConfig config = owner.channel;
                        // The channel codec wraps the payload as a success envelope, which is then
                        // sent under the channel name.
                        config.messenger.send(config.name, config.codec.encodeSuccess(payload));
                    }
                }
                return;
            }
            case 2: {
                ProcessLifecycleOwner lifecycleOwner = (ProcessLifecycleOwner) data;
                LifecycleRegistry registry = lifecycleOwner.registry;
                // ON_PAUSE is sent only when no activity is resumed. ON_STOP follows only when no
                // activity is started and a pause was already sent, so stop never comes before
                // pause.
                if (lifecycleOwner.resumedCounter == 0) {
                    lifecycleOwner.pauseSent = true;
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
                }
                if (lifecycleOwner.startedCounter == 0 && lifecycleOwner.pauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
                    lifecycleOwner.stopSent = true;
                    return;
                }
                return;
            }
            case 3:
                ((FontPrefetchTask) data).owner.jni.prefetchDefaultFontManager();
                return;
            case 4:
                ((io.flutter.plugin.platform.j_2) data).c(false);
                return;
            default:
                ((InstallCallback) data).notImplemented();
                return;
        }
    }
}
