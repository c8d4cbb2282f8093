// Stand-in for libbox's InterfaceUpdateListener: the platform reports the default network
// interface to the core through it.
package io.nekohasekai.libbox;

public interface InterfaceUpdateListener {
    void updateDefaultInterface(String interfaceName, int interfaceIndex, boolean isExpensive, boolean isConstrained);
}
