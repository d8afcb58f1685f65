/*
 * Describes one DNS resolver choice as an immutable value and supplies the fixed presets the app
 * ships with. A plain preset holds an IPv4 pair and an optional IPv6 pair. A DoH preset holds only
 * its endpoint URL in primary and leaves the other addresses blank. displayAddress turns a preset
 * into one line of address text.
 */
package com.galneren.app.model

/**
 * One resolver. For a DNS-over-HTTPS preset (isDoH) primary is the full endpoint URL.
 */
data class DnsPreset(
    val id: String,
    val name: String,
    val primary: String,
    val secondary: String = "",
    val ipv6Primary: String = "",
    val ipv6Secondary: String = "",
    val description: String,
    val category: ProfileCategory,
    val isBuiltIn: Boolean = false,
    val isDoH: Boolean = false
) {
    val displayAddress: String
        get() = if (secondary.isNotBlank()) "$primary / $secondary" else primary

    companion object {
        /**
         * Position in this list is relied on elsewhere. getActivePreset falls back to the first
         * entry when nothing is selected, and the tests pick server rows 1 to 3 by index here.
         * Every category except CUSTOM has at least one entry, so no category chip ends up empty.
         */
        val BUILT_IN_PROFILES = listOf(
            DnsPreset(
                id = "vortex_shield",
                name = "Vortex Shield",
                primary = "94.140.14.14",
                secondary = "94.140.15.15",
                ipv6Primary = "2a10:50c0::ad1:ff",
                ipv6Secondary = "2a10:50c0::ad2:ff",
                description = "Blocks ads and trackers for every app",
                category = ProfileCategory.AD_BLOCKING,
                isBuiltIn = true
            ),
            DnsPreset(
                id = "quad9",
                name = "Quad9",
                primary = "9.9.9.9",
                secondary = "149.112.112.112",
                ipv6Primary = "2620:fe::fe",
                ipv6Secondary = "2620:fe::9",
                description = "No logging, blocks malicious domains",
                category = ProfileCategory.PRIVACY,
                isBuiltIn = true
            ),
            DnsPreset(
                id = "cloudflare_doh",
                name = "Cloudflare DoH",
                primary = "https://cloudflare-dns.com/dns-query",
                description = "Encrypted DNS over HTTPS",
                category = ProfileCategory.PRIVACY,
                isBuiltIn = true,
                isDoH = true
            ),
            DnsPreset(
                id = "cloudflare_family",
                name = "Cloudflare Family",
                primary = "1.1.1.3",
                secondary = "1.0.0.3",
                ipv6Primary = "2606:4700:4700::1113",
                ipv6Secondary = "2606:4700:4700::1003",
                description = "Filters malware and adult content",
                category = ProfileCategory.FAMILY,
                isBuiltIn = true
            ),
            DnsPreset(
                id = "cloudflare",
                name = "Cloudflare",
                primary = "1.1.1.1",
                secondary = "1.0.0.1",
                ipv6Primary = "2606:4700:4700::1111",
                ipv6Secondary = "2606:4700:4700::1001",
                description = "Lowest latency for streaming and games",
                category = ProfileCategory.GAMING,
                isBuiltIn = true
            )
        )
    }
}
