/*
 * Drives MainActivity under Robolectric the way a user would. It launches from the manifest's
 * launcher intent, clicks views and list rows, and idles the main looper after each so posted work
 * and broadcasts run. It then checks the labels, preferences and service intents that follow.
 * Service starts the app requests are read from the shadow application and run by hand through a
 * ServiceController, which tearDown destroys before resetting the VPN shadow. setUp makes host
 * lookups succeed, turns the threat filter on and marks VPN consent as held, so tests that need a
 * refusal install a consent intent themselves.
 */
package com.galneren.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.galneren.app.model.DnsPreset
import com.galneren.app.model.ProfileCategory
import com.galneren.app.service.DnsVpnService
import com.galneren.app.util.DnsPreferences
import com.galneren.app.util.ThreatFilter
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVpnService

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TunnelVpnShadow::class, TunnelBuilderShadow::class])
class MainActivityTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = DnsPreferences(app)
    private lateinit var controller: ActivityController<MainActivity>
    private var service: ServiceController<DnsVpnService>? = null

    /**
     * A getter, so it always reads the current controller. Using it before launch fails, because
     * controller is lateinit.
     */
    private val activity get() = controller.get()

    /** Starts the app as the launcher does: the package's launch intent, resolved from the manifest. */
    private fun launch(): MainActivity {
        // The !! fails here if the manifest declares no launcher entry, and the next line checks
        // that it points at MainActivity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        return activity
    }

    private fun text(id: Int) = activity.findViewById<android.widget.TextView>(id).text.toString()
    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling runs whatever the click posted to the main thread before the test reads any view.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun clickRow(position: Int) {
        val rv = activity.findViewById<RecyclerView>(R.id.rvServerList)
        // A row that is off screen has no view holder, so the list is scrolled and laid out first.
        // Without that, findViewHolderForAdapterPosition would return null and the !! would fail.
        rv.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        rv.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /** Takes the service start that the app asked for and runs it, as the system would. */
    private fun runStartedService(): DnsVpnService {
        val intent = shadowOf(app).nextStartedService
        assertEquals(DnsVpnService::class.java.name, intent.component!!.className)
        // Each run gets a new empty file as the interface, so the loop's first read hits end of
        // stream.
        TunnelBuilderShadow.iface = File.createTempFile("tun", null)
        // The controller is kept in service so that deliverStop can reuse it and tearDown can
        // destroy it.
        service = Robolectric.buildService(DnsVpnService::class.java, intent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        return service!!.get()
    }

    /** Hands the app's stop request to the running service. */
    private fun deliverStop() {
        val stop = shadowOf(app).nextStartedService
        // startId 2 follows the first start, and the STOP action makes the service tear down.
        service!!.withIntent(stop).startCommand(0, 2)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun setUp() {
        LocalDns.setHosts(true)
        ThreatFilter.isEnabled = true
        ShadowVpnService.setPrepareResult(null) // VPN consent held
    }

    @After
    fun tearDown() {
        service?.destroy()
        ShadowVpnService.reset()
    }

    @Test
    fun launchShowsDashboard() {
        launch()
        // Hours and minutes followed by a non-space suffix, for example "9:41 AM".
        assertTrue(text(R.id.txtClock).matches(Regex("\\d{1,2}:\\d{2}\\s\\S+")))
        assertEquals("Vortex Shield", text(R.id.txtHomeCurrentDnsName))
        // The name and the address pair come from the first built-in, which is active by default.
        assertEquals("94.140.14.14 / 94.140.15.15", text(R.id.txtHomeCurrentDnsIps))
        assertEquals("● Inactive", text(R.id.txtHomeDnsStatus))
        assertEquals("● On (Local Shield)", text(R.id.txtHomeAdBlockStatus))
        assertEquals("📶 Wi-Fi", text(R.id.txtHomeNetworkType))
        // Restore stays hidden while DNS is inactive.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnHomeRestoreDefault).visibility)
    }

    @Test
    fun sidebarShowsOneScreenAndTitle() {
        launch()
        val screens = listOf(R.id.screenHome, R.id.screenServers, R.id.screenNetwork, R.id.screenFeatures,
            R.id.screenSettings, R.id.screenAbout)
        val navs = listOf(
            R.id.btnNavHome to "Dashboard", R.id.btnNavServers to "DNS Servers",
            R.id.btnNavNetwork to "Network Diagnostics", R.id.btnNavFeatures to "Features & Protection",
            R.id.btnNavSettings to "Settings", R.id.btnNavAbout to "About & Support"
        )
        // Walks the sidebar from About back to Home, with i counting from the end. For i = 0 the
        // nav is About and screens[5] is screenAbout, and exactly that screen must be visible.
        for ((i, nav) in navs.reversed().withIndex()) {
            click(nav.first)
            assertEquals(nav.second, text(R.id.txtPageTitle))
            val shown = screens.filter { activity.findViewById<View>(it).visibility == View.VISIBLE }
            assertEquals(listOf(screens[navs.size - 1 - i]), shown)
            assertTrue(activity.findViewById<View>(nav.first).isSelected)
        }
        val servers = activity.findViewById<View>(R.id.btnNavServers)
        // Focusing a nav button scales it to 1.04, and idling 500 ms lets the animation finish.
        servers.onFocusChangeListener.onFocusChange(servers, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(1.04f, servers.scaleX, 0.001f)
    }

    @Test
    fun serverListFiltersByCategoryAndMarksActive() {
        prefs.saveCustomPreset(DnsPreset(id = "mine", name = "Mine", primary = "127.0.0.1",
            description = "d", category = ProfileCategory.CUSTOM))
        launch()
        click(R.id.btnNavServers)
        val rv = activity.findViewById<RecyclerView>(R.id.rvServerList)
        // All built-ins plus the one custom preset saved before launch.
        val all = DnsPreset.BUILT_IN_PROFILES.size + 1
        assertEquals(all, rv.adapter!!.itemCount)
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        // Row 0 is the default active preset, so it shows the pill and hides the radio; row 1 does
        // the reverse.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.txtActivePill).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.imgInactiveRadio).visibility)
        val second = rv.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.GONE, second.findViewById<View>(R.id.txtActivePill).visibility)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.imgInactiveRadio).visibility)
        rv.scrollToPosition(all - 1)
        shadowOf(Looper.getMainLooper()).idle()
        val last = rv.findViewHolderForAdapterPosition(all - 1)!!.itemView
        // Custom presets are listed after every built-in.
        assertEquals("Mine", last.findViewById<android.widget.TextView>(R.id.txtServerName).text.toString())

        for ((chip, category) in listOf(R.id.chipAdBlock to ProfileCategory.AD_BLOCKING,
                R.id.chipPrivacy to ProfileCategory.PRIVACY, R.id.chipFamily to ProfileCategory.FAMILY,
                R.id.chipGaming to ProfileCategory.GAMING)) {
            click(chip)
            // Each chip must list exactly the built-ins of its category, in list order and without
            // the custom preset. Each of these categories has at least one entry.
            val expected = DnsPreset.BUILT_IN_PROFILES.filter { it.category == category }.map { it.name }
            assertTrue(expected.isNotEmpty())
            assertEquals(expected, (0 until rv.adapter!!.itemCount).map {
                rv.findViewHolderForAdapterPosition(it)!!.itemView
                    .findViewById<android.widget.TextView>(R.id.txtServerName).text.toString()
            })
        }
        // The All chip brings back the full list, custom preset included.
        click(R.id.chipAll)
        assertEquals(all, rv.adapter!!.itemCount)
    }

    @Test
    fun choosingServerStoresAndAppliesIt() {
        launch()
        click(R.id.btnNavServers)
        // With consent held, choosing a row saves it, marks DNS active and starts the service at
        // once.
        clickRow(1)
        assertEquals(DnsPreset.BUILT_IN_PROFILES[1].id, prefs.selectedPresetId)
        assertTrue(prefs.isDnsActive)
        assertEquals(DnsVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Consent not held: the system dialog opens, and a refusal starts nothing.
        ShadowVpnService.setPrepareResult(Intent("android.net.vpn.CONSENT"))
        clickRow(2)
        val consent = shadowOf(activity).nextStartedActivityForResult
        assertEquals("android.net.vpn.CONSENT", consent.intent.action)
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_CANCELED, null)
        // A cancelled consent result shows this toast and starts no service.
        assertEquals("VPN permission required to route DNS", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)

        // Consent given in the dialog starts the stored selection.
        clickRow(3)
        val again = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(again.intent, Activity.RESULT_OK, null)
        // Row 3 was stored when clicked, before consent was asked. The OK result then starts the
        // service with it.
        assertEquals(DnsPreset.BUILT_IN_PROFILES[3].id, prefs.selectedPresetId)
        assertEquals(DnsVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun customDnsIsValidatedSavedSelectedAndApplied() {
        launch()
        click(R.id.btnNavServers)
        val field = activity.findViewById<android.widget.EditText>(R.id.etQuickCustomDns)
        // Whitespace-only input counts as empty: it sets the field error and saves nothing.
        field.setText("   ")
        click(R.id.btnQuickApplyCustom)
        assertEquals("Please enter DNS IP or URL", field.error.toString())
        assertTrue(prefs.getCustomPresets().isEmpty())
        assertNull(shadowOf(app).nextStartedService)

        // Surrounding spaces are trimmed before the preset is saved.
        field.setText(" 127.0.0.1 ")
        click(R.id.btnQuickApplyCustom)
        val saved = prefs.getCustomPresets().single()
        assertEquals("127.0.0.1", saved.primary)
        assertEquals(saved.id, prefs.selectedPresetId)
        // A quick custom preset is named after its address.
        assertEquals("Custom (127.0.0.1)", text(R.id.txtHomeCurrentDnsName))
        val rv = activity.findViewById<RecyclerView>(R.id.rvServerList)
        // The server list is refreshed to include the new preset.
        assertEquals(DnsPreset.BUILT_IN_PROFILES.size + 1, rv.adapter!!.itemCount)
        assertEquals(DnsVpnService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
    }

    @Test
    fun dashboardButtons() {
        launch()
        // These two dashboard buttons switch screens and start nothing.
        click(R.id.btnHomeTestConnection)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.screenNetwork).visibility)
        click(R.id.btnHomeViewFeatures)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.screenFeatures).visibility)

        click(R.id.btnHomeChangeDns)
        // While DNS is inactive, Change DNS starts the service directly with the active preset.
        runStartedService()
        assertEquals("● Active", text(R.id.txtHomeDnsStatus))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnHomeRestoreDefault).visibility)
        // Once DNS is active, the same button only opens the server screen and starts nothing.
        click(R.id.btnHomeChangeDns)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.screenServers).visibility)
        assertNull(shadowOf(app).nextStartedService)

        // Restore clears the active flag at once. The service stops only when its STOP intent is
        // delivered, and its broadcast then updates the status.
        click(R.id.btnHomeRestoreDefault)
        assertFalse(prefs.isDnsActive)
        deliverStop()
        assertFalse(DnsVpnService.isRunning())
        assertEquals("● Inactive", text(R.id.txtHomeDnsStatus))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnHomeRestoreDefault).visibility)
    }

    @Test
    fun networkDiagnosticsReportLatencyAndFailure() {
        // Gives the active network Wi-Fi and internet capabilities so diagnostics see a connected
        // network.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        launch()
        click(R.id.btnNavNetwork)
        // Diagnostics finish asynchronously, so the test waits until the ping label ends in " ms".
        waitUntil { text(R.id.txtDiagPingText).endsWith(" ms") }
        assertTrue(text(R.id.txtDiagStatusSummary), text(R.id.txtDiagStatusSummary).startsWith("Connected to Vortex Shield. "))
        assertTrue(text(R.id.txtDiagPingNumber).toLong() >= 0)

        // With host lookups failing, the retest reports the provider unreachable and measures no
        // latency.
        LocalDns.setHosts(false)
        click(R.id.btnDiagTestAgain)
        waitUntil { text(R.id.txtDiagStatusSummary).contains("DNS provider appears unreachable") }
        assertEquals("--", text(R.id.txtDiagPingNumber)) // nothing was measured
        LocalDns.setHosts(true)
    }

    @Test
    fun settingsTogglesPersistAndRelabel() {
        launch()
        click(R.id.btnNavSettings)
        // Boot start defaults to on, so the first click turns it off.
        click(R.id.btnSettingBoot)
        assertFalse(prefs.isAutoStartOnBoot)
        assertEquals("DISABLED", text(R.id.btnSettingBoot))
        click(R.id.btnSettingBoot)
        assertTrue(prefs.isAutoStartOnBoot)
        assertEquals("ENABLED ✓", text(R.id.btnSettingBoot))

        // One click updates the preference, the live ThreatFilter and the dashboard's ad-block
        // label together.
        click(R.id.btnSettingThreat)
        assertFalse(prefs.isThreatProtectionEnabled)
        assertFalse(ThreatFilter.isEnabled)
        assertEquals("DISABLED", text(R.id.btnSettingThreat))
        assertEquals("● Off", text(R.id.txtHomeAdBlockStatus))
        click(R.id.btnSettingThreat)
        assertTrue(ThreatFilter.isEnabled)
        assertEquals("ACTIVE ✓", text(R.id.btnSettingThreat))

        prefs.isDnsActive = true
        // Reset clears the active flag and sends the STOP action, even though no service is
        // running in this test.
        click(R.id.btnSettingReset)
        assertFalse(prefs.isDnsActive)
        assertEquals("com.galneren.app.action.STOP", shadowOf(app).nextStartedService.action)
        assertEquals("Restored system default (DHCP)", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun statusRefreshesOnBroadcastAndResume() {
        launch()
        click(R.id.btnHomeChangeDns)
        // While the activity is paused, the state broadcast does not update the label, so it still
        // reads Inactive after the service starts. Resuming reads the state again.
        controller.pause()
        runStartedService()
        assertEquals("● Inactive", text(R.id.txtHomeDnsStatus))
        controller.resume()
        assertEquals("● Active", text(R.id.txtHomeDnsStatus))

        // Destroying the service runs stopTunnel, whose broadcast sets the label back to Inactive
        // once the looper idles. service is nulled so tearDown does not destroy it a second time.
        service!!.destroy()
        service = null
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("● Inactive", text(R.id.txtHomeDnsStatus))
    }
}
