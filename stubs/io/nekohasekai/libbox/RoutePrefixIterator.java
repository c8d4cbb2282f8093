// Stand-in for libbox's RoutePrefixIterator: a list of addresses or routes in TunOptions.
package io.nekohasekai.libbox;

public interface RoutePrefixIterator {
    boolean hasNext();

    RoutePrefix next();
}
