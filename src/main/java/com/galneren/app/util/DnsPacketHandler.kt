/*
 * Turns raw IPv4/UDP packets addressed to port 53 into DNS query records, answers them, and wraps
 * each answer back into an IPv4/UDP packet. The caller's path is parseDnsQuery, then resolve, then
 * buildResponsePacket with the same DnsQuery. That record carries the addresses, ports and IP
 * identification the reply must mirror. resolve either builds a name-error reply locally or
 * forwards the payload over plain UDP (primary, then secondary) or over HTTPS to primaryDns as a
 * URL, chosen once by isDoH.
 */
package com.galneren.app.util

import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.net.UnknownHostException
import java.nio.ByteBuffer

/**
 * When isDoH is true, primaryDns is treated as a URL and secondaryDns is unused; otherwise both
 * are server hosts or addresses. socketProtector, when given, is applied to each UDP socket before
 * it sends, and its Boolean result is not checked.
 */
class DnsPacketHandler(
    private val primaryDns: String,
    private val secondaryDns: String,
    private val isDoH: Boolean,
    private val socketProtector: ((DatagramSocket) -> Boolean)? = null
) {

    /**
     * identification holds the IPv4 header ID, not the DNS transaction ID, which stays inside
     * payload.
     */
    data class DnsQuery(
        val clientIp: ByteArray,
        val dnsServerIp: ByteArray,
        val clientPort: Int,
        val serverPort: Int,
        val identification: Int,
        val payload: ByteArray,
        val domainName: String
    )

    /**
     * Resolved once at construction; null when in DoH mode, blank, or when the lookup throws, so
     * resolveViaUdp never retries resolution.
     */
    private val primaryInet = if (!isDoH && primaryDns.isNotBlank()) {
        try { InetAddress.getByName(primaryDns) } catch (e: Exception) { null }
    } else null

    private val secondaryInet = if (!isDoH && secondaryDns.isNotBlank()) {
        try { InetAddress.getByName(secondaryDns) } catch (e: Exception) { null }
    } else null

    /**
     * Parse a raw IPv4 packet to extract DNS query payloads.
     */
    fun parseDnsQuery(packet: ByteArray, length: Int): DnsQuery? {
        // 28 is the smallest 20-byte IPv4 header plus the 8-byte UDP header.
        if (length < 28) return null

        val versionIhl = packet[0].toInt() and 0xFF
        val version = versionIhl shr 4
        val ihl = (versionIhl and 0x0F) * 4

        // Only option-free headers are accepted, so every later offset assumes the UDP header
        // starts at byte 20.
        if (version != 4 || ihl != 20) return null

        val protocol = packet[9].toInt() and 0xFF
        if (protocol != 17) return null // Not UDP

        val destPort = ((packet[22].toInt() and 0xFF) shl 8) or (packet[23].toInt() and 0xFF)
        if (destPort != 53) return null // Not DNS

        val srcPort = ((packet[20].toInt() and 0xFF) shl 8) or (packet[21].toInt() and 0xFF)
        val udpLength = ((packet[24].toInt() and 0xFF) shl 8) or (packet[25].toInt() and 0xFF)
        val dnsPayloadLength = udpLength - 8
        // Example: a UDP length of 45 gives a 37-byte payload copied from offset 28, and needs
        // length of at least 65.
        if (dnsPayloadLength <= 0 || ihl + udpLength > length) return null

        val clientIp = ByteArray(4) { packet[12 + it] }
        val serverIp = ByteArray(4) { packet[16 + it] }
        val ipIdentification = ((packet[4].toInt() and 0xFF) shl 8) or (packet[5].toInt() and 0xFF)

        val payload = ByteArray(dnsPayloadLength)
        System.arraycopy(packet, ihl + 8, payload, 0, dnsPayloadLength)

        // Returns an empty string when the question cannot be read, so the query is still
        // returned.
        val domainName = extractDomainName(payload)

        return DnsQuery(
            clientIp = clientIp,
            dnsServerIp = serverIp,
            clientPort = srcPort,
            serverPort = destPort,
            identification = ipIdentification,
            payload = payload,
            domainName = domainName
        )
    }

    /**
     * Routes a query to Primary or Secondary resolver.
     */
    fun resolve(query: DnsQuery): ByteArray? {
        val domain = query.domainName
        
        // 1. Local Privacy Shield Check
        if (ThreatFilter.isDomainBlocked(domain)) {
            // Blocked queries are logged with zero time and answered without contacting any
            // server.
            DnsActivityLog.add(domain, 0L, true, "BLOCKED (ThreatShield)", "Local Filter")
            return buildBlockedDnsReply(query.payload)
        }

        // 2. Resolve path
        val start = System.currentTimeMillis()
        val reply = if (isDoH) {
            resolveViaDoH(query.payload)
        } else {
            resolveViaUdp(query.payload)
        }
        // Clamped to at least 1 ms so a reply under a millisecond still logs a nonzero time.
        val respTime = (System.currentTimeMillis() - start).coerceAtLeast(1L)
        if (reply != null) {
            DnsActivityLog.add(domain, respTime, false, "RESOLVED", primaryDns)
        } else {
            // Any null reply, including HTTP errors and failures on both servers, is logged under
            // this label.
            DnsActivityLog.add(domain, respTime, false, "LOOKUP TIMEOUT", primaryDns)
        }
        return reply
    }

    private fun resolveViaUdp(queryPayload: ByteArray): ByteArray? {
        var socket: DatagramSocket? = null
        try {
            socket = DatagramSocket()
            socketProtector?.invoke(socket)
            // Makes receive throw after 2.5 s, which falls through to the secondary server below.
            socket.soTimeout = 2500

            // Try primary dns; a blank or unresolvable primary goes straight to the secondary
            val targetIp = primaryInet ?: throw UnknownHostException(primaryDns)

            val reqPacket = DatagramPacket(queryPayload, queryPayload.size, targetIp, 53)
            socket.send(reqPacket)

            val respBuffer = ByteArray(1500)
            val respPacket = DatagramPacket(respBuffer, respBuffer.size)
            socket.receive(respPacket)

            // Trims the 1500-byte buffer to the bytes actually received.
            return respBuffer.copyOf(respPacket.length)
        } catch (e: Exception) {
            // Fallback to secondary if primary fails
            if (secondaryInet != null) {
                try {
                    // A fresh socket with its own 2.5 s timeout; use closes it, while the finally
                    // block closes the primary socket on every path.
                    DatagramSocket().use { sSocket ->
                        socketProtector?.invoke(sSocket)
                        sSocket.soTimeout = 2500
                        val reqPacket = DatagramPacket(queryPayload, queryPayload.size, secondaryInet, 53)
                        sSocket.send(reqPacket)
                        val respBuffer = ByteArray(1500)
                        val respPacket = DatagramPacket(respBuffer, respBuffer.size)
                        sSocket.receive(respPacket)
                        return respBuffer.copyOf(respPacket.length)
                    }
                } catch (e2: Exception) {
                    return null
                }
            }
            return null
        } finally {
            socket?.close()
        }
    }

    /**
     * Sends the query unchanged as the body of a POST to primaryDns and returns the body of a 200
     * response. Any other status or exception gives null, with no secondary fallback in this mode.
     */
    private fun resolveViaDoH(queryPayload: ByteArray): ByteArray? {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL(primaryDns)
            conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = 3000
            conn.readTimeout = 3000
            conn.doOutput = true
            conn.requestMethod = "POST"
            conn.setRequestProperty("Content-Type", "application/dns-message")
            conn.setRequestProperty("Accept", "application/dns-message")

            // Write raw payload
            conn.outputStream.use { os ->
                os.write(queryPayload)
                os.flush()
            }

            if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                val stream = conn.inputStream
                val baos = ByteArrayOutputStream()
                val buffer = ByteArray(1024)
                var len: Int
                // Reads until end of stream, so the whole response body is kept regardless of
                // size.
                while (stream.read(buffer).also { len = it } != -1) {
                    baos.write(buffer, 0, len)
                }
                baos.toByteArray()
            } else null
        } catch (e: Exception) {
            null
        } finally {
            conn?.disconnect()
        }
    }

    /**
     * Encapsulates the UDP DNS response payload back inside an IPv4 packet
     * with source/destination swapped.
     */
    fun buildResponsePacket(query: DnsQuery, dnsReplyPayload: ByteArray): ByteArray {
        // Example: a 100-byte reply gives 20 + 8 + 100 = 128 bytes.
        val totalLength = 20 + 8 + dnsReplyPayload.size
        val rawPacket = ByteArray(totalLength)
        val bb = ByteBuffer.wrap(rawPacket)

        // 1. IPv4 Header
        bb.put(0x45.toByte()) // Version 4, IHL 5
        bb.put(0.toByte()) // TOS
        bb.putShort(totalLength.toShort())
        // Reuses the query's IP ID in the reply header.
        bb.putShort(query.identification.toShort())
        bb.putShort(0x4000.toShort()) // Don't Fragment flag
        bb.put(64.toByte()) // TTL
        bb.put(17.toByte()) // Protocol UDP
        // The checksum field must be zero while the sum is computed over the header.
        bb.putShort(0.toShort()) // Header Checksum (placeholder)
        bb.put(query.dnsServerIp) // Source IP is now DNS server
        bb.put(query.clientIp) // Destination IP is now client

        // Compute Checksum
        val checksum = computeIpChecksum(rawPacket, 0, 20)
        rawPacket[10] = (checksum shr 8).toByte()
        rawPacket[11] = (checksum and 0xFF).toByte()

        // 2. UDP Header
        bb.position(20)
        // Ports are swapped relative to the query, so serverPort (53 after parseDnsQuery) becomes
        // the source.
        bb.putShort(query.serverPort.toShort()) // Source port is now 53
        bb.putShort(query.clientPort.toShort()) // Dest port is now client's ephemeral port
        bb.putShort((8 + dnsReplyPayload.size).toShort()) // UDP length
        // Zero means no UDP checksum, which IPv4 permits.
        bb.putShort(0.toShort()) // Checksum (optional for IPv4)

        // 3. Payload
        bb.put(dnsReplyPayload)

        return rawPacket
    }

    private fun extractDomainName(dnsPayload: ByteArray): String {
        try {
            if (dnsPayload.size < 12) return ""
            val sb = StringBuilder()
            var pos = 12
            while (pos < dnsPayload.size) {
                val len = dnsPayload[pos].toInt() and 0xFF
                if (len == 0) break
                if (pos + 1 + len > dnsPayload.size) break
                if (sb.isNotEmpty()) sb.append(".")
                sb.append(String(dnsPayload, pos + 1, len, Charsets.US_ASCII))
                pos += len + 1
            }
            return sb.toString()
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Keeps the ID, counts and question of the query, so the reply has no answer records and
     * reports a name error. A payload shorter than a DNS header is returned unchanged.
     */
    private fun buildBlockedDnsReply(queryPayload: ByteArray): ByteArray {
        // Clone query and set flags to 0x8183 (Response, Name Error)
        if (queryPayload.size < 12) return queryPayload
        val reply = queryPayload.copyOf()
        // Flags are bytes 2-3: 0x81 0x83
        // Standard Query Reply Name Error: QR=1, Opcode=0, AA=0, TC=0, RD=1, RA=1, Z=0, RCODE=3
        reply[2] = 0x81.toByte()
        reply[3] = 0x83.toByte()
        return reply
    }

    /**
     * Adds the data as big-endian 16-bit words, folds carries back into the low 16 bits, then
     * inverts the result. Example: a sum of 0x12345 folds to 0x2346 and inverts to 0xDCB9. length
     * must be even, because each step reads two bytes.
     */
    private fun computeIpChecksum(data: ByteArray, offset: Int, length: Int): Int {
        var sum = 0
        var i = offset
        while (i < offset + length) {
            sum += ((data[i].toInt() and 0xFF) shl 8) or (data[i + 1].toInt() and 0xFF)
            i += 2
        }
        while (sum shr 16 != 0) {
            sum = (sum and 0xFFFF) + (sum shr 16)
        }
        return sum.inv() and 0xFFFF
    }
}
