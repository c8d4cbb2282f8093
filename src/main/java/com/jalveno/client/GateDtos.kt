/*
 * Nests three data classes whose fields are all read-only, so each instance serves as a fixed
 * value holder.
 */
package com.jalveno.client

class GateDtos {
    data class GateInfo(val gate: String, val reason: String?, val minVer: Int = 0)
    data class FreeServerDto(val id: Long, val name: String, val proto: String, val raw: String, val label: String = "")
    data class NotifDto(val id: Long, val title: String, val body: String)
}
