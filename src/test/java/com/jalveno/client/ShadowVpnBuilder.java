package com.jalveno.client;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's piece of VpnService.Builder that Robolectric lacks (its addAddress and establish do
 * not run here): keeps what the service asks for, with Android's rules for the app lists (one kind
 * of list only, installed packages only), and establish() hands back a real descriptor, the
 * service's end of a pipe, as Android hands back the tun device. Registered in robolectric.properties.
 */
@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The builder of the last established tunnel. */
    public static volatile ShadowVpnBuilder last;

    @RealObject private VpnService.Builder real;
    public int mtu;
    public final List<String> addresses = new ArrayList<>(), routes = new ArrayList<>(), dns = new ArrayList<>();
    public final List<String> allowed = new ArrayList<>(), disallowed = new ArrayList<>();
    /** The system's end of the tunnel. */
    public ParcelFileDescriptor peer;

    @Implementation
    protected VpnService.Builder setMtu(int m) { mtu = m; return real; }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefix) { addresses.add(address + "/" + prefix); return real; }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefix) { routes.add(address + "/" + prefix); return real; }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) { dns.add(address); return real; }

    @Implementation
    protected VpnService.Builder addAllowedApplication(String pkg) throws PackageManager.NameNotFoundException {
        if (!disallowed.isEmpty()) throw new UnsupportedOperationException("addDisallowedApplication already called");
        verify(pkg);
        allowed.add(pkg);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String pkg) throws PackageManager.NameNotFoundException {
        if (!allowed.isEmpty()) throw new UnsupportedOperationException("addAllowedApplication already called");
        verify(pkg);
        disallowed.add(pkg);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        peer = pipe[1];
        last = this;
        return pipe[0];
    }

    private void verify(String pkg) throws PackageManager.NameNotFoundException {
        VpnService service = ReflectionHelpers.getField(real, "this$0");
        service.getPackageManager().getApplicationInfo(pkg, 0);
    }
}
