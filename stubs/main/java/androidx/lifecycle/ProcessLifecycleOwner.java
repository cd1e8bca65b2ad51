package androidx.lifecycle;

/* Stand-in for androidx.lifecycle's ProcessLifecycleOwner (an AAR, which Maven puts on no class path). */
public final class ProcessLifecycleOwner {
    /**
     * Nothing here changes these counters, unlike androidx, where activity callbacks do.
     */
    public int startedCounter;
    public int resumedCounter;
    public boolean pauseSent = true;
    public boolean stopSent = true;
    public final LifecycleRegistry registry = new LifecycleRegistry();
}
