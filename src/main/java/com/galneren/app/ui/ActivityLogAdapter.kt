/*
 * Shows DNS log entries in a RecyclerView, one row per entry, styled as either blocked or
 * resolved. updateData swaps the whole list and triggers a full rebind. The inner ViewHolder looks
 * up its four TextViews once when it is created. Each bind fills them from one entry and reads the
 * adapter's shared time formatter.
 */
package com.galneren.app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galneren.app.R
import com.galneren.app.util.DnsLogEntry
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ActivityLogAdapter(
    private var logs: List<DnsLogEntry>
) : RecyclerView.Adapter<ActivityLogAdapter.ViewHolder>() {

    /**
     * Built once and reused by every row. It uses a fixed 24-hour pattern, so a timestamp at
     * 2:05:09 pm shows as 14:05:09.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * Replaces the list reference rather than merging, so callers must pass a complete snapshot.
     * notifyDataSetChanged then rebinds every visible row without per-item animations.
     */
    fun updateData(newLogs: List<DnsLogEntry>) {
        logs = newLogs
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_activity_log, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView only asks for positions below getItemCount, so this indexes the current
        // logs list directly.
        holder.bind(logs[position])
    }

    override fun getItemCount(): Int = logs.size

    /**
     * Declared inner so bind can use the adapter's timeFormat.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val txtBadge: TextView = itemView.findViewById(R.id.txtLogStatusBadge)
        private val txtDomain: TextView = itemView.findViewById(R.id.txtLogDomain)
        private val txtServer: TextView = itemView.findViewById(R.id.txtLogServer)
        private val txtLatency: TextView = itemView.findViewById(R.id.txtLogLatency)

        fun bind(entry: DnsLogEntry) {
            txtDomain.text = entry.domain
            // The timestamp is passed to Date, which treats it as epoch milliseconds.
            val timeStr = timeFormat.format(Date(entry.timestamp))
            txtServer.text = "${entry.server} • $timeStr"

            // Both branches set the badge and latency text and colors, because a recycled holder
            // keeps whatever the previous entry set. A blocked entry shows a fixed label instead
            // of a latency figure.
            if (entry.isBlocked) {
                txtBadge.text = "BLOCKED"
                txtBadge.setBackgroundColor(0x35FF5C5C) // translucent red
                txtBadge.setTextColor(ContextCompat.getColor(itemView.context, R.color.danger_red))
                txtLatency.text = "Threat Blocked"
                txtLatency.setTextColor(ContextCompat.getColor(itemView.context, R.color.danger_red))
            } else {
                txtBadge.text = "RESOLVED"
                txtBadge.setBackgroundColor(0x2000D68F) // translucent green
                txtBadge.setTextColor(ContextCompat.getColor(itemView.context, R.color.mint))
                txtLatency.text = "${entry.latencyMs} ms"
                txtLatency.setTextColor(ContextCompat.getColor(itemView.context, R.color.emerald))
            }
        }
    }
}
