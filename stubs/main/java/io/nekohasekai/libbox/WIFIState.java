package io.nekohasekai.libbox;

/* Stand-in for libbox's Wi-Fi state; the app reports none. */
public final class WIFIState {
}
