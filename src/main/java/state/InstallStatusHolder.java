/*
 * Carries one value, fixed when the holder is built.
 */
package state;

public final class InstallStatusHolder {
    public final Object value;

    public InstallStatusHolder(Object value) {
        this.value = value;
    }
}
