/*
 * Turns a channel result's total and page size into page-range labels and shows them as selectable
 * rows, reporting the tapped row's index to the listener. updateChannelGroup rebuilds the rows and
 * marks the first one selected. The click handler set in onBindViewHolder moves the single
 * selection by clearing the row at lastSelectedPosition, marking the tapped row and rebinding
 * both. The listener may be set at any time and is skipped while null.
 */
package com.ixriza.im.chat.ui.channel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixriza.chat.R
import com.ixriza.im.chat.data.LanguageChannelResult
import com.ixriza.im.chat.ui.utils.ResourceUtil

import kotlin.math.ceil

class ChannelGroupAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var groupList: MutableList<Item> = mutableListOf()
    private var onItemClickListener: OnChannelItemClickListener<Int>? = null
    /**
     * Index of the one selected row; it is reset to 0 on each rebuild because the first generated
     * item is created already selected.
     */
    private var lastSelectedPosition = 0

    fun updateChannelGroup(channelResult: LanguageChannelResult?) {
        groupList.clear()
        lastSelectedPosition = 0
        val pageSize = channelResult?.pageSize ?: 0
        // A missing or non-positive page size falls back to 10, so the division below never
        // divides by zero.
        val pageSize1 = if (pageSize <= 0) 10 else pageSize
        val total = channelResult?.total ?: 0
        val standardString = ResourceUtil.getString(R.string.sdk_im_channel_title)
        if (total > 0) {
            // One group per page; the last group ends at the total count
            val num = if (total < pageSize1) {
                1
            } else {
                // For example, a total of 25 with a page size of 10 gives ceil(2.5) = 3 groups,
                // while a total of exactly 10 gives 1.
                ceil(total.toDouble() / pageSize1.toDouble())
            }
            repeat(num.toInt()) {
                // The last group ends at the total and every other group ends at a full page, so
                // 25 items yield 1-10, 11-20 and 21-25.
                if (it == num.toInt() - 1) {
                    groupList.add(
                        Item(
                            it == 0,
                            standardString + " " + (it * pageSize1 + 1) + "-" + total
                        )
                    )
                } else {
                    groupList.add(
                        Item(
                            it == 0,
                            standardString + " " + (it * pageSize1 + 1) + "-" + (it + 1) * pageSize1
                        )
                    )
                }
            }
        }
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnChannelItemClickListener<Int>) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_channel_group, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = groupList[position]
        holder.itemView.findViewById<TextView>(R.id.tvChannel).apply {
            text = item.content
            isSelected = item.isSelected
        }
        holder.itemView.isSelected = item.isSelected
        holder.itemView.setOnClickListener {
            // Clears the previous selection before marking this row, then rebinds both rows so
            // that only one row appears selected.
            groupList[lastSelectedPosition].isSelected = false
            groupList[position].isSelected = true
            notifyItemChanged(lastSelectedPosition)
            notifyItemChanged(position)
            lastSelectedPosition = position
            onItemClickListener?.onItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return groupList.size
    }

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private data class Item(var isSelected: Boolean, val content: String)
}
