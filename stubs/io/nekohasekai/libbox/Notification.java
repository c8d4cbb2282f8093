// Stand-in for libbox's Notification: a message the core may ask the platform to show
// (PlatformInterface.sendNotification). This stand-in core sends none.
package io.nekohasekai.libbox;

public final class Notification {
}
