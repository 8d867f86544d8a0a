/*
 * One profile change: which field it is and its new value, applied by
 * ChatManager.updateUserInfoTodb.
 */
package com.ixriza.im.client.model;

public class ModifyMyInfoEntry {
    public ModifyMyInfoType type;
    public String value;

    public ModifyMyInfoEntry(ModifyMyInfoType type, String value) {
        this.type = type;
        this.value = value;
    }
}
