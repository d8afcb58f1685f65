/*
 * Mutable benchmark result for one preset, starting unsuccessful with latency -1 and Pending
 * status.
 */
package com.galneren.app.util

import com.galneren.app.model.DnsPreset

data class BenchmarkItem(
    val preset: DnsPreset,
    var latencyMs: Long = -1,
    var isSuccess: Boolean = false,
    var resolvedIp: String = "",
    var statusText: String = "Pending"
)
