/*
 * Returns a group's info from ChatManager, passing refresh through, and gives null for a null id
 * without making a call.
 */
package com.ixriza.im.chat.ui.group;

import androidx.lifecycle.ViewModel;

import com.ixriza.im.client.model.GroupInfo;
import com.ixriza.im.client.remote.ChatManager;

public class GroupViewModel extends ViewModel {

    public GroupInfo getGroupInfo(String groupId, boolean refresh) {
        return groupId == null ? null : ChatManager.Instance().getGroupInfo(groupId, refresh);
    }
}
