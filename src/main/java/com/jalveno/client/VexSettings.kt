/*
 * Holds every option as one mutable value object, with a default for each field, so constructing
 * it with no arguments gives a full set that callers can then edit in place or change through
 * named arguments.
 */
package com.jalveno.client

/**
 * As a data class it gets equals, hashCode and copy over all these fields; copy is shallow, so the
 * perAppPackages set is shared between copies, and the default linkedSetOf keeps packages in
 * insertion order.
 */
data class VexSettings(
    var theme:           String  = "light",
    var mtu:             Int     = 1500,
    var dns:             String  = "1.1.1.1",
    var bypassLan:       Boolean = true,
    var ipv6:            Boolean = false,
    var mux:             Boolean = false,
    var logLevel:        String  = "info",
    var autoConnect:     Boolean = false,
    var allowInsecure:   Boolean = false,
    var autoReconnect:   Boolean = true,
    var autoNetTest:     Boolean = true,
    var pingTimeout:     Int     = 4,
    var perAppMode:      Int     = 0,
    var perAppPackages:  Set<String> = linkedSetOf(),
    var domainStrategy:  String  = "prefer_ipv4",
    var tcpFastOpen:     Boolean = false,
    var muxPadding:      Boolean = false,
    var showNotifSpeed:  Boolean = true,
    var hapticOnConnect: Boolean = true,
    var showExitIp:      Boolean = true,
    var sniffing:        Boolean = true,
    var pinHash:         String  = "",
    var pinLen:          Int     = 0,
    var keepScreenOn:    Boolean = false,
    var freeRefreshSec:  Int     = 60,
    var relockOnExit:    Boolean = true
)
