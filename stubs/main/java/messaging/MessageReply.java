package messaging;

/* Stand-in for the embedding's reply to a message the engine sent, here the key event channel's. */
public interface MessageReply {
    void onKeyEventHandled(Object message);
}
