/*
 * Tests the DNS path under Robolectric with shadowed VPN classes and a LocalDns helper that setUp
 * starts before every test. One test drives the service's read, resolve and write loop through a
 * temp file given to TunnelBuilderShadow as the interface. Others cover DnsPacketHandler's
 * blocking, fallback, DoH and packet filtering, BootReceiver's three conditions, DnsTester and the
 * speed benchmark. setUp resets ThreatFilter and DnsActivityLog because they are shared objects
 * whose state carries from test to test. Assertions on log order rely on getAll returning the
 * newest entry first.
 */
package com.galneren.app

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.galneren.app.model.DnsPreset
import com.galneren.app.model.ProfileCategory
import com.galneren.app.service.DnsVpnService
import com.galneren.app.util.BenchmarkItem
import com.galneren.app.util.DnsActivityLog
import com.galneren.app.util.DnsPacketHandler
import com.galneren.app.util.DnsPreferences
import com.galneren.app.util.DnsSpeedBenchmark
import com.galneren.app.util.DnsTester
import com.galneren.app.util.ThreatFilter
import java.io.File
import java.net.DatagramSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TunnelVpnShadow::class, TunnelBuilderShadow::class])
class DnsTunnelTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = DnsPreferences(app)
    private val local = DnsPreset(id = "local", name = "Local dnsmasq", primary = "127.0.0.1",
        description = "this machine", category = ProfileCategory.CUSTOM)

    @Before
    fun setUp() {
        LocalDns.start()
        ShadowVpnService.setPrepareResult(null) // VPN consent held
        ThreatFilter.isEnabled = true
        DnsActivityLog.clear()
        DnsActivityLog.isPaused = false
        DnsActivityLog.isPrivateMode = false
    }

    /**
     * Wraps a question for name in a full packet, then parses and resolves it, so every lookup
     * takes the same parse path as the tunnel. The !! fails the test if parseDnsQuery rejects the
     * packet.
     */
    private fun resolveVia(handler: DnsPacketHandler, name: String): ByteArray? {
        val packet = LocalDns.packet(LocalDns.query(name))
        return handler.resolve(handler.parseDnsQuery(packet, packet.size)!!)
    }

    @Test
    fun tunnelFromTheAppAnswersQueries() {
        prefs.saveCustomPreset(local)
        prefs.selectedPresetId = "local"
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        // With consent held, this click requests the service start that nextStartedService returns
        // below; the test then runs that service by hand.
        activity.findViewById<TextView>(R.id.btnHomeChangeDns).performClick()

        val query = LocalDns.packet(LocalDns.query("cloudflare.com"))
        // The file starts with the query, so the loop's first read returns it. Input and output
        // share the descriptor's file position, so the reply is written right after the query.
        // That is why the test waits for the file to grow past query.size.
        val iface = File.createTempFile("tun", null).apply { writeBytes(query) }
        TunnelBuilderShadow.iface = iface
        val started = shadowOf(app).nextStartedService
        val service = Robolectric.buildService(DnsVpnService::class.java, started).create().startCommand(0, 1)
        assertTrue(DnsVpnService.isRunning())
        assertNotNull(shadowOf(service.get()).lastForegroundNotification)
        // The reply is written on the service's own loop thread, so the test waits on the file
        // length instead of idling a looper.
        waitUntil { iface.length() > query.size }
        assertEquals("● Active", activity.findViewById<TextView>(R.id.txtHomeDnsStatus).text.toString())

        val reply = iface.readBytes().copyOfRange(query.size, iface.length().toInt())
        // These three checks compare IPv4 header fields between query and reply. Source and
        // destination addresses sit at offsets 12 and 16 and must be swapped. The query's source
        // port must come back at the UDP destination port offset, 22.
        assertArrayEquals(query.copyOfRange(16, 20), reply.copyOfRange(12, 16)) // from the DNS address
        assertArrayEquals(query.copyOfRange(12, 16), reply.copyOfRange(16, 20)) // to the client
        assertArrayEquals(query.copyOfRange(20, 22), reply.copyOfRange(22, 24)) // client's port
        // Adds the 20-byte IPv4 header as ten 16-bit words and folds carries back in, so a correct
        // header checksum gives 0xFFFF. For example, a sum of 0x2FFFD folds to 0xFFFD + 2 =
        // 0xFFFF.
        var sum = 0
        for (i in 0 until 20 step 2) sum += ((reply[i].toInt() and 0xFF) shl 8) or (reply[i + 1].toInt() and 0xFF)
        while (sum shr 16 != 0) sum = (sum and 0xFFFF) + (sum shr 16)
        assertEquals(0xFFFF, sum)
        // Offset 28 skips the 20-byte IP header and the 8-byte UDP header, leaving only the DNS
        // message.
        assertEquals(LocalDns.CLOUDFLARE_IP, LocalDns.answer(reply.copyOfRange(28, reply.size)))
        // single() also shows that the query was logged exactly once.
        assertEquals("cloudflare.com", DnsActivityLog.getAll().single().domain)

        activity.findViewById<TextView>(R.id.btnHomeRestoreDefault).performClick()
        // The restore click queued the STOP intent. Delivering it to the same controller runs
        // stopTunnel, and idling the main looper lets the STATE_CHANGED broadcast reach the
        // activity before the label is read.
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(DnsVpnService.isRunning())
        assertEquals("● Inactive", activity.findViewById<TextView>(R.id.txtHomeDnsStatus).text.toString())
        service.destroy()
    }

    @Test
    fun packetHandlerBlocksTrackersAndFallsBack() {
        val handler = DnsPacketHandler("127.0.0.1", "", false)
        // The mixed-case name is still blocked. The blocked reply carries rcode 3, the DNS
        // NXDOMAIN code, and is logged as a ThreatShield block.
        val blocked = resolveVia(handler, "Ads.DoubleClick.net")!!
        assertEquals(3, LocalDns.rcode(blocked))
        assertEquals("BLOCKED (ThreatShield)", DnsActivityLog.getAll().first().status)
        ThreatFilter.isEnabled = false
        // With the filter off, the same name reaches the resolver and gets its real answer.
        assertEquals(LocalDns.TRACKER_IP, LocalDns.answer(resolveVia(handler, "ads.doubleclick.net")!!))

        // The primary never answers, so any answer here comes from the secondary.
        val fallback = DnsPacketHandler(LocalDns.DEAD, "127.0.0.1", false)
        assertEquals(LocalDns.CLOUDFLARE_IP, LocalDns.answer(resolveVia(fallback, "cloudflare.com")!!))
        // With no secondary, a silent primary yields null, which the tunnel loop treats as a query
        // to drop.
        assertNull(resolveVia(DnsPacketHandler(LocalDns.DEAD, "", false), "cloudflare.com"))
        // Newest entry first: the timeout just logged sits above the successful fallback lookup
        // before it.
        assertEquals("LOOKUP TIMEOUT", DnsActivityLog.getAll().first().status)
        assertEquals("RESOLVED", DnsActivityLog.getAll()[1].status)

        // Both resolvers silent: each socket, the fallback's too, is closed.
        val sockets = mutableListOf<DatagramSocket>()
        // The trailing lambda receives every socket the handler asks to protect. Collecting them
        // shows one socket per resolver, and that both are closed after two timeouts.
        assertNull(resolveVia(DnsPacketHandler(LocalDns.DEAD, LocalDns.DEAD, false) { sockets.add(it) }, "cloudflare.com"))
        assertEquals(2, sockets.size)
        assertTrue(sockets.all { it.isClosed })
    }

    @Test
    fun packetHandlerIgnoresWhatIsNotAnIpv4DnsQuery() {
        val handler = DnsPacketHandler("127.0.0.1", "", false)
        val query = LocalDns.packet(LocalDns.query("google.com"))
        assertEquals("google.com", handler.parseDnsQuery(query, query.size)!!.domainName)
        // 27 bytes is shorter than an IPv4 header plus a UDP header (20 + 8 = 28), so the packet
        // is refused.
        assertNull(handler.parseDnsQuery(query, 27))
        assertNull(handler.parseDnsQuery(query, query.size - 1)) // UDP length past the bytes read
        // Protocol 6 is TCP, and destination port 853 is not the DNS port, so neither packet is
        // accepted as a query.
        assertNull(handler.parseDnsQuery(LocalDns.packet(LocalDns.query("google.com"), protocol = 6), query.size))
        assertNull(handler.parseDnsQuery(LocalDns.packet(LocalDns.query("google.com"), destPort = 853), query.size))
        // Setting the first byte to 0x60 puts IP version 6 in the header's top nibble, which the
        // parser rejects.
        val ipv6 = query.copyOf().also { it[0] = 0x60 }
        assertNull(handler.parseDnsQuery(ipv6, ipv6.size))
    }

    @Test
    fun dohPathAnswersThroughLocalEndpoint() {
        val handler = DnsPacketHandler(LocalDns.dohUrl, "", true)
        assertEquals(LocalDns.CLOUDFLARE_IP, LocalDns.answer(resolveVia(handler, "cloudflare.com")!!))
        // A URL that misses the endpoint's dns-query path returns null rather than throwing.
        assertNull(resolveVia(DnsPacketHandler(LocalDns.dohUrl.replace("dns-query", "missing"), "", true), "cloudflare.com"))
    }

    @Test
    fun bootStartsServiceOnlyWhenEnabledActiveAndConsented() {
        prefs.isAutoStartOnBoot = true
        prefs.isDnsActive = true
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        // Both flags are on and consent is held, so the boot broadcast starts the service.
        assertEquals(DnsVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // A non-null prepare result means consent is missing, so nothing starts even with both
        // flags on.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
        ShadowVpnService.setPrepareResult(null)

        // With boot start off, nothing starts, even with consent held and DNS marked active.
        prefs.isAutoStartOnBoot = false
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun dnsTesterChecksActivePreset() = runBlocking {
        prefs.saveCustomPreset(local)
        prefs.selectedPresetId = "local"
        // checkDns resolves through the preset currently selected in preferences, here the local
        // custom one.
        val result = DnsTester.checkDns(app)
        assertTrue(result.message, result.isSuccess)
        assertEquals("Local dnsmasq", result.providerName)
        assertEquals(LocalDns.CLOUDFLARE_IP, result.resolvedIp)
        assertTrue(result.message.startsWith("DNS Server 127.0.0.1 answered"))

        // A resolver that does not answer falls back to the system's (here the hosts file).
        LocalDns.setHosts(true)
        prefs.saveCustomPreset(local.copy(id = "dead", primary = LocalDns.DEAD))
        prefs.selectedPresetId = "dead"
        val fallback = DnsTester.checkDns(app)
        assertTrue(fallback.isSuccess)
        assertEquals("127.0.0.1", fallback.resolvedIp)
        assertTrue(fallback.message.startsWith("DNS resolved via active network"))
    }

    @Test
    fun benchmarkTimesPresetsInOrder() = runBlocking {
        val doh = DnsPreset(id = "doh", name = "DoH", primary = LocalDns.dohUrl, description = "",
            category = ProfileCategory.PRIVACY, isDoH = true)
        val dead = local.copy(id = "dead", primary = LocalDns.DEAD)
        // Results keep the input order rather than being sorted by latency.
        val results = DnsSpeedBenchmark.benchmarkAll(listOf(local, dead, doh))
        assertEquals(listOf("local", "dead", "doh"), results.map { it.preset.id })
        assertTrue(results[0].isSuccess)
        assertEquals(LocalDns.CLOUDFLARE_IP, results[0].resolvedIp) // the last target
        assertFalse(results[1].isSuccess)
        // A preset that never answers reports failure with a latency of 999 ms.
        assertEquals(999L, results[1].latencyMs)
        assertTrue(results[2].isSuccess)
        assertTrue(DnsSpeedBenchmark.getRecommendedServer(results)!!.isSuccess)
    }

    @Test
    fun recommendationIsFastestMeasuredSuccess() {
        // The 0 ms success is passed over, and so is the 12 ms failure. Of the remaining
        // successes, 20 ms beats 30 ms, so items[3] is chosen.
        val items = listOf(
            BenchmarkItem(local, latencyMs = 0, isSuccess = true),
            BenchmarkItem(local, latencyMs = 30, isSuccess = true),
            BenchmarkItem(local, latencyMs = 12, isSuccess = false),
            BenchmarkItem(local, latencyMs = 20, isSuccess = true)
        )
        assertSame(items[3], DnsSpeedBenchmark.getRecommendedServer(items))
        // When the only success measured 0 ms, there is no recommendation at all.
        assertNull(DnsSpeedBenchmark.getRecommendedServer(items.take(1)))
    }
}
