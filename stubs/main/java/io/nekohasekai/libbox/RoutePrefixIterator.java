package io.nekohasekai.libbox;

/* Stand-in for libbox's iterator of route prefixes. */
public interface RoutePrefixIterator {
    boolean hasNext();

    RoutePrefix next();
}
