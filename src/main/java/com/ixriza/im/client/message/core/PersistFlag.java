/*
 * In ChatManager, only received Persist_And_Count messages raise a conversation's unread count.
 */
package com.ixriza.im.client.message.core;

/**
 * Whether messages of a content type are kept in the local database.
 */
public enum PersistFlag {
    No_Persist,
    Persist,
    Persist_And_Count
}
