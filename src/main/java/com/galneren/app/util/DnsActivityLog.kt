/*
 * Keeps an in-memory, newest-first record of recent DNS queries and calls registered callbacks
 * whenever it changes. Callbacks run on the thread that called add or clear.
 */
package com.galneren.app.util

import java.util.Collections
import java.util.LinkedList

object DnsActivityLog {
    private const val MAX_ENTRIES = 120
    private val entries: MutableList<DnsLogEntry> = Collections.synchronizedList(LinkedList())
    private val listeners: MutableList<() -> Unit> = Collections.synchronizedList(ArrayList())

    var isPaused: Boolean = false
    var isPrivateMode: Boolean = false

    fun add(domain: String, latencyMs: Long, isBlocked: Boolean, status: String, server: String) {
        // Dropped entries do not notify listeners.
        if (isPaused || isPrivateMode || domain.isBlank()) return
        val entry = DnsLogEntry(
            timestamp = System.currentTimeMillis(),
            domain = domain,
            latencyMs = latencyMs,
            isBlocked = isBlocked,
            status = status,
            server = server
        )
        synchronized(entries) {
            entries.add(0, entry)
            // Trimming the tail removes the oldest entry, so the 121st insert evicts one and the
            // list stays at 120.
            if (entries.size > MAX_ENTRIES) {
                entries.removeAt(entries.size - 1)
            }
        }
        notifyListeners()
    }

    fun getAll(): List<DnsLogEntry> {
        return synchronized(entries) {
            // Returns a copy so callers can iterate without holding the lock.
            ArrayList(entries)
        }
    }

    fun clear() {
        synchronized(entries) {
            entries.clear()
        }
        notifyListeners()
    }

    fun addListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: () -> Unit) {
        listeners.remove(listener)
    }

    private fun notifyListeners() {
        // The listener lock is held while callbacks run, and a throwing callback is ignored so the
        // rest still run.
        synchronized(listeners) {
            for (l in listeners) {
                try {
                    l.invoke()
                } catch (e: Exception) {
                }
            }
        }
    }
}
