/*
 * Hands a fixed list of interfaces to the core library as its NetworkInterfaceIterator and walks
 * the list once, in order.
 */
package app.vpn.bridge;

import io.nekohasekai.libbox.NetworkInterface;
import io.nekohasekai.libbox.NetworkInterfaceIterator;

import java.util.List;

public final class NetworkInterfaceList implements NetworkInterfaceIterator {
    public final List<NetworkInterface> items;
    /**
     * Holds the position of the next item. Calling next() past the end fails in List.get, so
     * callers ask hasNext first.
     */
    public int index;

    public NetworkInterfaceList(List<NetworkInterface> items) {
        this.items = items;
    }

    @Override
    public boolean hasNext() {
        return index < items.size();
    }

    @Override
    public NetworkInterface next() {
        return items.get(index++);
    }
}
