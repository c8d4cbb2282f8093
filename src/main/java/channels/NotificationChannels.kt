package channels

import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * The VPN service's notification channel "vex_vpn" (API 26 and up): [prepare] builds it once,
 * [create] hands it to NotificationManager.createNotificationChannel.
 */
object NotificationChannels {
    const val VPN_CHANNEL_ID = "vex_vpn"

    private var channel: NotificationChannel? = null

    fun prepare() {
        if (channel != null) return
        channel = NotificationChannel(VPN_CHANNEL_ID, "اتصال VPN", NotificationManager.IMPORTANCE_LOW).apply {
            description = "وضعیت و سرعت اتصال"
            setShowBadge(false)
        }
    }

    fun create(): NotificationChannel {
        prepare()
        return channel!!
    }
}
