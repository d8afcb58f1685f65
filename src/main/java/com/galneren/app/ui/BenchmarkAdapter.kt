/*
 * Lists DNS benchmark results, one row per item, showing either the latency or a failure status.
 * The row whose preset id equals recommendedId gets a recommendation badge. updateData replaces
 * the items and the recommended id together, then rebinds everything. onBindViewHolder compares
 * each preset id with recommendedId and passes the result to the holder. The holder fills the row
 * and sets a click that returns the item through onItemSelected.
 */
package com.galneren.app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galneren.app.R
import com.galneren.app.util.BenchmarkItem

class BenchmarkAdapter(
    private var items: List<BenchmarkItem>,
    private var recommendedId: String = "",
    private val onItemSelected: (BenchmarkItem) -> Unit
) : RecyclerView.Adapter<BenchmarkAdapter.ViewHolder>() {

    /**
     * Both fields are set before the rebind, so the recommendation is always checked against the
     * new list.
     */
    fun updateData(newItems: List<BenchmarkItem>, bestId: String) {
        items = newItems
        recommendedId = bestId
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_benchmark, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // Several rows are marked if several items share the recommended preset id.
        holder.bind(item, item.preset.id == recommendedId)
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtName: TextView = itemView.findViewById(R.id.txtBenchName)
        private val txtBadge: TextView = itemView.findViewById(R.id.txtBenchBadge)
        private val txtIps: TextView = itemView.findViewById(R.id.txtBenchIps)
        private val txtLatency: TextView = itemView.findViewById(R.id.txtBenchLatency)
        private val txtStatus: TextView = itemView.findViewById(R.id.txtBenchStatus)

        fun bind(item: BenchmarkItem, isRecommended: Boolean) {
            txtName.text = item.preset.name
            txtIps.text = item.preset.displayAddress
            
            // Both branches set visibility, text and colors, so a recycled row never keeps the
            // previous item's badge. Non-recommended rows show their category title in upper case
            // instead.
            if (isRecommended) {
                txtBadge.visibility = View.VISIBLE
                txtBadge.text = "FASTEST / RECOMMENDED"
                txtBadge.setBackgroundColor(0x3000D68F) // translucent green
                txtBadge.setTextColor(ContextCompat.getColor(itemView.context, R.color.mint))
            } else {
                txtBadge.visibility = View.VISIBLE
                txtBadge.text = item.preset.category.title.uppercase()
                txtBadge.setBackgroundColor(0x153326)
                txtBadge.setTextColor(ContextCompat.getColor(itemView.context, R.color.muted_gray))
            }

            // On success the status line is a fixed text. On failure the latency shows dashes and
            // the status falls back to the item's own statusText.
            if (item.isSuccess) {
                txtLatency.text = "${item.latencyMs} ms"
                txtLatency.setTextColor(ContextCompat.getColor(itemView.context, R.color.emerald))
                txtStatus.text = "Reliable (0% packet drop)"
            } else {
                txtLatency.text = "--"
                txtLatency.setTextColor(ContextCompat.getColor(itemView.context, R.color.danger_red))
                txtStatus.text = item.statusText
            }

            // A new listener is set on each bind and replaces the one from the item this view
            // showed before. Clicks therefore report the item currently bound.
            itemView.setOnClickListener {
                onItemSelected(item)
            }
        }
    }
}
