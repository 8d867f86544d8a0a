/*
 * Carries the list by reference, not as a copy, so later changes to the list show through every
 * holder of the event.
 */
package com.ixriza.im.chat.event;

import com.ixriza.im.client.model.GroupInfo;

import java.util.List;

/**
 * Posted on EventBus with the user's groups as the server lists them.
 */
public class GroupListUpdateEvent {
    public final List<GroupInfo> groups;

    public GroupListUpdateEvent(List<GroupInfo> groups) {
        this.groups = groups;
    }
}
