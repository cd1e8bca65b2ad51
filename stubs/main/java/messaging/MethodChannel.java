package messaging;

import channel.InstallCallback;

/* Stand-in for the embedding's method channel: decodes each call and hands it to the handler with its result. */
public class MethodChannel {
    public final Messenger messenger;
    public final String name;
    public final JsonCodec codec = new JsonCodec();

    public MethodChannel(Messenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(CallHandler handler) {
        // A handler's exception propagates; Flutter's method channel catches it and replies an
        // error.
        messenger.setMessageHandler(name, (message, reply) ->
                handler.onMethodCall(codec.decodeCall(message), new InstallCallback(reply)));
    }
}
