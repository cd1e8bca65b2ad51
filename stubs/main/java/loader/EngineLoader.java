package loader;

/* Stand-in for the embedding's loader of the engine. */
public final class EngineLoader {
    public final EngineJni jni = new EngineJni();
}
