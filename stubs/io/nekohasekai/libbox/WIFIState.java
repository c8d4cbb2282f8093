// Stand-in for libbox's WIFIState: the Wi-Fi network the platform reports
// (PlatformInterface.readWIFIState). This stand-in core does not ask for it.
package io.nekohasekai.libbox;

public final class WIFIState {
}
