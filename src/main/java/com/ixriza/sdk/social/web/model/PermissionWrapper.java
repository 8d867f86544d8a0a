/*
 * Carries a list of permission names along with the messages to show when asking for them and when
 * they are denied. It hands the list out as an array.
 */
package com.ixriza.sdk.social.web.model;

import java.util.List;

public class PermissionWrapper {
    private List<String> permissions;
    private String requestMsg;
    private String deniedMsg;

    /**
     * A null or empty list yields a zero-length array rather than null. Otherwise a new array of
     * the list's size is filled from the list.
     */
    public String[] getPermissions() {
        if (permissions == null || permissions.size() == 0) {
            return new String[]{};
        }
        String[] r = new String[permissions.size()];
        permissions.toArray(r);
        return r;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public boolean isPermissionsEmpty() {
        return permissions == null || permissions.size() == 0;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    public void setRequestMsg(String requestMsg) {
        this.requestMsg = requestMsg;
    }

    public String getDeniedMsg() {
        return deniedMsg;
    }

    public void setDeniedMsg(String deniedMsg) {
        this.deniedMsg = deniedMsg;
    }
}
