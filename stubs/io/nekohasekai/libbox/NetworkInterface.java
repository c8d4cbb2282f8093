// Stand-in for libbox's NetworkInterface: one network interface as the platform describes it
// (PlatformInterface.getInterfaces). This stand-in core keeps what it is given.
package io.nekohasekai.libbox;

public final class NetworkInterface {
    String name;
    int index;
    int mtu;
    StringIterator addresses;
    int flags;

    public void setName(String name) { this.name = name; }
    public void setIndex(int index) { this.index = index; }
    public void setMTU(int mtu) { this.mtu = mtu; }
    public void setAddresses(StringIterator addresses) { this.addresses = addresses; }
    public void setFlags(int flags) { this.flags = flags; }
}
