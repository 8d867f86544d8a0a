/*
 * A callback that passes the tapped item of type T to its listener.
 */
package com.ixriza.im.chat.ui.channel;

public interface OnChannelItemClickListener<T> {
    void onItemClick(T item);
}
