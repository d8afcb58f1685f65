/*
 * Runs a foreground VPN service whose only route is one internal DNS server address, so the
 * device's DNS queries enter the tunnel while other traffic stays outside it. onStartCommand
 * either tears down on the stop action, or posts the notification and builds the tunnel once.
 * startTunnel builds the interface and starts a reader thread, and stopTunnel closes the
 * descriptor, which ends that thread's blocking read. The companion's volatile running flag is
 * shared by the service, the loop thread and callers of isRunning. A STATE_CHANGED broadcast
 * limited to this package follows every successful start and every stop.
 */
package com.galneren.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Build
import android.os.ParcelFileDescriptor
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.galneren.app.R
import com.galneren.app.util.DnsPacketHandler
import com.galneren.app.util.DnsPreferences
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.net.InetAddress

/**
 * Routes the device's DNS server address into a VPN interface and answers each query read from it
 * through DnsPacketHandler with the active preset.
 */
class DnsVpnService : VpnService() {

    private var vpnInterface: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            stopTunnel()
            return START_NOT_STICKY
        }
        // startForeground comes before the tunnel is built, because a start made through
        // startForegroundService must post its notification promptly. The null check keeps a
        // repeated start from opening a second interface and a second loop thread.
        startForeground(NOTIFICATION_ID, buildNotification())
        if (vpnInterface == null) startTunnel()
        return START_STICKY
    }

    override fun onDestroy() {
        stopTunnel()
        super.onDestroy()
    }

    private fun startTunnel() {
        val preset = DnsPreferences(this).getActivePreset()
        val iface = Builder()
            .setSession(getString(R.string.app_name))
            .addAddress(InetAddress.getByName(TUNNEL_ADDRESS), 32)
            .addDnsServer(InetAddress.getByName(TUNNEL_DNS))
            .addRoute(InetAddress.getByName(TUNNEL_DNS), 32)
            .establish()
        // establish gives null when VPN consent was revoked.
        if (iface == null) {
            stopTunnel()
            return
        }
        vpnInterface = iface
        // The protect callback lets the handler keep its own upstream sockets outside the VPN
        // while it forwards each query.
        val handler = DnsPacketHandler(preset.primary, preset.secondary, preset.isDoH) { protect(it) }
        // Set before the thread starts, so the loop's first check already sees true.
        running = true
        Thread({ runLoop(iface, handler) }, "DnsVpnLoop").start()
        sendBroadcast(Intent(ACTION_STATE_CHANGED).setPackage(packageName))
    }

    private fun runLoop(iface: ParcelFileDescriptor, handler: DnsPacketHandler) {
        val input = FileInputStream(iface.fileDescriptor)
        val output = FileOutputStream(iface.fileDescriptor)
        // One buffer is reused for every read. Each read from the interface returns one packet,
        // and the returned length bounds what is parsed.
        val packet = ByteArray(32767)
        try {
            while (running) {
                val length = input.read(packet)
                // read returns -1 at end of stream, which ends the loop.
                if (length < 0) break
                // Packets that are not IPv4 UDP DNS queries, and queries that get no upstream
                // answer, are dropped without any reply.
                val query = handler.parseDnsQuery(packet, length) ?: continue
                val reply = handler.resolve(query) ?: continue
                output.write(handler.buildResponsePacket(query, reply))
            }
        } catch (e: IOException) {
            // The interface was closed by stopTunnel.
        }
    }

    private fun stopTunnel() {
        // Clearing running makes the loop exit at its next check. Closing the descriptor is what
        // unblocks a read already in progress; that read then throws the IOException the loop
        // ignores.
        running = false
        try {
            vpnInterface?.close()
        } catch (e: IOException) {
        }
        vpnInterface = null
        // The true argument also removes the notification. This boolean overload is deprecated on
        // newer APIs, which is why the warning is suppressed.
        @Suppress("DEPRECATION")
        stopForeground(true)
        stopSelf()
        sendBroadcast(Intent(ACTION_STATE_CHANGED).setPackage(packageName))
    }

    private fun buildNotification(): android.app.Notification {
        // Notification channels exist only from Android O onward. Creating a channel with an
        // existing id again does not add a duplicate, so this runs on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, getString(R.string.channel_name), NotificationManager.IMPORTANCE_LOW
            )
            channel.description = getString(R.string.channel_desc)
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(getString(R.string.notif_title))
            .setContentText(getString(R.string.notif_text))
            .setOngoing(true)
            .build()
    }

    companion object {
        const val ACTION_STATE_CHANGED = "com.galneren.app.action.STATE_CHANGED"
        private const val ACTION_STOP = "com.galneren.app.action.STOP"
        private const val CHANNEL_ID = "dns_tunnel"
        private const val NOTIFICATION_ID = 1
        // The interface's own address and the DNS server address that the device is given; only
        // that address is routed into the tunnel.
        private const val TUNNEL_ADDRESS = "10.111.222.1"
        private const val TUNNEL_DNS = "10.111.222.2"

        @Volatile
        private var running = false

        /**
         * The flag is true from the moment startTunnel launches the loop until stopTunnel runs.
         */
        fun isRunning(): Boolean = running

        fun start(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, DnsVpnService::class.java))
        }

        fun stop(context: Context) {
            // Stop is sent as a plain startService carrying the STOP action. onStartCommand
            // therefore handles it without calling startForeground.
            context.startService(Intent(context, DnsVpnService::class.java).setAction(ACTION_STOP))
        }
    }
}
