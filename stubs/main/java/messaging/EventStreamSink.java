package messaging;

import stream.StreamRegistration;

import java.util.concurrent.atomic.AtomicBoolean;

/* Stand-in for the embedding's event sink; the app sends events through its owner's channel. */
public final class EventStreamSink {
    public final StreamRegistration owner;
    public final AtomicBoolean ended = new AtomicBoolean();

    public EventStreamSink(StreamRegistration owner) {
        this.owner = owner;
    }
}
