/*
 * Shows each LanguageChannel as a row with its name and a status indicator, and hands the tapped
 * channel to the listener. updateChannelList replaces the whole list and redraws every row. The
 * listener may be set at any time and is skipped while null.
 */
package com.ixriza.im.chat.ui.channel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixriza.chat.R
import com.ixriza.im.chat.data.LanguageChannel
import com.ixriza.im.chat.ui.widget.ChannelStatusView

class ChannelListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var channelList: List<LanguageChannel> = emptyList()
    private var onItemClickListener: OnChannelItemClickListener<LanguageChannel>? = null

    fun updateChannelList(channelList: List<LanguageChannel>?) {
        // A null list becomes empty, so getItemCount returns 0 and no rows are bound.
        this.channelList = channelList ?: emptyList()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(onItemClickListener: OnChannelItemClickListener<LanguageChannel>) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_channel_list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val channel = channelList[position]
        holder.itemView.findViewById<TextView>(R.id.tvChannel).apply {
            text = channel.name
        }
        holder.itemView.findViewById<ChannelStatusView>(R.id.cvStatus)
            .setStatus(channel.status)
        // At click time the channel is looked up again in the current list, using the position
        // captured when the row was bound.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(channelList[position])
        }
    }

    override fun getItemCount(): Int {
        return channelList.size
    }

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
