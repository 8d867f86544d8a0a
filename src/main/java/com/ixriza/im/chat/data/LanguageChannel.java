/*
 * Plain public fields with no logic; nothing here checks the range of status.
 */
package com.ixriza.im.chat.data;

/** A language channel of the channel list; status is its load (shown as a colour). */
public class LanguageChannel {
    public String id;
    public String name;
    public int status;
}
