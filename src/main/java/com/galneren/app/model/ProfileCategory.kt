/*
 * Fixed set of preset categories, each paired with the label text shown for it.
 */
package com.galneren.app.model

/**
 * The server list's category chips filter by these; title is the label the adapters show.
 */
enum class ProfileCategory(val title: String) {
    AD_BLOCKING("Ad blocking"),
    PRIVACY("Privacy"),
    FAMILY("Family"),
    GAMING("Gaming"),
    CUSTOM("Custom")
}
