/*
 * Serializes the stored DNS settings and custom presets into an indented JSON document, and
 * applies such a document back onto the same preferences. Export reads everything through one
 * DnsPreferences instance and writes each custom preset as a flat object. Import parses the text,
 * restores the two toggles, saves each listed preset and then sets the selected preset id. Any
 * parse or field error ends the import with a false result.
 */
package com.galneren.app.util

import android.content.Context

import com.galneren.app.model.DnsPreset
import com.galneren.app.model.ProfileCategory

import org.json.JSONArray
import org.json.JSONObject

/**
 * Handles exporting settings and custom profiles to JSON, and restoring from JSON.
 */
object BackupRestoreManager {

    fun exportToJson(context: Context): String {
        val prefs = DnsPreferences(context)
        
        val root = JSONObject()
        // Format marker written into the file; importFromJson never reads it back.
        root.put("version", 1)
        root.put("appName", "Resolvia")
        root.put("company", "Sample Labs")
        root.put("timestamp", System.currentTimeMillis())
        root.put("selectedPresetId", prefs.selectedPresetId)
        root.put("autoStartOnBoot", prefs.isAutoStartOnBoot)
        root.put("threatProtectionEnabled", prefs.isThreatProtectionEnabled)

        // Export Custom Presets
        val customProfiles = prefs.getCustomPresets()
        val presetsArray = JSONArray()
        for (profile in customProfiles) {
            val obj = JSONObject()
            obj.put("id", profile.id)
            obj.put("name", profile.name)
            obj.put("primary", profile.primary)
            obj.put("secondary", profile.secondary)
            obj.put("ipv6Primary", profile.ipv6Primary)
            obj.put("ipv6Secondary", profile.ipv6Secondary)
            obj.put("description", profile.description)
            // Stored as the enum constant name so that ProfileCategory.valueOf can rebuild it on
            // import.
            obj.put("category", profile.category.name)
            presetsArray.put(obj)
        }
        root.put("customProfiles", presetsArray)

        // Indents nested values by two spaces, which makes the file readable by hand.
        return root.toString(2)
    }

    /**
     * Returns true only when the whole document was processed. Malformed text, a wrong value type,
     * or a missing id, name or primary throws and yields false, and prefs assignments made before
     * that point are not undone here.
     */
    fun importFromJson(context: Context, jsonString: String): Boolean {
        return try {
            val root = JSONObject(jsonString)
            val prefs = DnsPreferences(context)

            // Restore basic toggles
            if (root.has("autoStartOnBoot")) {
                prefs.isAutoStartOnBoot = root.getBoolean("autoStartOnBoot")
            }
            if (root.has("threatProtectionEnabled")) {
                prefs.isThreatProtectionEnabled = root.getBoolean("threatProtectionEnabled")
            }

            // Restore Custom Profiles
            if (root.has("customProfiles")) {
                val presetsArray = root.getJSONArray("customProfiles")
                for (i in 0 until presetsArray.length()) {
                    val obj = presetsArray.getJSONObject(i)
                    // A name that is not a ProfileCategory constant makes valueOf throw, so that
                    // entry falls back to CUSTOM instead of failing the whole import.
                    val categoryStr = obj.optString("category", "CUSTOM")
                    val category = try {
                        ProfileCategory.valueOf(categoryStr)
                    } catch (e: Exception) {
                        ProfileCategory.CUSTOM
                    }

                    // Imported entries are always marked as not built in, whatever the source file
                    // contains.
                    val preset = DnsPreset(
                        id = obj.getString("id"),
                        name = obj.getString("name"),
                        primary = obj.getString("primary"),
                        secondary = obj.optString("secondary", ""),
                        ipv6Primary = obj.optString("ipv6Primary", ""),
                        ipv6Secondary = obj.optString("ipv6Secondary", ""),
                        description = obj.optString("description", "Imported profile"),
                        category = category,
                        isBuiltIn = false
                    )
                    prefs.saveCustomPreset(preset)
                }
            }
            // Restored after the custom presets, which the selection may name
            if (root.has("selectedPresetId")) {
                prefs.selectedPresetId = root.getString("selectedPresetId")
            }

            true
        } catch (e: Exception) {
            false
        }
    }
}
