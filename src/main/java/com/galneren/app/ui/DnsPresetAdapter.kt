/*
 * Shows DNS presets as selectable rows. The row whose id equals selectedPresetId gets a check
 * mark, the selected view state and a highlighted category badge. The selection lives in this
 * adapter's field. updateData and setSelectedId set it from outside. A row click sets it directly,
 * rebinds all rows and then calls onPresetSelected. Each bind also attaches a focus listener that
 * scales the row, for focus-based navigation.
 */
package com.galneren.app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galneren.app.R
import com.galneren.app.model.DnsPreset

class DnsPresetAdapter(
    private var presets: List<DnsPreset>,
    private var selectedPresetId: String,
    private val onPresetSelected: (DnsPreset) -> Unit
) : RecyclerView.Adapter<DnsPresetAdapter.PresetViewHolder>() {

    fun updateData(newPresets: List<DnsPreset>, selectedId: String) {
        presets = newPresets
        selectedPresetId = selectedId
        notifyDataSetChanged()
    }

    /**
     * Changes only the highlight and keeps the current list. Every row is rebound because the
     * position of the previous selection is not tracked.
     */
    fun setSelectedId(selectedId: String) {
        selectedPresetId = selectedId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PresetViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_dns_preset, parent, false)
        return PresetViewHolder(view)
    }

    override fun onBindViewHolder(holder: PresetViewHolder, position: Int) {
        val preset = presets[position]
        holder.bind(preset, preset.id == selectedPresetId)
    }

    override fun getItemCount(): Int = presets.size

    inner class PresetViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtCategory: TextView = itemView.findViewById(R.id.txtCategoryBadge)
        private val txtName: TextView = itemView.findViewById(R.id.txtPresetName)
        private val txtIps: TextView = itemView.findViewById(R.id.txtPresetIps)
        private val txtDesc: TextView = itemView.findViewById(R.id.txtPresetDesc)
        private val imgCheck: ImageView = itemView.findViewById(R.id.imgActiveCheck)

        fun bind(preset: DnsPreset, isSelected: Boolean) {
            txtCategory.text = preset.category.title.uppercase()
            txtName.text = preset.name
            txtIps.text = preset.displayAddress
            txtDesc.text = preset.description

            imgCheck.visibility = if (isSelected) View.VISIBLE else View.GONE
            // Also sets the view's selected state, which state-based backgrounds can react to.
            itemView.isSelected = isSelected

            // Both branches set the badge colors, so a recycled row drops the previous highlight.
            if (isSelected) {
                txtCategory.setBackgroundColor(0x3500D68F)
                txtCategory.setTextColor(ContextCompat.getColor(itemView.context, R.color.mint))
            } else {
                txtCategory.setBackgroundColor(0x153326)
                txtCategory.setTextColor(ContextCompat.getColor(itemView.context, R.color.muted_gray))
            }

            // On focus the row grows by 3% and rises 6 units in Z over 120 ms. Losing focus
            // animates back to scale 1 and Z 0. The effect does not depend on the bound preset.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    view.animate().scaleX(1.03f).scaleY(1.03f).translationZ(6f).setDuration(120).start()
                } else {
                    view.animate().scaleX(1.0f).scaleY(1.0f).translationZ(0f).setDuration(120).start()
                }
            }

            // The adapter updates its own selection before the callback, so the check moves at
            // once even if the caller never calls setSelectedId. Clicking the row that is already
            // selected still fires the callback.
            itemView.setOnClickListener {
                selectedPresetId = preset.id
                notifyDataSetChanged()
                onPresetSelected(preset)
            }
        }
    }
}
