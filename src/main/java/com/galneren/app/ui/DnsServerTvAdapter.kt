/*
 * Renders DNS presets as rows in a focus-driven list. The row whose id matches activeId shows an
 * active pill, and every other row shows a radio image. updateData swaps the list and the active
 * id, then rebinds. Clicking a row makes it active inside the adapter, rebinds every row and
 * passes the preset to onServerClick. Each row also picks a text icon by keywords in the preset
 * name, and reacts to focus with a scale-and-lift animation.
 */
package com.galneren.app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.galneren.app.R
import com.galneren.app.model.DnsPreset

class DnsServerTvAdapter(
    private var servers: List<DnsPreset>,
    private var activeId: String,
    private val onServerClick: (DnsPreset) -> Unit
) : RecyclerView.Adapter<DnsServerTvAdapter.ViewHolder>() {

    fun updateData(newServers: List<DnsPreset>, newActiveId: String) {
        servers = newServers
        activeId = newActiveId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_dns_server_tv, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(servers[position])
    }

    override fun getItemCount(): Int = servers.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtIcon: TextView = itemView.findViewById(R.id.txtServerIcon)
        private val txtName: TextView = itemView.findViewById(R.id.txtServerName)
        private val txtDesc: TextView = itemView.findViewById(R.id.txtServerDesc)
        private val txtIps: TextView = itemView.findViewById(R.id.txtServerIps)
        private val txtActivePill: TextView = itemView.findViewById(R.id.txtActivePill)
        private val imgInactiveRadio: ImageView = itemView.findViewById(R.id.imgInactiveRadio)

        fun bind(preset: DnsPreset) {
            txtName.text = preset.name
            txtDesc.text = preset.description
            
            // Show both addresses on separate lines when a secondary one exists
            txtIps.text = if (preset.secondary.isNotBlank()) {
                "${preset.primary}\n${preset.secondary}"
            } else {
                // A secondary that is empty or only whitespace leaves just the primary address on
                // a single line.
                preset.primary
            }

            // Assign descriptive icons based on brand names
            txtIcon.text = when {
                // Checks run top to bottom, ignore case, and the first match wins. For example, a
                // name containing both AdGuard and Family gets the AdGuard icon. A name matching
                // no keyword gets the fallback icon.
                preset.name.contains("AdGuard", ignoreCase = true) -> "\ud83d\udee1\ufe0f"
                preset.name.contains("Cloudflare", ignoreCase = true) -> "\u2601\ufe0f"
                preset.name.contains("Google", ignoreCase = true) -> "\ud83c\udf10"
                preset.name.contains("Quad9", ignoreCase = true) -> "\ud83d\udd12"
                preset.name.contains("NextDNS", ignoreCase = true) -> "\u26a1"
                preset.name.contains("Family", ignoreCase = true) -> "\ud83d\udc68\u200d\ud83d\udc69\u200d\ud83d\udc67"
                else -> "\ud83d\ude80"
            }

            // The pill and the radio image are shown one at a time. Both branches set both views,
            // so a recycled row drops the previous state.
            val isActive = (preset.id == activeId)
            if (isActive) {
                txtActivePill.visibility = View.VISIBLE
                imgInactiveRadio.visibility = View.GONE
            } else {
                txtActivePill.visibility = View.GONE
                imgInactiveRadio.visibility = View.VISIBLE
            }

            // Focus scales the row by 2.5% and raises it 8 units in Z over 120 ms. Losing focus
            // reverses this.
            itemView.setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) {
                    v.animate().scaleX(1.025f).scaleY(1.025f).translationZ(8f).setDuration(120).start()
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).translationZ(0f).setDuration(120).start()
                }
            }

            // activeId is set before notifyDataSetChanged, so the rebind moves the pill to this
            // row at once, and only then is the caller told. Clicking the row that is already
            // active repeats the callback.
            itemView.setOnClickListener {
                activeId = preset.id
                notifyDataSetChanged()
                onServerClick(preset)
            }
        }
    }
}
