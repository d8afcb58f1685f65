package com.galneren.app.util

import android.content.Context
import com.galneren.app.service.DnsVpnService
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DnsTester {

    data class DnsTestResult(
        val isSuccess: Boolean,
        val isVpnRunning: Boolean,
        val providerName: String,
        val primaryDns: String,
        val secondaryDns: String,
        val latencyMs: Long,
        val resolvedIp: String,
        val message: String
    )

    /**
     * Runs on the IO dispatcher because both branches block on network calls, each bounded by a
     * 3000 ms timeout.
     */
    suspend fun checkDns(context: Context): DnsTestResult = withContext(Dispatchers.IO) {
        val prefs = DnsPreferences(context)
        val activePreset = prefs.getActivePreset()
        val vpnRunning = DnsVpnService.isRunning()

        val startTime = System.currentTimeMillis()
        var success = false
        var msg = ""
        var resolvedIp = ""
        var socket: DatagramSocket? = null

        try {
            if (activePreset.isDoH) {
                // 1. Verify DoH HTTP connection endpoint (e.g. https://cloudflare-dns.com/dns-query)
                val url = URL(activePreset.primary)
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 3000
                conn.readTimeout = 3000
                conn.requestMethod = "GET"
                // Reading responseCode is what actually sends the request; everything before only
                // configures the connection.
                val responseCode = conn.responseCode
                conn.disconnect()

                val latency = System.currentTimeMillis() - startTime
                // Any response code from 200 to 405 counts as the server being reachable
                if (responseCode in 200..405) {
                    success = true
                    resolvedIp = "DoH Endpoint Verified"
                    msg = "DoH Server reachable ($responseCode). Response time: ${latency}ms"
                } else {
                    msg = "DoH Server returned HTTP code $responseCode"
                }
            } else {
                // 2. Send a UDP DNS query to the active DNS server (e.g. 1.1.1.1)
                val targetDns = InetAddress.getByName(activePreset.primary)
                val testQuery = buildSimpleDnsQuery("cloudflare.com")
                
                socket = DatagramSocket()
                socket.soTimeout = 3000
                
                val sendPacket = DatagramPacket(testQuery, testQuery.size, targetDns, 53)
                socket.send(sendPacket)
                
                // 512 bytes is the classic UDP DNS message size; any longer reply is cut to this
                // buffer.
                val buffer = ByteArray(512)
                val receivePacket = DatagramPacket(buffer, buffer.size)
                socket.receive(receivePacket)
                
                val latency = System.currentTimeMillis() - startTime
                
                // A DNS header is 12 bytes, so anything longer carries at least part of a question
                // or an answer.
                if (receivePacket.length > 12) {
                    resolvedIp = parseFirstIpFromDnsResponse(buffer, receivePacket.length)
                    success = true
                    msg = "DNS Server ${activePreset.primary} answered query in ${latency}ms."
                } else {
                    msg = "Received incomplete DNS response."
                }
            }
        } catch (e: Exception) {
            // Fall back to the system resolver if the direct check fails
            try {
                val startQ = System.currentTimeMillis()
                val addrs = InetAddress.getAllByName("cloudflare.com")
                val latency = System.currentTimeMillis() - startQ
                if (addrs.isNotEmpty()) {
                    success = true
                    resolvedIp = addrs.first().hostAddress ?: "Resolved"
                    msg = "DNS resolved via active network in ${latency}ms."
                } else {
                    msg = "DNS resolution returned no addresses."
                }
            } catch (ex: Exception) {
                msg = "Query failed: ${e.localizedMessage ?: "Unknown error"}"
            }
        } finally {
            socket?.close()
        }

        /**
         * latencyMs covers the whole check, including any fallback lookup, and is never below 1.
         */
        DnsTestResult(
            isSuccess = success,
            isVpnRunning = vpnRunning,
            providerName = activePreset.name,
            primaryDns = activePreset.primary,
            secondaryDns = activePreset.secondary,
            latencyMs = (System.currentTimeMillis() - startTime).coerceAtLeast(1),
            resolvedIp = resolvedIp,
            message = msg
        )
    }

    /**
     * For "cloudflare.com" this gives a 12-byte header, then QNAME 10 "cloudflare" 3 "com" 0 (16
     * bytes), then 4 bytes of type and class, 32 bytes in total.
     */
    private fun buildSimpleDnsQuery(host: String): ByteArray {
        val query = ByteArrayOutputStream()
        // Header: Transaction ID (0x12, 0x34), Flags (Standard Query: 0x01, 0x00), Questions: 1, Answer RRs: 0, Authority RRs: 0, Additional RRs: 0
        query.write(byteArrayOf(0x12, 0x34))
        // 0x0100 sets only the recursion-desired bit, so the server resolves the name itself.
        query.write(byteArrayOf(0x01, 0x00))
        query.write(byteArrayOf(0x00, 0x01))
        query.write(byteArrayOf(0x00, 0x00))
        query.write(byteArrayOf(0x00, 0x00))
        query.write(byteArrayOf(0x00, 0x00))

        // QNAME
        for (part in host.split(".")) {
            // Each label is prefixed by its length as a single byte.
            query.write(part.length)
            query.write(part.toByteArray(Charsets.US_ASCII))
        }
        query.write(0x00)

        // QTYPE (A: 0x00, 0x01)
        query.write(byteArrayOf(0x00, 0x01))
        // QCLASS (IN: 0x00, 0x01)
        query.write(byteArrayOf(0x00, 0x01))

        return query.toByteArray()
    }

    /**
     * Scans byte by byte for the type A, class IN pattern instead of walking the records, and
     * returns an empty string when none is found.
     */
    private fun parseFirstIpFromDnsResponse(data: ByteArray, length: Int): String {
        // Skip 12-byte header
        var pos = 12
        // Scan for the first A record with a 4-byte address
        while (pos < length - 4) {
            try {
                // Look for type A (0x00, 0x01) followed by class IN (0x00, 0x01)
                if (data[pos] == 0x00.toByte() && data[pos + 1] == 0x01.toByte() && data[pos + 2] == 0x00.toByte() && data[pos + 3] == 0x01.toByte()) {
                    // Type A found. Data length starts at pos + 8
                    val dataLenPos = pos + 8
                    // Record layout after type and class is TTL (4), then RDLENGTH at +8 and RDATA
                    // at +10. For example, pos=40 reads the length at 48 and the address at
                    // 50..53, which needs length >= 54.
                    if (dataLenPos + 6 <= length) {
                        val rdLen = ((data[dataLenPos].toInt() and 0xFF) shl 8) or (data[dataLenPos + 1].toInt() and 0xFF)
                        if (rdLen == 4) {
                            val ip1 = data[dataLenPos + 2].toInt() and 0xFF
                            val ip2 = data[dataLenPos + 3].toInt() and 0xFF
                            val ip3 = data[dataLenPos + 4].toInt() and 0xFF
                            val ip4 = data[dataLenPos + 5].toInt() and 0xFF
                            return "$ip1.$ip2.$ip3.$ip4"
                        }
                    }
                }
                pos++
            } catch (e: Exception) {
                // Any indexing error ends the scan and falls through to the empty result.
                break
            }
        }
        return ""
    }
}
