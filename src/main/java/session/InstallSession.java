/*
 * Holds, in one static slot, the install that status broadcasts are answered against.
 */
package session;

import state.InstallStatusHolder;

public final class InstallSession {
    /* The installer state that install status broadcasts answer. */
    public static volatile InstallStatusHolder current;
}
