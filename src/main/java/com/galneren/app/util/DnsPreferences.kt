/*
 * Stores the app's DNS settings in a private SharedPreferences file and turns them into the
 * DnsPreset to use. Flags and the single custom resolver fields are properties that read the store
 * on each get and write it with apply on each set. Saved custom presets live as one JSON array
 * string, and every add, edit or delete rewrites the whole array. getActivePreset looks up the
 * selected id in the built-in profiles, then in the saved presets, and otherwise builds a preset
 * from the custom fields.
 */
package com.galneren.app.util

import android.content.Context
import android.content.SharedPreferences
import com.galneren.app.model.DnsPreset
import com.galneren.app.model.ProfileCategory
import org.json.JSONArray
import org.json.JSONObject

class DnsPreferences(context: Context) {

    /**
     * Every property goes through this one instance; apply updates its in-memory cache at once, so
     * a get right after a set sees the new value before the disk write ends.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)

    var isDnsActive: Boolean
        get() = prefs.getBoolean(KEY_DNS_ACTIVE, false)
        set(value) = prefs.edit().putBoolean(KEY_DNS_ACTIVE, value).apply()

    var isAutoStartOnBoot: Boolean
        get() = prefs.getBoolean(KEY_AUTO_BOOT, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_BOOT, value).apply()

    var isThreatProtectionEnabled: Boolean
        get() = prefs.getBoolean(KEY_THREAT_PROTECT, true)
        set(value) {
            prefs.edit().putBoolean(KEY_THREAT_PROTECT, value).apply()
            // Only this setter pushes the flag into ThreatFilter; the getter reads the stored
            // value alone.
            ThreatFilter.isEnabled = value
        }

    var isAutoNetworkDetect: Boolean
        get() = prefs.getBoolean(KEY_AUTO_NET_DETECT, true)
        set(value) = prefs.edit().putBoolean(KEY_AUTO_NET_DETECT, value).apply()

    /**
     * Falls back to "vortex_shield" when no id is stored; an id that matches no preset sends
     * getActivePreset to the custom-field fallback.
     */
    var selectedPresetId: String
        get() = prefs.getString(KEY_SELECTED_PRESET_ID, "vortex_shield") ?: "vortex_shield"
        set(value) = prefs.edit().putString(KEY_SELECTED_PRESET_ID, value).apply()

    // Custom DNS values
    var customPrimary: String
        get() = prefs.getString(KEY_CUSTOM_PRIMARY, "94.140.14.14") ?: "94.140.14.14"
        set(value) = prefs.edit().putString(KEY_CUSTOM_PRIMARY, value.trim()).apply()

    /**
     * Each custom setter trims before storing, so reads return trimmed text or the default; the
     * IPv6 secondary defaults to an empty string instead.
     */
    var customSecondary: String
        get() = prefs.getString(KEY_CUSTOM_SECONDARY, "94.140.15.15") ?: "94.140.15.15"
        set(value) = prefs.edit().putString(KEY_CUSTOM_SECONDARY, value.trim()).apply()

    var customIpv6Primary: String
        get() = prefs.getString(KEY_CUSTOM_IPV6_P, "2a10:50c0::ad1:ff") ?: "2a10:50c0::ad1:ff"
        set(value) = prefs.edit().putString(KEY_CUSTOM_IPV6_P, value.trim()).apply()

    var customIpv6Secondary: String
        get() = prefs.getString(KEY_CUSTOM_IPV6_S, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CUSTOM_IPV6_S, value.trim()).apply()

    /**
     * Trimming stores a whitespace-only name as empty, which getActivePreset's ifBlank replaces
     * with "Custom Profile".
     */
    var customName: String
        get() = prefs.getString(KEY_CUSTOM_NAME, "Custom Profile") ?: "Custom Profile"
        set(value) = prefs.edit().putString(KEY_CUSTOM_NAME, value.trim()).apply()

    /**
     * A saved custom preset whose id equals a built-in id is never returned, because the built-in
     * match is checked first. Example: an id "abc" found in neither list yields a preset with id
     * "custom_profile" built from the custom properties.
     */
    fun getActivePreset(): DnsPreset {
        val selectedId = selectedPresetId
        val builtInPreset = DnsPreset.BUILT_IN_PROFILES.find { it.id == selectedId }
        if (builtInPreset != null) return builtInPreset

        val customProfiles = getCustomPresets()
        val customOption = customProfiles.find { it.id == selectedId }
        if (customOption != null) return customOption

        // Default custom configuration fallback
        return DnsPreset(
            id = "custom_profile",
            name = customName.ifBlank { "Custom Profile" },
            primary = customPrimary,
            secondary = customSecondary,
            ipv6Primary = customIpv6Primary,
            ipv6Secondary = customIpv6Secondary,
            description = "User-defined DNS profile",
            category = ProfileCategory.CUSTOM,
            isDoH = false
        )
    }

    // Save new or edit custom DNS resolvers
    fun saveCustomPreset(preset: DnsPreset) {
        // An id already saved is replaced at its position, and a new id is inserted at index 0, so
        // the stored list runs newest first.
        val customs = getCustomPresets().toMutableList()
        val existingIndex = customs.indexOfFirst { it.id == preset.id }
        if (existingIndex >= 0) {
            customs[existingIndex] = preset
        } else {
            customs.add(0, preset)
        }
        saveCustomPresets(customs)
    }

    fun deleteCustomPreset(presetId: String) {
        // Removes every entry with this id and rewrites the list even when nothing matched;
        // selectedPresetId is left as it is, so a deleted selection falls through to the custom
        // fields.
        val customs = getCustomPresets().filter { it.id != presetId }
        saveCustomPresets(customs)
    }

    fun getCustomPresets(): List<DnsPreset> {
        val jsonStr = prefs.getString(KEY_CUSTOM_PRESETS_JSON, null) ?: return emptyList()
        val list = mutableListOf<DnsPreset>()
        // One try wraps the whole loop: a missing id, name or primary makes getString throw,
        // parsing stops, and the presets read before that entry are returned.
        try {
            val arr = JSONArray(jsonStr)
            for (i in 0 until arr.length()) {
                val obj = arr.getJSONObject(i)
                val categoryStr = obj.optString("category", "CUSTOM")
                // An unknown or absent category name maps to CUSTOM instead of dropping the entry.
                val category = try {
                    ProfileCategory.valueOf(categoryStr)
                } catch (e: Exception) {
                    ProfileCategory.CUSTOM
                }
                // isDoH is not stored, so every loaded preset has it false.
                list.add(
                    DnsPreset(
                        id = obj.getString("id"),
                        name = obj.getString("name"),
                        primary = obj.getString("primary"),
                        secondary = obj.optString("secondary", ""),
                        ipv6Primary = obj.optString("ipv6Primary", ""),
                        ipv6Secondary = obj.optString("ipv6Secondary", ""),
                        description = obj.optString("description", "Custom user DNS"),
                        category = category,
                        isDoH = false
                    )
                )
            }
        } catch (e: Exception) { }
        return list
    }

    /**
     * Writes category by enum name so getCustomPresets can read it back with valueOf.
     */
    private fun saveCustomPresets(list: List<DnsPreset>) {
        val arr = JSONArray()
        list.forEach { preset ->
            val obj = JSONObject()
            obj.put("id", preset.id)
            obj.put("name", preset.name)
            obj.put("primary", preset.primary)
            obj.put("secondary", preset.secondary)
            obj.put("ipv6Primary", preset.ipv6Primary)
            obj.put("ipv6Secondary", preset.ipv6Secondary)
            obj.put("description", preset.description)
            obj.put("category", preset.category.name)
            arr.put(obj)
        }
        prefs.edit().putString(KEY_CUSTOM_PRESETS_JSON, arr.toString()).apply()
    }

    /**
     * Renaming any of these strings leaves existing stored values unfound, and their getters
     * return defaults.
     */
    companion object {
        private const val PREF_FILE = "resolvia_settings"
        private const val KEY_DNS_ACTIVE = "dns_is_active"
        private const val KEY_AUTO_BOOT = "auto_boot_enabled"
        private const val KEY_THREAT_PROTECT = "threat_protect_enabled"
        private const val KEY_AUTO_NET_DETECT = "auto_net_detect"
        private const val KEY_SELECTED_PRESET_ID = "selected_preset_id"
        private const val KEY_CUSTOM_PRIMARY = "custom_primary"
        private const val KEY_CUSTOM_SECONDARY = "custom_secondary"
        private const val KEY_CUSTOM_IPV6_P = "custom_ipv6_primary"
        private const val KEY_CUSTOM_IPV6_S = "custom_ipv6_secondary"
        private const val KEY_CUSTOM_NAME = "custom_name"
        private const val KEY_CUSTOM_PRESETS_JSON = "custom_presets_json"
    }
}
