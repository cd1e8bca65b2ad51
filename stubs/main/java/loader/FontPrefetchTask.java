package loader;

/* Stand-in for the embedding loader's start-up task that prefetches fonts. */
public final class FontPrefetchTask {
    public final EngineLoader owner;

    public FontPrefetchTask(EngineLoader owner) {
        this.owner = owner;
    }
}
