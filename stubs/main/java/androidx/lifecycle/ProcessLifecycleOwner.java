package androidx.lifecycle;

/*
 * Stand-in for androidx.lifecycle's ProcessLifecycleOwner (an AAR, which Maven puts on no class path), with
 * the fields as R8 renamed them: c started activities, d resumed activities, e pause sent, f stop sent,
 * h the process's registry.
 */
public final class ProcessLifecycleOwner {
    public int c;
    public int d;
    public boolean e = true;
    public boolean f = true;
    public final LifecycleRegistry h = new LifecycleRegistry();
}
