package messaging;

/* Stand-in for the embedding's event channel: "listen" and "cancel" from the UI reach the stream handler. */
public class EventChannelConfig {
    public interface StreamHandler {
        void onListen(Object arguments, EventStreamSink sink);

        void onCancel(Object arguments);
    }

    public final Messenger messenger;
    public final String name;
    public final JsonCodec codec = new JsonCodec();

    public EventChannelConfig(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, new stream.StreamRegistration(this, handler));
    }
}
