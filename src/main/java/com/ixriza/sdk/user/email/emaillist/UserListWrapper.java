/*
 * Bean that holds a list of login entries under one users property.
 */
package com.ixriza.sdk.user.email.emaillist;

import java.util.List;

public class UserListWrapper {
    private List<UserListInfo> users;

    public List<UserListInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserListInfo> users) {
        this.users = users;
    }
}
