/*
 * Builds a one-shot connectivity report: it inspects the active network, times a DNS lookup of a
 * fixed domain, grades that latency and notes whether the local DNS tunnel service is running.
 * runDiagnostic does all of this on the IO dispatcher because the lookup blocks. It gathers the
 * results into a HealthReport together with readable detail lines and a suggested next step.
 */
package com.galneren.app.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build

import com.galneren.app.service.DnsVpnService

import java.net.InetAddress

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Utility class that tests network connectivity and provides automated troubleshooting recommendations.
 */
object ConnectionHealthCheck {

    /**
     * Runs a full diagnostics suite on the current network configuration.
     */
    suspend fun runDiagnostic(context: Context): HealthReport = withContext(Dispatchers.IO) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val prefs = DnsPreferences(context)
        
        var isOnline = false
        var networkType = "Unknown / Disconnected"
        
        // API 23 and later read the capabilities of the active network, while older releases use
        // the deprecated NetworkInfo. If no capabilities come back, isOnline stays false and the
        // network type keeps its disconnected label.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = connectivityManager.activeNetwork
            val caps = connectivityManager.getNetworkCapabilities(network)
            if (caps != null) {
                isOnline = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                // Transports are checked in this order, so a network reporting both Wi-Fi and
                // cellular is labelled Wi-Fi.
                networkType = when {
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "Wi-Fi (Wireless)"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "Ethernet (Wired LAN)"
                    caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "Cellular / Mobile Data"
                    else -> "Active Network"
                }
            }
        } else {
            @Suppress("DEPRECATION")
            val info = connectivityManager.activeNetworkInfo
            isOnline = info?.isConnected == true
            networkType = info?.typeName ?: "Unknown"
        }

        // Read even when the tunnel is off, so activeDnsServer always names the stored preset.
        val activePreset = prefs.getActivePreset()
        val isTunnelRunning = DnsVpnService.isRunning()
        
        val details = mutableListOf<String>()
        var healthStatus = "Excellent"
        // Stays -1 whenever no lookup completed, either because the device is offline or because
        // the lookup threw.
        var dnsLatencyMs = -1L
        var recommendation = ""

        if (!isOnline) {
            healthStatus = "Critical"
            details.add("No active Internet connection detected on $networkType.")
            recommendation = "Check your TV network cables or Wi-Fi router connection."
        } else {
            details.add("Network interface: $networkType (Online)")
            
            // Resolve a test domain to measure DNS latency
            val startTime = System.currentTimeMillis()
            try {
                // The measured time covers only this blocking resolution. Any exception it throws
                // skips the grading and lands in the Critical branch below.
                val addrs = InetAddress.getAllByName("cloudflare.com")
                dnsLatencyMs = System.currentTimeMillis() - startTime
                details.add("DNS lookup succeeded in ${dnsLatencyMs}ms (Resolved ${addrs.size} addresses).")
                
                // Under 30 ms grades Excellent, 30 to 79 ms grades Good, and 80 ms or more grades
                // Warning. For example, 45 ms yields Good.
                if (dnsLatencyMs < 30) {
                    healthStatus = "Excellent"
                    recommendation = "Your DNS connection is optimal and ultra-responsive."
                } else if (dnsLatencyMs < 80) {
                    healthStatus = "Good"
                    recommendation = "Acceptable response time for media streaming."
                } else {
                    healthStatus = "Warning"
                    recommendation = "High DNS latency detected. Switch to the Gaming profile (Cloudflare 1.1.1.1) to lower ping."
                }
            } catch (e: Exception) {
                healthStatus = "Critical"
                details.add("DNS lookup timed out or failed: ${e.message}")
                recommendation = "DNS provider appears unreachable. Tap 'Restore Original Settings' or switch to Google/Cloudflare."
            }
        }

        // Tunnel state is appended in every outcome, including the offline case.
        if (isTunnelRunning) {
            details.add("Resolvia Tunnel: Active and filtering queries through ${activePreset.name}.")
        } else {
            details.add("Resolvia Tunnel: Inactive (Using ISP system default DNS).")
        }

        HealthReport(
            isNetworkConnected = isOnline,
            networkType = networkType,
            isVpnActive = isTunnelRunning,
            activeDnsServer = activePreset.name,
            latencyMs = dnsLatencyMs,
            healthGrade = healthStatus,
            diagnostics = details,
            suggestedFix = recommendation
        )
    }
}
