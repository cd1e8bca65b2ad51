package io.nekohasekai.libbox;

/* Stand-in for libbox's iterator of the platform's network interfaces. */
public interface NetworkInterfaceIterator {
    boolean hasNext();

    NetworkInterface next();
}
