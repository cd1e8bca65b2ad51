package stream;

import messaging.EventChannelConfig;
import messaging.EventStreamSink;
import messaging.Messenger;

import plugin.ActivityResultState;

import java.util.concurrent.atomic.AtomicReference;

/* Stand-in for the embedding's handler of an event channel's requests: one listener is active at a time. */
public final class StreamRegistration implements Messenger.Handler {
    public final EventChannelConfig channel;
    public final EventChannelConfig.StreamHandler handler;
    public final AtomicReference<EventStreamSink> activeSink = new AtomicReference<>();

    public StreamRegistration(EventChannelConfig channel, EventChannelConfig.StreamHandler handler) {
        this.channel = channel;
        this.handler = handler;
    }

    @Override
    public void onMessage(String message, Messenger.Reply reply) {
        ActivityResultState call = channel.codec.decodeCall(message);
        if ("listen".equals(call.payload)) {
            EventStreamSink sink = new EventStreamSink(this);
            // An earlier sink is replaced without onCancel, which Flutter's event channel calls
            // first.
            activeSink.set(sink);
            handler.onListen(call.arguments, sink);
        } else if ("cancel".equals(call.payload)) {
            // With no active stream this still answers success, where Flutter answers an error.
            if (activeSink.getAndSet(null) != null) {
                handler.onCancel(call.arguments);
            }
        } else {
            reply.reply(null);
            return;
        }
        reply.reply(channel.codec.encodeSuccess(null));
    }
}
