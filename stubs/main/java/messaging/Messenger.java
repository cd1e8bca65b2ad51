package messaging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

/*
 * Stand-in for the Flutter engine's binary messenger. No Dart runs: what the app sends to the UI goes to
 * the ui listener, which whoever plays the UI sets, and what that player dispatches goes to the handler
 * that the app registered for the channel.
 */
public class Messenger {
    public interface Handler {
        void onMessage(String message, Reply reply);
    }

    public interface Reply {
        void reply(String message);
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    public volatile BiConsumer<String, String> ui = (channel, message) -> { };

    public void setMessageHandler(String channel, Handler handler) {
        handlers.put(channel, handler);
    }

    public void send(String channel, String message) {
        ui.accept(channel, message);
    }

    /* A channel with no handler answers null, as a missing plugin does. */
    public void dispatch(String channel, String message, Reply reply) {
        Handler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
        } else {
            handler.onMessage(message, reply);
        }
    }
}
