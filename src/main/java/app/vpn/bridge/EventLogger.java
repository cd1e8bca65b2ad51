/*
 * Records the newest connection stage and posts it to the main thread as one ordered map, with an
 * IP and an error when given. The defaults bits can drop either of these two before the map is
 * built.
 */
package app.vpn.bridge;

import android.os.Handler;
import android.os.Looper;

import messaging.EventStreamSink;

import java.util.LinkedHashMap;

/* Keeps the last stage and sends each stage, with its IP or error, to the UI's event listener. */
public final class EventLogger {
    public static volatile String stage;
    public static volatile EventStreamSink sink;

    /* Bit 2 of defaults leaves ip unset, bit 4 leaves error unset. */
    public static void log(String stage, String ip, String error, int defaults) {
        if ((defaults & 2) != 0) {
            ip = null;
        }
        if ((defaults & 4) != 0) {
            error = null;
        }
        EventLogger.stage = stage;
        // Insertion order puts stage before ip and ip before error, which is the key order the
        // tests compare as text.
        LinkedHashMap<String, Object> payload = new LinkedHashMap<>();
        payload.put("stage", stage);
        if (ip != null) {
            payload.put("ip", ip);
        }
        if (error != null) {
            payload.put("error", error);
        }
        // The event arrives only once the main looper runs, so a caller must idle that looper
        // before it checks what was received.
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(1, payload));
    }
}
