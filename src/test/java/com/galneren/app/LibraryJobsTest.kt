/*
 * Tests the app's helpers and view layer under Robolectric without a tunnel. It covers backup
 * export and import, custom-preset storage and the active-preset fallback, ThreatFilter's suffix
 * rules and counter, and DnsActivityLog's cap, pause, private mode and listeners. It also covers
 * the four RecyclerView adapters and the generated view bindings. Rows are inflated through a
 * context wrapped in the app theme and into a throwaway FrameLayout parent. setUp returns the
 * shared singletons to enabled, unpaused, non-private and empty, since tests here change them and
 * the changes would otherwise carry over.
 */
package com.galneren.app

import android.app.Application
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galneren.app.databinding.ActivityMainBinding
import com.galneren.app.databinding.ItemActivityLogBinding
import com.galneren.app.databinding.ItemBenchmarkBinding
import com.galneren.app.databinding.ItemDnsPresetBinding
import com.galneren.app.databinding.ItemDnsServerTvBinding
import com.galneren.app.model.DnsPreset
import com.galneren.app.model.ProfileCategory
import com.galneren.app.ui.ActivityLogAdapter
import com.galneren.app.ui.BenchmarkAdapter
import com.galneren.app.ui.DnsPresetAdapter
import com.galneren.app.ui.DnsServerTvAdapter
import com.galneren.app.util.BackupRestoreManager
import com.galneren.app.util.BenchmarkItem
import com.galneren.app.util.DnsActivityLog
import com.galneren.app.util.DnsLogEntry
import com.galneren.app.util.DnsPreferences
import com.galneren.app.util.ThreatFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryJobsTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val themed: Context = ContextThemeWrapper(app, R.style.Theme_GalneRen)
    private val parent = FrameLayout(themed)
    private fun preset(id: String, category: ProfileCategory = ProfileCategory.CUSTOM, secondary: String = "") =
        DnsPreset(id = id, name = "Name $id", primary = "127.0.0.$id", secondary = secondary,
            description = "Desc $id", category = category)

    @Before
    fun setUp() {
        ThreatFilter.isEnabled = true
        DnsActivityLog.isPaused = false
        DnsActivityLog.isPrivateMode = false
        DnsActivityLog.clear()
    }

    @Test
    fun backupRoundTripsIntoFreshPreferences() {
        val prefs = DnsPreferences(app)
        prefs.saveCustomPreset(preset("1", ProfileCategory.FAMILY, secondary = "127.0.0.9"))
        prefs.saveCustomPreset(preset("2"))
        prefs.isAutoStartOnBoot = false
        prefs.isThreatProtectionEnabled = false
        // The export is taken after both toggles are turned off, away from their defaults of on.
        // The import therefore has to carry them for the checks below to pass.
        val json = BackupRestoreManager.exportToJson(app)

        // Wipes the stored settings directly, so anything restored can only come from the JSON.
        app.getSharedPreferences("resolvia_settings", Context.MODE_PRIVATE).edit().clear().commit()
        assertTrue(BackupRestoreManager.importFromJson(app, json))
        val restored = DnsPreferences(app)
        assertEquals(listOf("1", "2"), restored.getCustomPresets().map { it.id }.sorted())
        // Full data-class equality shows that category and secondary survive the round trip
        // unchanged.
        assertEquals(preset("1", ProfileCategory.FAMILY, secondary = "127.0.0.9"),
            restored.getCustomPresets().single { it.id == "1" })
        assertFalse(restored.isAutoStartOnBoot)
        assertFalse(restored.isThreatProtectionEnabled)
        // Import also updates the live ThreatFilter, not only the stored preference.
        assertFalse(ThreatFilter.isEnabled)

        // Malformed JSON and a profile missing required fields both make import return false
        // instead of throwing.
        assertFalse(BackupRestoreManager.importFromJson(app, "{not json"))
        assertFalse(BackupRestoreManager.importFromJson(app, """{"customProfiles":[{"id":"x","name":"n"}]}"""))
    }

    @Test
    fun preferencesKeepCustomPresetsAndActiveFallback() {
        val prefs = DnsPreferences(app)
        // With nothing selected, the active preset is the first built-in.
        assertEquals("vortex_shield", prefs.getActivePreset().id)
        prefs.saveCustomPreset(preset("1"))
        prefs.saveCustomPreset(preset("2"))
        // The newest saved preset comes first.
        assertEquals(listOf("2", "1"), prefs.getCustomPresets().map { it.id })
        // Saving an existing id replaces that entry in place rather than adding a duplicate or
        // moving it to the front, so "Edited" stays after "Name 2".
        prefs.saveCustomPreset(preset("1").copy(name = "Edited"))
        assertEquals(listOf("Name 2", "Edited"), prefs.getCustomPresets().map { it.name })

        prefs.selectedPresetId = "1"
        assertEquals("Edited", prefs.getActivePreset().name)
        prefs.deleteCustomPreset("1")
        assertEquals(listOf("2"), prefs.getCustomPresets().map { it.id })
        // The selected id now matches no preset. getActivePreset then builds a fallback with id
        // custom_profile whose primary equals the first built-in's address.
        val fallback = prefs.getActivePreset()
        assertEquals("custom_profile", fallback.id)
        assertEquals("94.140.14.14", fallback.primary)

        // A stored DoH flag and built-in mark are not kept, and an unknown category loads as CUSTOM.
        prefs.saveCustomPreset(preset("3", ProfileCategory.GAMING).copy(isDoH = true, isBuiltIn = true))
        // The latest save goes first, so first() reads preset 3.
        val read = prefs.getCustomPresets().first()
        assertFalse(read.isDoH || read.isBuiltIn)
        assertEquals(ProfileCategory.GAMING, read.category)
    }

    @Test
    fun threatFilterRulesAndCounter() {
        ThreatFilter.resetCount()
        // Matching works on whole labels: the domain and any subdomain are blocked. A name that
        // only shares trailing characters, or holds the domain in its middle, is not blocked.
        assertTrue(ThreatFilter.isDomainBlocked("doubleclick.net"))
        assertTrue(ThreatFilter.isDomainBlocked("ads.g.doubleclick.net"))
        // Surrounding spaces, letter case and a trailing dot are normalised before the match.
        assertTrue(ThreatFilter.isDomainBlocked(" Ads.DoubleClick.NET. "))
        assertFalse(ThreatFilter.isDomainBlocked("notdoubleclick.net"))
        assertFalse(ThreatFilter.isDomainBlocked("doubleclick.net.example.com"))
        // An empty name is never blocked.
        assertFalse(ThreatFilter.isDomainBlocked(""))
        assertTrue(ThreatFilter.isDomainBlocked("doubleclick.net"))
        // The count is four, one for each true result above; misses add nothing.
        assertEquals(4, ThreatFilter.getBlockedCount())
        ThreatFilter.isEnabled = false
        // A disabled filter blocks nothing, even a listed domain.
        assertFalse(ThreatFilter.isDomainBlocked("doubleclick.net"))
        ThreatFilter.resetCount()
        assertEquals(0, ThreatFilter.getBlockedCount())
    }

    @Test
    fun activityLogCapsPausesAndNotifies() {
        var calls = 0
        // One listener always throws. The count proves that its exception neither stops the later
        // listener nor aborts the add.
        val failing: () -> Unit = { throw IllegalStateException() }
        val counting: () -> Unit = { calls++ }
        DnsActivityLog.addListener(failing)
        DnsActivityLog.addListener(counting)
        // 125 adds against a 120-entry cap drop the oldest five, d1 to d5. What remains runs from
        // d125 newest down to d6.
        for (i in 1..125) DnsActivityLog.add("d$i.com", i.toLong(), false, "RESOLVED", "s")
        val all = DnsActivityLog.getAll()
        assertEquals(120, all.size)
        assertEquals("d125.com", all.first().domain)
        assertEquals("d6.com", all.last().domain)
        // Each kept add notifies every listener once.
        assertEquals(125, calls)

        // A blank domain, a paused log and private mode each skip both the entry and the
        // notification, so the newest entry and the call count stay unchanged.
        DnsActivityLog.add(" ", 1, false, "RESOLVED", "s")
        DnsActivityLog.isPaused = true
        DnsActivityLog.add("paused.com", 1, false, "RESOLVED", "s")
        DnsActivityLog.isPaused = false
        DnsActivityLog.isPrivateMode = true
        DnsActivityLog.add("private.com", 1, false, "RESOLVED", "s")
        assertEquals("d125.com", DnsActivityLog.getAll().first().domain)
        assertEquals(125, calls)

        DnsActivityLog.clear()
        // clear notifies listeners once, like an add.
        assertEquals(126, calls)
        DnsActivityLog.removeListener(counting)
        DnsActivityLog.removeListener(failing)
        // After both listeners are removed, clear notifies nobody. Removing the throwing listener
        // also keeps it out of later tests, since the log is shared.
        DnsActivityLog.clear()
        assertEquals(126, calls)
        assertTrue(DnsActivityLog.getAll().isEmpty())
    }

    /**
     * Creates a holder in the themed parent, binds one position and returns the row, as
     * RecyclerView would. Each call makes a new holder, so binding again after a click shows the
     * adapter's updated state.
     */
    private fun <VH : RecyclerView.ViewHolder> bound(adapter: RecyclerView.Adapter<VH>, position: Int): View {
        val holder = adapter.onCreateViewHolder(parent, 0)
        adapter.onBindViewHolder(holder, position)
        return holder.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun adaptersBindRowsFromTheirLayouts() {
        val log = ActivityLogAdapter(listOf(
            DnsLogEntry(0, "ads.example", 0, true, "BLOCKED", "Local Filter"),
            DnsLogEntry(0, "ok.example", 12, false, "RESOLVED", "127.0.0.1")))
        assertEquals("BLOCKED", bound(log, 0).text(R.id.txtLogStatusBadge))
        // A blocked entry shows "Threat Blocked" in place of its latency.
        assertEquals("Threat Blocked", bound(log, 0).text(R.id.txtLogLatency))
        assertEquals("12 ms", bound(log, 1).text(R.id.txtLogLatency))
        // The server line begins with the resolver address and a bullet separator.
        assertTrue(bound(log, 1).text(R.id.txtLogServer).startsWith("127.0.0.1 • "))

        val picked = mutableListOf<BenchmarkItem>()
        val items = listOf(BenchmarkItem(preset("1", secondary = "127.0.0.9"), 20, true),
            BenchmarkItem(preset("2", ProfileCategory.GAMING), 999, false, statusText = "Timeout / Unreachable"))
        // Passing "1" marks preset 1's row as the recommended one.
        val bench = BenchmarkAdapter(items, "1") { picked.add(it) }
        val best = bound(bench, 0)
        assertEquals("FASTEST / RECOMMENDED", best.text(R.id.txtBenchBadge))
        assertEquals("127.0.0.1 / 127.0.0.9", best.text(R.id.txtBenchIps))
        assertEquals("20 ms", best.text(R.id.txtBenchLatency))
        val failed = bound(bench, 1)
        // A row that is not recommended shows its category name in capitals as its badge.
        assertEquals("GAMING", failed.text(R.id.txtBenchBadge))
        // A failed item shows -- instead of its 999 ms latency.
        assertEquals("--", failed.text(R.id.txtBenchLatency))
        assertEquals("Timeout / Unreachable", failed.text(R.id.txtBenchStatus))
        failed.performClick()
        // Clicking a row hands back the very BenchmarkItem instance, not a copy.
        assertSame(items[1], picked.single())

        val chosen = mutableListOf<DnsPreset>()
        val presets = DnsPresetAdapter(listOf(preset("1"), preset("2", ProfileCategory.FAMILY)), "1") { chosen.add(it) }
        assertEquals(View.VISIBLE, bound(presets, 0).findViewById<View>(R.id.imgActiveCheck).visibility)
        val other = bound(presets, 1)
        assertEquals("FAMILY", other.text(R.id.txtCategoryBadge))
        assertEquals(View.GONE, other.findViewById<View>(R.id.imgActiveCheck).visibility)
        other.performClick()
        assertEquals("2", chosen.single().id)
        // The click made "2" the adapter's active id, so a fresh bind of row 1 now shows the
        // check.
        assertEquals(View.VISIBLE, bound(presets, 1).findViewById<View>(R.id.imgActiveCheck).visibility)

        val clicked = mutableListOf<DnsPreset>()
        val servers = DnsServerTvAdapter(listOf(preset("1", secondary = "127.0.0.9"), preset("2")), "2") { clicked.add(it) }
        val row = bound(servers, 0)
        // The server row lists each address on its own line.
        assertEquals("127.0.0.1\n127.0.0.9", row.text(R.id.txtServerIps))
        assertEquals(View.GONE, row.findViewById<View>(R.id.txtActivePill).visibility)
        assertEquals(View.VISIBLE, bound(servers, 1).findViewById<View>(R.id.txtActivePill).visibility)
        row.performClick()
        assertEquals("1", clicked.single().id)
        // As with the preset adapter, the click moves the active pill to the clicked row.
        assertEquals(View.VISIBLE, bound(servers, 0).findViewById<View>(R.id.txtActivePill).visibility)
    }

    @Test
    fun bindingsInflateTheirLayouts() {
        val inflater = LayoutInflater.from(themed)
        assertNotNull(ActivityMainBinding.inflate(inflater).rvServerList)
        assertEquals(R.id.txtLogDomain, ItemActivityLogBinding.inflate(inflater).txtLogDomain.id)
        assertEquals(R.id.txtBenchName, ItemBenchmarkBinding.inflate(inflater).txtBenchName.id)
        // Passing true attaches the inflated root to parent, and that root is itself the
        // cardPreset view.
        val preset = ItemDnsPresetBinding.inflate(inflater, parent, true)
        assertSame(preset.root, preset.cardPreset)
        assertSame(parent, preset.root.parent)
        assertEquals(R.id.txtServerName, ItemDnsServerTvBinding.inflate(inflater).txtServerName.id)

        try {
            // Binding a layout that lacks the required ids throws NullPointerException naming the
            // first missing id, txtBenchBadge.
            ItemBenchmarkBinding.bind(LinearLayout(themed))
            fail()
        } catch (e: NullPointerException) {
            assertEquals("Missing required view with ID: com.galneren.app:id/txtBenchBadge", e.message)
        }
    }
}
