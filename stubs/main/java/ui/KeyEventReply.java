package ui;

/* Stand-in for the engine's handler of the UI's answer to a key event. */
public interface KeyEventReply {
    void reply(boolean handled);
}
