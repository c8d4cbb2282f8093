package app.ui

import com.jalveno.client.VexVpnService

/**
 * The core start of one VPN session ([gen]), run on the "vex-core" thread by
 * VexVpnService.startVpn with the payload JSON. Kind 1 is the only kind.
 *
 * PLACEHOLDER: building the core config, starting libbox and the session's workers is not written
 * yet; for now the session ends at once with an error, unless a newer one has replaced it.
 */
class CoreLoop(
    val service: VexVpnService,
    val payload: String,
    val gen: Int,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (synchronized(service.stateLock) { service.generation } != gen) return
        service.stopVpn("راه‌اندازی هسته هنوز نوشته نشده است", false)
    }
}
