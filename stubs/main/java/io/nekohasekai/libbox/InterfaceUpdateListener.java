package io.nekohasekai.libbox;

/* Stand-in for libbox's listener of default interface changes. */
public interface InterfaceUpdateListener {
    void updateDefaultInterface(String name, int index, boolean expensive, boolean constrained);
}
