/*
 * Names the profile field an entry changes: the display name, portrait or extra.
 */
package com.ixriza.im.client.model;

public enum ModifyMyInfoType {
    Modify_DisplayName,
    Modify_Portrait,
    Modify_Extra
}
