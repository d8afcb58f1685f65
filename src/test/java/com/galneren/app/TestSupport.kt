/*
 * Gives the tests a local resolver and the raw bytes they exchange with it. LocalDns.start runs
 * dnsmasq and an HTTP endpoint that forwards each request body to dnsmasq over UDP, then publishes
 * the endpoint's address in the test.doh.url property. query, packet, rcode and answer build what
 * a device writes into the tunnel and read the replies. The two Robolectric shadows stand in for
 * the VPN calls that need a real device, and waitUntil lets test code wait for work on other
 * threads.
 */
package com.galneren.app

import android.net.VpnService
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVpnService

/**
 * The tests' resolver on this machine: Debian's dnsmasq on 127.0.0.1 port 53 with a few names of
 * its own and no upstream, and a DoH endpoint (the JDK's HttpServer) handing queries to it.
 * Started once per test JVM; 127.0.0.2 is an address where nothing answers.
 */
object LocalDns {
    const val CLOUDFLARE_IP = "198.51.100.7"
    const val TRACKER_IP = "198.51.100.66"
    const val DEAD = "127.0.0.2"

    val dohUrl: String
        get() = System.getProperty("test.doh.url")

    fun start() {
        // The property also marks the resolver as started, so any later call in the same JVM
        // returns at once.
        if (System.getProperty("test.doh.url") != null) return
        // With an empty config file and no upstream or hosts file, dnsmasq answers only the three
        // names given by --address.
        val dnsmasq = ProcessBuilder(
            "dnsmasq", "--keep-in-foreground", "--conf-file=/dev/null", "--no-resolv", "--no-hosts",
            "--listen-address=127.0.0.1", "--bind-interfaces", "--port=53", "--pid-file=",
            "--address=/cloudflare.com/$CLOUDFLARE_IP", "--address=/google.com/198.51.100.8",
            "--address=/doubleclick.net/$TRACKER_IP"
        ).inheritIO().start()
        // Stops dnsmasq when the test JVM exits, since nothing else ends the child process.
        Runtime.getRuntime().addShutdownHook(Thread { dnsmasq.destroy() })
        // Port 0 lets the system pick a free port, which is read back when the URL is published.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The body is passed to dnsmasq unchanged; an empty body, or no UDP reply within 500 ms,
        // gets a 400 with no body.
        server.createContext("/dns-query") { exchange ->
            val reply = exchange.requestBody.readAllBytes().let { if (it.isEmpty()) null else udp(it) }
            if (reply == null) {
                exchange.sendResponseHeaders(400, -1)
            } else {
                exchange.responseHeaders.add("Content-Type", "application/dns-message")
                // Giving the exact length sends a fixed-length body rather than a chunked one.
                exchange.sendResponseHeaders(200, reply.size.toLong())
                exchange.responseBody.use { it.write(reply) }
            }
            // Ends the exchange on both the 200 and the 400 path.
            exchange.close()
        }
        server.start()
        System.setProperty("test.doh.url", "http://127.0.0.1:${server.address.port}/dns-query")
        val deadline = System.currentTimeMillis() + 10_000
        // Each try waits up to 500 ms, so dnsmasq has about 20 tries to answer before check throws
        // IllegalStateException.
        while (udp(query("cloudflare.com")) == null) {
            check(System.currentTimeMillis() < deadline) { "dnsmasq did not answer on 127.0.0.1:53" }
        }
    }

    /** Points the JVM's own resolver (-Djdk.net.hosts.file) at cloudflare.com or at nothing. */
    fun setHosts(resolvable: Boolean) {
        // The whole file is rewritten on each call, and the jdk.net.hosts.file property must
        // already name it.
        val hosts = "127.0.0.1 localhost\n" + if (resolvable) "127.0.0.1 cloudflare.com\n" else ""
        File(System.getProperty("jdk.net.hosts.file")).writeText(hosts)
    }

    /**
     * Uses a new socket on a system-chosen port for each query, and use closes it.
     */
    private fun udp(payload: ByteArray): ByteArray? = DatagramSocket().use { socket ->
        socket.soTimeout = 500
        socket.send(DatagramPacket(payload, payload.size, InetAddress.getByName("127.0.0.1"), 53))
        // A reply longer than 1500 bytes is cut to the buffer's size.
        val buf = ByteArray(1500)
        val packet = DatagramPacket(buf, buf.size)
        try {
            socket.receive(packet)
            // Trims the buffer to the bytes actually received.
            buf.copyOf(packet.length)
        } catch (e: java.net.SocketTimeoutException) {
            // Only a timeout gives null; other I/O errors propagate to the caller.
            null
        }
    }

    /** A DNS query for an A record. */
    fun query(name: String): ByteArray {
        val out = ByteArrayOutputStream()
        // A fixed 12-byte header, then each label with a leading length byte, then a zero byte and
        // the type and class fields. For example, "cloudflare.com" gives 12 + 11 + 4 + 5 = 32
        // bytes.
        out.write(byteArrayOf(0x4a, 0x21, 0x01, 0x00, 0x00, 0x01, 0, 0, 0, 0, 0, 0))
        for (label in name.split(".")) {
            // write(Int) writes only the low 8 bits of the length.
            out.write(label.length)
            out.write(label.toByteArray())
        }
        out.write(byteArrayOf(0, 0, 1, 0, 1))
        return out.toByteArray()
    }

    /** The query as the device sends it into the tunnel: IPv4/UDP from 10.111.222.1:40000 to port 53. */
    fun packet(payload: ByteArray, protocol: Int = 17, destPort: Int = 53): ByteArray {
        // 28 is a 20-byte IPv4 header plus an 8-byte UDP header. For example, a 32-byte query
        // gives a total length of 60 and a UDP length of 40.
        val bb = ByteBuffer.allocate(28 + payload.size)
        bb.put(0x45).put(0).putShort((28 + payload.size).toShort()).putShort(0x1234).putShort(0x4000)
        // Both the IP header checksum and the UDP checksum are left at zero.
        bb.put(64).put(protocol.toByte()).putShort(0)
        bb.put(byteArrayOf(10, 111, 222.toByte(), 1)).put(byteArrayOf(10, 111, 222.toByte(), 2))
        // 40000 does not fit in a signed Short, but toShort keeps the same 16 bits, so the port
        // reads back as 40000.
        bb.putShort(40000.toShort()).putShort(destPort.toShort()).putShort((8 + payload.size).toShort()).putShort(0)
        // The buffer was sized exactly, so array() holds the whole packet.
        return bb.put(payload).array()
    }

    /**
     * The low four bits of byte 3 of the reply.
     */
    fun rcode(dnsReply: ByteArray) = dnsReply[3].toInt() and 0x0F

    /** The address of the reply's one A answer, its last four bytes. */
    fun answer(dnsReply: ByteArray) =
        dnsReply.copyOfRange(dnsReply.size - 4, dnsReply.size).joinToString(".") { (it.toInt() and 0xFF).toString() }
}

/** Robolectric lacks protect(DatagramSocket) (an Android-only call inside): sockets count as protected. */
@Implements(VpnService::class)
class TunnelVpnShadow : ShadowVpnService() {
    /**
     * Every socket is reported as protected and is left as it is.
     */
    @Implementation
    protected fun protect(socket: DatagramSocket): Boolean = true
}

/** Robolectric has no tun device: the interface is a file that holds the packets read and written. */
@Implements(VpnService.Builder::class)
class TunnelBuilderShadow {
    /**
     * Each call opens the same file read-write, so a test sees both directions of traffic in that
     * one file.
     */
    @Implementation
    fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.open(iface, ParcelFileDescriptor.MODE_READ_WRITE)

    companion object {
        // Shared by every builder, and it must be set before establish is called, or the lateinit
        // access throws.
        lateinit var iface: File
    }
}

/** Runs the main looper until the condition holds, for work done on other threads. */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Running the queued main-looper tasks first lets callbacks posted from worker threads run
        // before the condition is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // With the default 10 s limit and 20 ms sleeps, that is at most about 500 rounds before
        // IllegalStateException.
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}
