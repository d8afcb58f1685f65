/*
 * Decides whether a DNS name is one of a fixed set of blocked domains or a subdomain of one, and
 * counts each positive decision in a shared counter. The isEnabled flag gates every check, and
 * resetCount zeroes the tally.
 */
package com.galneren.app.util

import java.util.concurrent.atomic.AtomicInteger

object ThreatFilter {

    // Curated list of known tracker / ad domains
    private val blockedSuffixes = hashSetOf(
        "doubleclick.net",
        "google-analytics.com",
        "googletagmanager.com",
        "app-measurement.com",
        "telemetry.mozilla.org",
        "scorecardresearch.com",
        "quantserve.com",
        "adnxs.com",
        "advertising.com",
        "criteo.com",
        "outbrain.com",
        "taboola.com",
        "branch.io",
        "adjust.com",
        "appsflyer.com",
        "mixpanel.com",
        "chartbeat.net",
        "hotjar.com",
        "trafficjunky.com",
        "flashtalking.com",
        "popads.net",
        "propellerads.com",
        "smartadserver.com",
        "rubiconproject.com",
        "pubmatic.com",
        "openx.net",
        "inmobi.com",
        "vungle.com",
        "unityads.unity3d.com",
        "adcolony.com",
        "applovin.com",
        "ironsrc.com",
        "chartboost.com",
        "tracking.samsungcloud.com",
        "smetrics.samsung.com",
        "device-metrics-us.amazon.com",
        "fls-na.amazon.com",
        "scribe.twitter.com"
    )

    /**
     * Atomic, so increments from callers on different threads are not lost.
     */
    private val blockedCounter = AtomicInteger(0)
    /**
     * When false, isDomainBlocked returns false at once and the counter stays unchanged.
     */
    var isEnabled: Boolean = true

    /**
     * Determines if a queried domain is malicious or tracking related.
     */
    fun isDomainBlocked(domain: String): Boolean {
        if (!isEnabled || domain.isBlank()) return false

        // Trims whitespace, lowercases and drops a trailing root dot, so "Ads.DoubleClick.NET."
        // becomes "ads.doubleclick.net".
        val cleanDomain = domain.trim().lowercase().removeSuffix(".")
        
        // 1. Direct exact match
        if (blockedSuffixes.contains(cleanDomain)) {
            blockedCounter.incrementAndGet()
            return true
        }

        // 2. Suffix match
        for (suffix in blockedSuffixes) {
            // The leading dot stops partial-label matches, so "evilcriteo.com" is not blocked but
            // "static.criteo.com" is.
            if (cleanDomain.endsWith(".$suffix")) {
                blockedCounter.incrementAndGet()
                return true
            }
        }

        return false
    }

    fun getBlockedCount(): Int = blockedCounter.get()

    fun resetCount() {
        blockedCounter.set(0)
    }
}
