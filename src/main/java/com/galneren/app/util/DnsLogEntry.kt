/*
 * Immutable record of one DNS query as kept by the activity log.
 */
package com.galneren.app.util

data class DnsLogEntry(
    val timestamp: Long,
    val domain: String,
    val latencyMs: Long,
    val isBlocked: Boolean,
    val status: String,
    val server: String
)
