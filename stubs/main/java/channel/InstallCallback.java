package channel;

import messaging.JsonCodec;
import messaging.Messenger;

/* Stand-in for the embedding's method result: each answer is encoded and sent back through delegate, the call's reply. */
public class InstallCallback {
    public final Object delegate;
    private final JsonCodec codec = new JsonCodec();

    public InstallCallback(Object delegate) {
        this.delegate = delegate;
    }

    public void success(Object result) {
        reply(codec.encodeSuccess(result));
    }

    public void error(String code, String message, Object details) {
        reply(codec.encodeError(code, message, details));
    }

    public void notImplemented() {
        reply(null);
    }

    private void reply(String message) {
        ((Messenger.Reply) delegate).reply(message);
    }
}
