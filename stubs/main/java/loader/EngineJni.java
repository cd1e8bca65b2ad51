package loader;

/* Stand-in for the engine's JNI; no native engine is loaded, so a prefetch is only recorded. */
public final class EngineJni {
    public boolean defaultFontManagerPrefetched;

    public void prefetchDefaultFontManager() {
        defaultFontManagerPrefetched = true;
    }
}
