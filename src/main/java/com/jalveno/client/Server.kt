/*
 * Server entry whose fields, except id, can be reassigned after creation; ping starts at -1.
 */
package com.jalveno.client

data class Server(
    val id: Int,
    var name: String,
    var protocol: String,
    var raw: String,
    var ping: Int = -1,
    var label: String = ""
)
