/*
 * getUserDisplayName shows the uid for it; portrait and extra stay null and updateDt stays 0.
 */
package com.ixriza.im.client.model;

/**
 * Stands for a user whose info is not known yet (being fetched): named by the uid.
 */
public class NullUserInfo extends UserInfo {
    public NullUserInfo(String uid) {
        this.uid = uid;
        this.name = uid;
    }
}
