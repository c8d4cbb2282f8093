// Stand-in for libbox's TunOptions: what the core asks of the tunnel that PlatformInterface.openTun
// builds (taken by BoxService from the config's tun inbound).
package io.nekohasekai.libbox;

public interface TunOptions {
    int getMTU();

    RoutePrefixIterator getInet4Address();

    RoutePrefixIterator getInet6Address();

    boolean getAutoRoute();

    StringBox getDNSServerAddress() throws Exception;

    RoutePrefixIterator getInet4RouteRange();

    RoutePrefixIterator getInet6RouteRange();
}
