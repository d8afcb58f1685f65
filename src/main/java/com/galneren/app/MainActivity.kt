/*
 * Runs a remote-driven DNS switcher screen in which a sidebar swaps between full-screen panels,
 * category chips filter a list of DNS presets, and buttons start or stop the VPN-based DNS
 * service. Settings and the chosen preset id are stored in DnsPreferences, while allServers and
 * displayedServers hold the list in memory and are rebuilt by setupServerList. Picking a preset
 * saves its id first and then calls applyDns, which may go through the system VPN consent screen;
 * when consent returns, onActivityResult reads the preset back from preferences rather than
 * reusing the one passed in. After every change, updateStatusUi re-reads the service state and
 * preferences, and while the screen is resumed it also runs whenever the service broadcasts a
 * state change.
 */
package com.galneren.app

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.galneren.app.databinding.ActivityMainBinding
import com.galneren.app.model.DnsPreset
import com.galneren.app.model.ProfileCategory
import com.galneren.app.service.DnsVpnService
import com.galneren.app.ui.DnsServerTvAdapter
import com.galneren.app.util.ConnectionHealthCheck
import com.galneren.app.util.DnsPreferences
import com.galneren.app.util.ThreatFilter
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    /**
     * The three lateinit fields are assigned in onCreate; updateStatusUi checks that the adapter
     * is initialized before using it.
     */
    private lateinit var binding: ActivityMainBinding
    private lateinit var prefs: DnsPreferences
    private lateinit var serverTvAdapter: DnsServerTvAdapter

    /**
     * Built-in profiles followed by saved custom presets, cleared and refilled on every
     * setupServerList call.
     */
    private val allServers = mutableListOf<DnsPreset>()
    /**
     * The same list instance is handed to the adapter, then cleared and refilled in place by the
     * chip filters before updateData is called.
     */
    private val displayedServers = mutableListOf<DnsPreset>()

    // Refreshes the status display when the service broadcasts a state change
    private val vpnStateReceiver = object : BroadcastReceiver() {
        // The intent's contents are ignored; any matching broadcast just makes the status panel
        // re-read service state and preferences.
        override fun onReceive(context: Context?, intent: Intent?) {
            updateStatusUi()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize View Binding
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Preferences must exist before the threat filter sync, the list setup and the UI refresh
        // below, since all of them read from it.
        prefs = DnsPreferences(this)
        
        // Sync threat filter local state
        ThreatFilter.isEnabled = prefs.isThreatProtectionEnabled

        // Setup Clock
        setupClock()

        // Setup Sidebar Navigation menu focus handlers and navigation
        setupSidebarNavigation()

        // Setup Server RecyclerView with focus-aware layout
        setupServerList()

        // Setup Quick & Settings/Stub Button listeners
        setupButtonListeners()

        // Refresh visual settings states & active DNS display
        updateSettingsUi()
        updateStatusUi()

        // Request focus to Dashboard main button on launch for remote control navigation
        binding.btnHomeChangeDns.requestFocus()
    }

    override fun onResume() {
        super.onResume()
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // paused are missed; the updateStatusUi call below catches up on them.
        val filter = IntentFilter("com.galneren.app.action.STATE_CHANGED")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later an export flag is required, and RECEIVER_NOT_EXPORTED limits
            // delivery to broadcasts from within the app.
            registerReceiver(vpnStateReceiver, filter, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(vpnStateReceiver, filter)
        }
        updateStatusUi()
        // The clock is only set once here, so it shows the time of the last resume rather than
        // ticking.
        setupClock()
    }

    override fun onPause() {
        super.onPause()
        try {
            // Unregistering a receiver that is not registered throws, and the catch swallows that.
            unregisterReceiver(vpnStateReceiver)
        } catch (e: Exception) {
            // ignore a receiver that is not registered
        }
    }

    private fun setupClock() {
        // Produces text such as "3:07 PM" in the device locale.
        val sdf = SimpleDateFormat("h:mm a", Locale.getDefault())
        binding.txtClock.text = sdf.format(Date())
    }

    private fun setupSidebarNavigation() {
        // Each entry pairs a sidebar button with the panel it reveals and the page title shown for
        // it.
        val navItems = listOf(
            Triple(binding.btnNavHome, binding.screenHome, "Dashboard"),
            Triple(binding.btnNavServers, binding.screenServers, "DNS Servers"),
            Triple(binding.btnNavNetwork, binding.screenNetwork, "Network Diagnostics"),
            Triple(binding.btnNavFeatures, binding.screenFeatures, "Features & Protection"),
            Triple(binding.btnNavSettings, binding.screenSettings, "Settings"),
            Triple(binding.btnNavAbout, binding.screenAbout, "About & Support")
        )

        for ((navBtn, _, title) in navItems) {
            // Animate menu items on focus with smooth zoom and elevation
            navBtn.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    // Focused items grow by 4% and gain 6 units of elevation over 120 ms, and the
                    // else branch reverses this when focus leaves.
                    v.animate().scaleX(1.04f).scaleY(1.04f).translationZ(6f).setDuration(120).start()
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).translationZ(0f).setDuration(120).start()
                }
            }

            navBtn.setOnClickListener {
                // Select the clicked item and show its screen, deselect others
                for ((btn, scr, _) in navItems) {
                    // Every item is revisited on each click, so exactly one button is selected and
                    // exactly one panel stays visible.
                    val isCurrent = (btn == navBtn)
                    btn.isSelected = isCurrent
                    scr.visibility = if (isCurrent) View.VISIBLE else View.GONE
                    btn.setTextColor(
                        ContextCompat.getColor(
                            this,
                            if (isCurrent) R.color.tv_menu_text_active else R.color.tv_menu_text_inactive
                        )
                    )
                }
                binding.txtPageTitle.text = title

                // If the network screen opened, automatically trigger diagnostics tests
                if (navBtn == binding.btnNavNetwork) {
                    // Diagnostics rerun on every visit to the network panel, including when the
                    // dashboard's test button clicks this item programmatically.
                    runDiagnostics()
                }
            }
        }
    }

    private fun setupServerList() {
        allServers.clear()
        // Built-ins come first, so they always stay ahead of custom presets in the list.
        allServers.addAll(DnsPreset.BUILT_IN_PROFILES)
        allServers.addAll(prefs.getCustomPresets())

        displayedServers.clear()
        displayedServers.addAll(allServers)

        val selectedId = prefs.selectedPresetId

        // The id is saved before applyDns so that, if the consent screen is needed,
        // onActivityResult finds this preset in preferences.
        serverTvAdapter = DnsServerTvAdapter(displayedServers, selectedId) { selectedServer: DnsPreset ->
            prefs.selectedPresetId = selectedServer.id
            updateStatusUi()
            applyDns(selectedServer)
        }

        binding.rvServerList.layoutManager = LinearLayoutManager(this)
        binding.rvServerList.adapter = serverTvAdapter

        // Server category quick filters
        val chips = listOf(
            Pair(binding.chipAll, null),
            Pair(binding.chipAdBlock, ProfileCategory.AD_BLOCKING),
            Pair(binding.chipPrivacy, ProfileCategory.PRIVACY),
            Pair(binding.chipFamily, ProfileCategory.FAMILY),
            Pair(binding.chipGaming, ProfileCategory.GAMING)
        )

        for ((chip, cat) in chips) {
            chip.setOnFocusChangeListener { v, hasFocus: Boolean ->
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(120).start()
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120).start()
                }
            }

            chip.setOnClickListener {
                for ((c, _) in chips) {
                    // Only the clicked chip is marked selected and highlighted, and every other
                    // chip is dimmed.
                    c.isSelected = (c == chip)
                    c.setTextColor(
                        ContextCompat.getColor(
                            this,
                            if (c == chip) R.color.tv_text_primary else R.color.tv_text_secondary
                        )
                    )
                }

                displayedServers.clear()
                if (cat == null) {
                    displayedServers.addAll(allServers)
                } else {
                    // For example, the gaming chip keeps only presets whose category is GAMING,
                    // and order follows allServers.
                    displayedServers.addAll(allServers.filter { p -> p.category == cat })
                }
                // Passing the stored id keeps the selected preset highlighted after filtering,
                // even when it is not in the filtered subset.
                serverTvAdapter.updateData(displayedServers, prefs.selectedPresetId)
            }
        }
    }

    private fun setupButtonListeners() {
        // Stub/Action buttons focus scale animations
        val actionButtons = listOf(
            binding.btnHomeChangeDns,
            binding.btnHomeTestConnection,
            binding.btnHomeViewFeatures,
            binding.btnHomeRestoreDefault,
            binding.btnDiagTestAgain,
            binding.btnQuickApplyCustom
        )

        for (btn in actionButtons) {
            btn.setOnFocusChangeListener { v, hasFocus: Boolean ->
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).translationZ(8f).setDuration(120).start()
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).translationZ(0f).setDuration(120).start()
                }
            }
        }

        // --- DASHBOARD BUTTONS ---
        binding.btnHomeChangeDns.setOnClickListener {
            // Apply the active DNS when not connected
            val active = DnsVpnService.isRunning()
            // The same button connects when the service is stopped and opens the server list when
            // it is running.
            if (!active) {
                val preset = prefs.getActivePreset()
                applyDns(preset)
            } else {
                // Change DNS -> navigate to Server list screen
                binding.btnNavServers.performClick()
            }
        }

        binding.btnHomeTestConnection.setOnClickListener {
            binding.btnNavNetwork.performClick()
        }

        binding.btnHomeViewFeatures.setOnClickListener {
            binding.btnNavFeatures.performClick()
        }

        binding.btnHomeRestoreDefault.setOnClickListener {
            disconnectDns()
        }

        // --- SERVERS SCREEN ---
        binding.btnQuickApplyCustom.setOnClickListener {
            // Surrounding whitespace is trimmed first, so input made only of spaces counts as
            // empty and is rejected.
            val custom = binding.etQuickCustomDns.text.toString().trim()
            if (custom.isEmpty()) {
                binding.etQuickCustomDns.error = "Please enter DNS IP or URL"
                return@setOnClickListener
            }

            // The id comes from the current time in milliseconds, so each click creates and saves
            // a new preset; only the text is checked, and only for emptiness.
            val newPreset = DnsPreset(
                id = "custom_${System.currentTimeMillis()}",
                name = "Custom ($custom)",
                primary = custom,
                category = ProfileCategory.CUSTOM,
                description = "User manually configured DNS",
                isBuiltIn = false
            )
            prefs.saveCustomPreset(newPreset)
            prefs.selectedPresetId = newPreset.id
            // Rebuilding the list puts the new preset into allServers and resets the shown list to
            // all servers before the DNS is applied.
            setupServerList() // Rerender list
            applyDns(newPreset)
        }

        // --- NETWORK SCREEN ---
        binding.btnDiagTestAgain.setOnClickListener {
            runDiagnostics()
        }

        // --- SETTINGS SCREEN ---
        binding.btnSettingBoot.setOnClickListener {
            val current = prefs.isAutoStartOnBoot
            // Only the stored flag and its label change here; nothing is started or stopped.
            prefs.isAutoStartOnBoot = !current
            updateSettingsUi()
        }

        binding.btnSettingThreat.setOnClickListener {
            val current = prefs.isThreatProtectionEnabled
            prefs.isThreatProtectionEnabled = !current
            // The in-memory filter flag is kept equal to the stored setting, and updateStatusUi
            // refreshes the dashboard shield label.
            ThreatFilter.isEnabled = prefs.isThreatProtectionEnabled
            updateSettingsUi()
            updateStatusUi()
        }

        binding.btnSettingReset.setOnClickListener {
            // Clicking restore default (DHCP) clears tunnel and notifies UI
            disconnectDns()
        }
    }

    private fun runDiagnostics() {
        // Show placeholders while testing
        binding.txtDiagPingNumber.text = ".."
        binding.txtDiagStatusSummary.text = "Testing DNS response time and connection..."

        // Perform resolution latency diagnostics asynchronously
        lifecycleScope.launch {
            // lifecycleScope cancels this coroutine when the activity is destroyed, so the views
            // below are not written after that point.
            val report = ConnectionHealthCheck.runDiagnostic(this@MainActivity)
            
            // The report carries -1 when no latency was measured (offline or the lookup failed)
            val dynamicLatency = if (report.latencyMs >= 0) report.latencyMs.toString() else "--"
            binding.txtDiagPingNumber.text = dynamicLatency
            binding.txtDiagPingText.text = "$dynamicLatency ms"
            binding.txtDiagStatusSummary.text = "Connected to ${report.activeDnsServer}. ${report.suggestedFix}"
        }
    }

    private fun updateSettingsUi() {
        // Each toggle's label and color mirror the stored preference, so call this after any
        // change to it.
        if (prefs.isAutoStartOnBoot) {
            binding.btnSettingBoot.text = "ENABLED ✓"
            binding.btnSettingBoot.setTextColor(ContextCompat.getColor(this, R.color.tv_status_active))
        } else {
            binding.btnSettingBoot.text = "DISABLED"
            binding.btnSettingBoot.setTextColor(ContextCompat.getColor(this, R.color.tv_text_muted))
        }

        if (prefs.isThreatProtectionEnabled) {
            binding.btnSettingThreat.text = "ACTIVE ✓"
            binding.btnSettingThreat.setTextColor(ContextCompat.getColor(this, R.color.tv_status_active))
        } else {
            binding.btnSettingThreat.text = "DISABLED"
            binding.btnSettingThreat.setTextColor(ContextCompat.getColor(this, R.color.tv_text_muted))
        }
    }

    private fun updateStatusUi() {
        // The running state comes from the service itself, not from the stored isDnsActive flag.
        val isRunning = DnsVpnService.isRunning()
        val activePreset = prefs.getActivePreset()

        // 1. Update Dashboard DNS label
        if (isRunning) {
            binding.txtHomeDnsStatus.text = "● Active"
            binding.txtHomeDnsStatus.setTextColor(ContextCompat.getColor(this, R.color.tv_status_active))
            binding.btnHomeChangeDns.text = "✓ Connected (Change)"
            binding.btnHomeRestoreDefault.visibility = View.VISIBLE
        } else {
            binding.txtHomeDnsStatus.text = "● Inactive"
            binding.txtHomeDnsStatus.setTextColor(ContextCompat.getColor(this, R.color.tv_status_inactive))
            binding.btnHomeChangeDns.text = "⛶  Connect DNS"
            binding.btnHomeRestoreDefault.visibility = View.GONE
        }

        // 2. Update Threat Shield status label
        val threatText = if (prefs.isThreatProtectionEnabled) "● On (Local Shield)" else "● Off"
        binding.txtHomeAdBlockStatus.text = threatText

        // 3. Render active DNS info card
        binding.txtHomeCurrentDnsName.text = activePreset.name
        // With a secondary server the card reads "primary / secondary", and with a blank one it
        // shows only the primary.
        binding.txtHomeCurrentDnsIps.text = if (activePreset.secondary.isNotBlank()) {
            "${activePreset.primary} / ${activePreset.secondary}"
        } else {
            activePreset.primary
        }

        // 4. Network Type detection
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Defaults to Wi-Fi, so any non-Ethernet transport, no active network, or an API level
        // below 23 is shown as Wi-Fi.
        var netType = "Wi-Fi"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val network = cm.activeNetwork
            val caps = cm.getNetworkCapabilities(network)
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                netType = "Ethernet (LAN)"
            }
        }
        binding.txtHomeNetworkType.text = "📶 $netType"

        // Refresh recycler items if initialized
        if (::serverTvAdapter.isInitialized) {
            // Re-sends the current subset so the selection highlight follows the stored id.
            serverTvAdapter.updateData(displayedServers, prefs.selectedPresetId)
        }
    }

    private fun applyDns(preset: DnsPreset) {
        // Request user authorization for VPN Service
        val intent = VpnService.prepare(this)
        if (intent != null) {
            @Suppress("DEPRECATION")
            startActivityForResult(intent, REQUEST_VPN_CODE)
        } else {
            startVpnService(preset)
        }
    }

    private fun startVpnService(preset: DnsPreset) {
        // The active flag and selected id are stored before the service starts, and the status
        // refresh follows the start call.
        prefs.isDnsActive = true
        prefs.selectedPresetId = preset.id
        DnsVpnService.start(this)
        updateStatusUi()

        Toast.makeText(this, "Resolvia DNS: Activated ${preset.name}", Toast.LENGTH_SHORT).show()
    }

    private fun disconnectDns() {
        // Clears the stored active flag before stopping the service, then refreshes the status
        // panel.
        prefs.isDnsActive = false
        DnsVpnService.stop(this)
        updateStatusUi()
        Toast.makeText(this, "Restored system default (DHCP)", Toast.LENGTH_SHORT).show()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are ignored.
        if (requestCode == REQUEST_VPN_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Permission granted, start service with the currently active DNS preset
                val preset = prefs.getActivePreset()
                startVpnService(preset)
            } else {
                // A declined consent leaves the service stopped, and the stored selection stays
                // unchanged.
                Toast.makeText(this, "VPN permission required to route DNS", Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        /**
         * Used only to match the VPN consent result in onActivityResult.
         */
        private const val REQUEST_VPN_CODE = 1002
    }
}
