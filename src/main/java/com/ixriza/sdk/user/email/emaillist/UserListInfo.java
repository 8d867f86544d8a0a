/*
 * Plain data holder for one remembered account: its name, user id and last login time. The user id
 * has a setter but no getter here.
 */
package com.ixriza.sdk.user.email.emaillist;

/**
 * One remembered email account, stored as JSON by UserListStore.
 */
public class UserListInfo {
    private String name;
    private String userid;
    private long logintime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public long getLogintime() {
        return logintime;
    }

    public void setLogintime(long logintime) {
        this.logintime = logintime;
    }
}
