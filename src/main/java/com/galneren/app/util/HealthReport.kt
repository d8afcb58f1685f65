/*
 * Immutable record bundling network, VPN and DNS state with latency, grade, diagnostics and a fix.
 */
package com.galneren.app.util

data class HealthReport(
    val isNetworkConnected: Boolean,
    val networkType: String,
    val isVpnActive: Boolean,
    val activeDnsServer: String,
    val latencyMs: Long,
    val healthGrade: String,
    val diagnostics: List<String>,
    val suggestedFix: String
)
