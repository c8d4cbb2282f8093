/*
 * Forwards default-network changes to the service. A newly available network and a link-properties
 * change both go to pushDefaultInterface with the same network and the stored listener, so the two
 * events take one path.
 */
package app.ui;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import com.jalveno.client.VexVpnService;

import io.nekohasekai.libbox.InterfaceUpdateListener;

public final class DefaultNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final InterfaceUpdateListener listener;

    public final VexVpnService service;

    public DefaultNetworkCallback(VexVpnService service, InterfaceUpdateListener listener) {
        this.service = service;
        this.listener = listener;
    }

    @Override
    public final void onAvailable(Network network) {
        service.pushDefaultInterface(listener, network);
    }
    /**
     * Also fires when an already-available network changes its addresses or routes, so the
     * listener is updated without a new onAvailable.
     */
    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties lp) {
        service.pushDefaultInterface(listener, network);
    }
    }
