/*
 * Boxed Integer fields stay null, not 0, when never set.
 */
package com.ixriza.im.chat.data;

import java.util.List;

/** One page of language channels. */
public class LanguageChannelResult {
    public Integer pageSize;
    public Integer total;
    public List<LanguageChannel> list;
}
