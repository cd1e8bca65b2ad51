package core;

import functions.ValueProvider;

/* Resolves its value once, on first use. */
public final class ServiceLocator {
    private ValueProvider provider;
    private Object value;

    public ServiceLocator(ValueProvider provider) {
        this.provider = provider;
    }

    public synchronized Object get() {
        if (provider != null) {
            value = provider.invoke();
            provider = null;
        }
        return value;
    }
}
