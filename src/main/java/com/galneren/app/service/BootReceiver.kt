/*
 * Re-establishes the DNS tunnel after boot only when all three conditions hold. A null result from
 * VpnService.prepare means consent is already granted, so no dialog is needed.
 */
package com.galneren.app.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.VpnService
import com.galneren.app.util.DnsPreferences

/**
 * After BOOT_COMPLETED, restarts the tunnel when start on boot is on, DNS was active and VPN
 * consent is still held.
 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val prefs = DnsPreferences(context)
        if (prefs.isAutoStartOnBoot && prefs.isDnsActive && VpnService.prepare(context) == null) {
            DnsVpnService.start(context)
        }
    }
}
