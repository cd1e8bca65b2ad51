package io.nekohasekai.libbox;

/* Stand-in for a notification from libbox; the app ignores them. */
public final class Notification {
}
