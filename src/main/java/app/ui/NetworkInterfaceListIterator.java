/*
 * Lets libbox walk a Java list of NetworkInterface. hasNext and next delegate to one iterator made
 * at construction, so the adapter can be walked only once.
 */
package app.ui;

import io.nekohasekai.libbox.NetworkInterface;
import io.nekohasekai.libbox.NetworkInterfaceIterator;

import java.util.Iterator;
import java.util.List;

public final class NetworkInterfaceListIterator implements NetworkInterfaceIterator {
    private final List<NetworkInterface> items;

    private final Iterator<NetworkInterface> iterator;

    public NetworkInterfaceListIterator(List<NetworkInterface> items) {
        this.items = items;
        this.iterator = items.iterator();
    }

    @Override public boolean hasNext() {  return iterator.hasNext(); }
    @Override public NetworkInterface next() { return iterator.next(); }
}
