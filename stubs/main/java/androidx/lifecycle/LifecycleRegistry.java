package androidx.lifecycle;

/* Stand-in for androidx.lifecycle's LifecycleRegistry (an AAR): each event moves it to that event's state. */
public class LifecycleRegistry {
    public Lifecycle.State state = Lifecycle.State.INITIALIZED;

    public void handleLifecycleEvent(Lifecycle.Event event) {
        // Only sets state; androidx's registry also notifies its observers and checks the main
        // thread.
        state = event.getTargetState();
    }
}
