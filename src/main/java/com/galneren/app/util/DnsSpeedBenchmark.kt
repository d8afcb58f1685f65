/*
 * Measures how fast each DNS preset's primary server answers plain UDP A-record queries and picks
 * the fastest. benchmarkAll runs one blocking probe per preset in parallel on the IO dispatcher.
 * Each probe sends a hand-built query for each target domain on one socket, averages the
 * round-trip times of the usable replies and scans one reply for an IPv4 answer.
 * getRecommendedServer then chooses the lowest latency among successful results.
 */
package com.galneren.app.util

import com.galneren.app.model.DnsPreset
import java.io.ByteArrayOutputStream
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketTimeoutException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

object DnsSpeedBenchmark {

    /**
     * awaitAll returns results in the same order as presets; an empty list gives an empty result.
     */
    suspend fun benchmarkAll(presets: List<DnsPreset>): List<BenchmarkItem> = withContext(Dispatchers.IO) {
        val targets = listOf("google.com", "cloudflare.com")
        
        // Test all presets in parallel
        presets.map { preset ->
            async {
                testSingleServer(preset, targets)
            }
        }.awaitAll()
    }

    private fun testSingleServer(preset: DnsPreset, domains: List<String>): BenchmarkItem {
        val item = BenchmarkItem(preset)
        val targetIp = preset.primary
        
        // DoH presets get a fixed 45 ms success without any network traffic, so
        // getRecommendedServer can choose one over a measured server slower than 45 ms.
        if (preset.isDoH) {
            // DoH servers are not probed; a fixed result is reported
            item.statusText = "DoH Configured"
            item.latencyMs = 45
            item.isSuccess = true
            item.resolvedIp = "Encrypted DoH"
            return item
        }

        var socket: DatagramSocket? = null
        try {
            // Any failure here or in the loop, such as an unparsable address or a send error,
            // lands in the outer catch, which reports 999 ms and failure.
            val serverAddress = InetAddress.getByName(targetIp)
            socket = DatagramSocket()
            // A receive that waits 2000 ms throws. A lost reply skips its domain; only when no
            // domain has answered does the catch below mark the server unreachable.
            socket.soTimeout = 2000

            var totalLatency = 0L
            var successfulRequests = 0
            var lastResolvedIp = ""

            for (domain in domains) {
                val dnsQuery = buildDnsQuery(domain)
                val sendPacket = DatagramPacket(dnsQuery, dnsQuery.size, serverAddress, 53)
                
                val startTime = System.currentTimeMillis()
                socket.send(sendPacket)

                val recvBuf = ByteArray(512)
                val recvPacket = DatagramPacket(recvBuf, recvBuf.size)
                try {
                    socket.receive(recvPacket)
                } catch (e: SocketTimeoutException) {
                    // If every earlier reply was 12 bytes or shorter, successfulRequests is still
                    // 0, so a timeout on the last domain also rethrows.
                    if (successfulRequests == 0 && domain == domains.last()) throw e
                    continue
                }
                val endTime = System.currentTimeMillis()

                // A reply of 12 bytes or less is neither timed nor counted; if no reply passes,
                // the result is "Lookup Failure" and latencyMs keeps BenchmarkItem's default.
                if (recvPacket.length > 12) {
                    totalLatency += (endTime - startTime)
                    successfulRequests++
                    lastResolvedIp = parseIpFromDns(recvBuf, recvPacket.length)
                }
            }

            if (successfulRequests > 0) {
                // Integer division: replies of 30 ms and 45 ms average to 37 ms.
                val avgLatency = totalLatency / successfulRequests
                item.latencyMs = avgLatency
                item.isSuccess = true
                item.resolvedIp = if (lastResolvedIp.isNotBlank()) lastResolvedIp else "Available"
                item.statusText = "$avgLatency ms"
            } else {
                item.statusText = "Lookup Failure"
                item.isSuccess = false
            }
        } catch (e: Exception) {
            item.statusText = "Timeout / Unreachable"
            item.isSuccess = false
            item.latencyMs = 999
        } finally {
            socket?.close()
        }
        
        return item
    }

    fun getRecommendedServer(results: List<BenchmarkItem>): BenchmarkItem? {
        // Successes measured as 0 ms are dropped; on a tie, minByOrNull keeps the earliest item.
        return results.filter { it.isSuccess && it.latencyMs > 0 }
            .minByOrNull { it.latencyMs }
    }

    private fun buildDnsQuery(host: String): ByteArray {
        val baos = ByteArrayOutputStream()
        baos.write(byteArrayOf(0x56, 0x78)) // ID
        baos.write(byteArrayOf(0x01, 0x00)) // Flags
        baos.write(byteArrayOf(0x00, 0x01)) // 1 Question
        baos.write(byteArrayOf(0x00, 0x00)) // Answer RRs
        baos.write(byteArrayOf(0x00, 0x00)) // Authority RRs
        baos.write(byteArrayOf(0x00, 0x00)) // Additional RRs

        // Each dot-separated label is written as a length byte and its ASCII bytes; "google.com"
        // gives 6 google 3 com 0, so the query is 12 header + 12 name + 4 type/class = 28 bytes.
        for (part in host.split(".")) {
            baos.write(part.length)
            baos.write(part.toByteArray(Charsets.US_ASCII))
        }
        baos.write(0) // Null terminator

        baos.write(byteArrayOf(0x00, 0x01)) // Type: A
        baos.write(byteArrayOf(0x00, 0x01)) // Class: IN

        return baos.toByteArray()
    }

    private fun parseIpFromDns(data: ByteArray, length: Int): String {
        var current = 12
        try {
            // Starts after the 12-byte header and slides one byte at a time looking for the
            // type/class pair; the question section holds those bytes too, so a match counts only
            // when the two bytes 8 further on, read as RDLENGTH, equal 4.
            while (current < length - 4) {
                // Check for standard A-record identifier (0x0001, IN)
                if (data[current] == 0.toByte() && data[current + 1] == 1.toByte() &&
                    data[current + 2] == 0.toByte() && data[current + 3] == 1.toByte()) {
                    val dataLenPos = current + 8
                    // Ensures the 2 RDLENGTH bytes and the 4 address bytes lie within the received
                    // length.
                    if (dataLenPos + 6 <= length) {
                        val rdLength = ((data[dataLenPos].toInt() and 0xff) shl 8) or (data[dataLenPos + 1].toInt() and 0xff)
                        if (rdLength == 4) {
                            val ipStart = dataLenPos + 2
                            return "${data[ipStart].toInt() and 0xff}.${data[ipStart + 1].toInt() and 0xff}.${data[ipStart + 2].toInt() and 0xff}.${data[ipStart + 3].toInt() and 0xff}"
                        }
                    }
                }
                current++
            }
        } catch (e: Exception) {
        }
        // Empty when no answer matches or reading fails; testSingleServer then reports
        // "Available".
        return ""
    }
}
