package io.nekohasekai.libbox;

/* Stand-in for libbox's iterator of strings. */
public interface StringIterator {
    boolean hasNext();

    int len();

    String next();
}
